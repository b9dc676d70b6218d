/*
 * Checks and summarises the per-image counts in a LicenseInfo's purchased map. Each method reads
 * getPurchased(), which gives an empty map when none was set, and none of them changes it.
 */
package com.pelvilor.manythingviewer.Classes.license;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public final class LicenseChecker {

    /**
     * Returns true for an empty map; a map with two or more keys gives false on the first pass,
     * and a single key gives false only if both its rom and continuous counts are above zero.
     */
    public static boolean isSingleCameraOnly(LicenseInfo licenseInfo) {
        for (String imageId : licenseInfo.getPurchased().keySet()) {
            LicenseInfo.LicenseCount count = licenseInfo.getPurchased().get(imageId);
            if (licenseInfo.getPurchased().size() > 1) {
                return false;
            } else if (count.romCount > 0 && count.continuousCount > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums both counts over all keys and returns true when either total is zero; for example {A:
     * rom 2, B: continuous 1} gives 2 and 1, so false, and an empty map gives true.
     */
    public static boolean hasOnlyOneMode(LicenseInfo licenseInfo) {
        int romCameraQty = 0;
        int continuousCameraQty = 0;
        for (String imageId : licenseInfo.getPurchased().keySet()) {
            LicenseInfo.LicenseCount count = licenseInfo.getPurchased().get(imageId);
            romCameraQty += count.romCount;
            continuousCameraQty += count.continuousCount;
        }
        return romCameraQty == 0 || continuousCameraQty == 0;
    }

    /**
     * Adds one line per non-zero count, each starting with a newline, so a non-empty result begins
     * with "\n" and an all-zero map gives "". Lines follow the map's iteration order; rom 2 for
     * image "X" adds "\n2 x X " and the translated motion-triggered text.
     */
    public static String describeLicense(LicenseInfo licenseInfo) {
        StringBuilder builder = new StringBuilder();
        for (String imageId : licenseInfo.getPurchased().keySet()) {
            LicenseInfo.LicenseCount count = licenseInfo.getPurchased().get(imageId);
            if (count.romCount > 0) {
                builder.append("\n").append(count.romCount).append(" x ").append(imageId).append(" ")
                       .append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.motion_triggered_camera));
            }
            if (count.continuousCount > 0) {
                builder.append("\n").append(count.continuousCount).append(" x ").append(imageId).append(" ")
                       .append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.continuous_recording_camera));
            }
        }
        return builder.toString();
    }

}
