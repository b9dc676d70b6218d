/*
 * Specialises the generic camera device for one manufacturer. It fixes the manufacturer, type and
 * model strings, forces status flags after image resolution, and supplies default credentials and
 * a fixed default image. It also widens matching: with multiple items, cloud matching goes through
 * each channel matcher, and name matching also accepts a serial built from both shadow IDs.
 */
package app.device;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.pelvilor.util.PelvilorUtils;

import java.util.ArrayList;

public final class ReolinkDevice extends CameraDevice {

	public ReolinkDevice() {
		this.manufacturer = "Reolink";
		this.deviceType = "IPC";
		this.modelName = "Device";
	}

	@Override
	public final boolean isHikvision() {
		return true;
	}

	@Override
	public final void resolveImage() {
		super.resolveImage();
		// Set after the base resolution so these fixed values override whatever it assigned;
		// connected comes from whether a device entry exists for this instance.
		this.enabled = true;
		this.upgraded = true;
		this.displayCa = true;
		this.deviceType = "IPC";
		this.channelNumber = 0;
		this.connected = CameraDevice.hasDeviceEntry(this);
	}

	@Override
	public final String getDefaultImage() {
		return "drawable://2131231230";
	}

	@Override
	public final String getDisplayName() {
		// Mutates displayName in place, prefixing the upper-cased manufacturer string and a space;
		// the check ignores case, so a prefixed name passes it on later calls and is never
		// prefixed twice. Null stays null.
		if (this.displayName != null && !this.displayName.toLowerCase().contains("Reolink".toLowerCase())) {
			this.displayName = "Reolink".toUpperCase() + " " + this.displayName;
		}

		return this.displayName;
	}

	@Override
	public final String getTypeKey() {
		return "reolink";
	}

	@Override
	public final void resetPassword() {
		this.password = "";
	}

	@Override
	public final void resetUsername() {
		this.username = "admin";
	}

	@Override
	public final boolean isSameCloudDevice(final CameraDevice cameraDevice) {
		// Without multiple items the base rule applies; otherwise any channel matcher accepting
		// the device is enough, and an empty channel list yields false.
		if (!PelvilorUtils.hasMultipleItems(this)) return super.isSameCloudDevice(cameraDevice);

		for (final DeviceMatcher deviceMatcher : (ArrayList<DeviceMatcher>) this.getChannelList()) {
			if (deviceMatcher.matchesDevice(cameraDevice)) return true;
		}

		return false;
	}

	@Override
	public final boolean matchesName(final app.core2.CameraDevice cloudDevice, final String shadowId) {
		if (super.matchesName(cloudDevice, shadowId)) return true;

		// Example: own shadowId "AA:BB" with argument "01" gives "AABB01", which is compared to
		// regionCode ignoring case.
		final String serial = (this.shadowId + shadowId).replace(":", "");

		if (cloudDevice.regionCode.equalsIgnoreCase(serial)) return true;

		return false;
	}

	@Override
	public final boolean isDefaultHikvision() {
		// True only when ipv4Address is exactly the empty string; a null address yields false.
		return "".equals(this.ipv4Address);
	}
}
