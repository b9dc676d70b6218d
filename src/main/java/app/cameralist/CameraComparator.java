/*
 * Orders camera devices for the list through a fixed chain of tie-breakers. First come devices
 * matching the adapter's favorite, then devices with a cloud id, then connected ones. After that
 * it compares the last IPv4 octet, puts upgraded devices first, puts XVR types first, and finally
 * compares display names. Each stage runs only while all earlier stages tie. An exception anywhere
 * returns whatever value the comparison had reached, which may be 0.
 */
package app.cameralist;

import java.util.Comparator;

import app.camera3.CameraDevice;

public final class CameraComparator implements Comparator {

    /**
     * Supplies the favorite device, which is read afresh on every comparison.
     */
    public final CameraListAdapter2 adapter;

    public CameraComparator(CameraListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        final CameraDevice a = (CameraDevice) lhs;
        final CameraDevice b = (CameraDevice) rhs;
        final CameraListAdapter2 adapter = this.adapter;
        int comparison = 0;

        try {
            final CameraDevice favorite = adapter.favorite;

            if (a.isSameCloudDevice(favorite) && !b.isSameCloudDevice(favorite)) {
                comparison = -1;
            } else if (!a.isSameCloudDevice(favorite) && b.isSameCloudDevice(favorite)) {
                comparison = 1;
            }

            if (comparison == 0) {
                if (a.hasCloudId() && !b.hasCloudId()) {
                    comparison = -1;
                } else if (!a.hasCloudId() && b.hasCloudId()) {
                    comparison = 1;
                }
            }

            if (comparison == 0) {
                if (a.connected && !b.connected) {
                    comparison = -1;
                } else if (!a.connected && b.connected) {
                    comparison = 1;
                }
            }

            if (comparison == 0) {
                comparison = CameraListAdapter2.compareIpAddress(a, b);
            }

            if (comparison == 0) {
                if (a.upgraded && !b.upgraded) {
                    comparison = -1;
                } else if (!a.upgraded && b.upgraded) {
                    comparison = 1;
                }
            }

            if (comparison == 0) {
                if (a.deviceType != null && b.deviceType != null) {
                    // This stage applies only when both types are non-null. An XVR a before a
                    // non-XVR b gives -1, and the reverse gives 1. Two XVRs, or two non-XVRs, tie.
                    // For example, a = "XVR" and b = "NVR" gives -1.
                    if (!a.deviceType.contentEquals("XVR") || (b.deviceType != null ? b.deviceType : "").contentEquals("XVR")) {
                        if (!(b.deviceType != null ? b.deviceType : "").contentEquals("XVR")
                                || (a.deviceType != null ? a.deviceType : "").contentEquals("XVR")) {
                            comparison = 0;
                        } else {
                            comparison = 1;
                        }
                    } else {
                        comparison = -1;
                    }
                }
            }

            if (comparison == 0) {
                // A named device sorts before an unnamed one, and two named devices compare
                // case-sensitively with String.compareTo. When both names are null, compareTo
                // throws, and the catch returns the 0 already held.
                if (a.displayName != null && b.displayName == null) {
                    comparison = -1;
                } else if (a.displayName == null && b.displayName != null) {
                    comparison = 1;
                } else {
                    comparison = a.displayName.compareTo(b.displayName);
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        return comparison;
    }
}
