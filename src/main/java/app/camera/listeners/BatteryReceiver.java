/*
 * Reads the plugged, level and health extras of each received intent and turns them into shared
 * state for the camera activity. It stores plug status and level in ActivityCamera statics, writes
 * a power state and a level fraction into AppConfig.INSTANCE, and sets the activity's batteryLow
 * flag. Power, level-band and overheating events go to the activity's MetadataQueue. Each is sent
 * only when its value differs from the last one sent, and that last value is kept in
 * ActivityCamera statics, so repeated identical broadcasts add no events.
 */
package app.camera.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.live.AppConfig;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;

public final class BatteryReceiver extends BroadcastReceiver {
	public final ActivityCamera activity;

	public BatteryReceiver(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onReceive(Context ctx, Intent intent) {
		ActivityCamera.lastBatteryStatus = intent.getIntExtra("plugged", -1);
		ActivityCamera.batteryLevel = intent.getIntExtra("level", 0);
		int health = intent.getIntExtra("health", -1);
		String key;
		// A plugged value of 0 counts as unplugged. Any other value counts as mains, including the
		// -1 default when the extra is absent.
		if (ActivityCamera.lastBatteryStatus == 0) {
			AppConfig.INSTANCE.networkState = key = "unplugged";
			// lastSessionKey holds the power state last sent, so the event goes out only on a
			// change from unplugged to mains or back.
			if (!ActivityCamera.lastSessionKey.equals(key)) {
				MetadataQueue queue = activity.getAnalytics();
				queue.addEvent(MetadataQueue.EventBuilder.makeStringEvent("power", key), true);
				ActivityCamera.lastSessionKey = AppConfig.INSTANCE.networkState;
			}
		} else {
			AppConfig.INSTANCE.networkState = key = "mains";
			if (!ActivityCamera.lastSessionKey.equals(key)) {
				MetadataQueue queue = activity.getAnalytics();
				queue.addEvent(MetadataQueue.EventBuilder.makeStringEvent("power", key), true);
				ActivityCamera.lastSessionKey = AppConfig.INSTANCE.networkState;
			}
		}

		double level = (double) intent.getIntExtra("level", 0);
		// Level divided by 100: a level of 40 stores 0.4.
		AppConfig.INSTANCE.accuracy = level / 100.0;
		// Both conditions are needed: a level of 20 while on mains leaves batteryLow false.
		if (ActivityCamera.batteryLevel <= 25 && ActivityCamera.lastBatteryStatus == 0) {
			activity.batteryLow = true;
		} else {
			activity.batteryLow = false;
		}

		// Bands: 0 or below gives "none", 1 to 5 gives "critical", 6 to 25 gives "low" and above
		// 25 gives "ok". For example, level 5 gives "critical" and level 26 gives "ok".
		if (ActivityCamera.batteryLevel > 0) {
			if (ActivityCamera.batteryLevel > 5) {
				if (ActivityCamera.batteryLevel > 25) {
					key = "ok";
				} else {
					key = "low";
				}
			} else {
				key = "critical";
			}
		} else {
			key = "none";
		}
		String key2 = key;

		// health 3 is an overheating battery; reported at most every 15 minutes
		if (health == 3 && PelvilorUtils.hasElapsed(900000L, ActivityCamera.lastUploadTime)) {
			MetadataQueue queue = activity.getAnalytics();
			queue.addEvent(MetadataQueue.EventBuilder.makeStringEvent("battery", "battery_overheating"), false);
			ActivityCamera.lastUploadTime = System.currentTimeMillis();
		}
		// lastStreamUrl holds the band last sent, so the band event fires only when the band
		// changes.
		if (!ActivityCamera.lastStreamUrl.equals(key2)) {
			MetadataQueue queue = activity.getAnalytics();
			queue.addEvent(MetadataQueue.EventBuilder.makeStringEvent("battery", key2), false);
			ActivityCamera.lastStreamUrl = key2;
		}

		// The metadata is rewritten when either the level or the plug status differs from the pair
		// saved in lastTotalMemory and lastMaxMotion. Both are then updated together.
		if (ActivityCamera.batteryLevel != ActivityCamera.lastTotalMemory || ActivityCamera.lastMaxMotion != ActivityCamera.lastBatteryStatus) {
			ActivityCamera.lastTotalMemory = ActivityCamera.batteryLevel;
			ActivityCamera.lastMaxMotion = ActivityCamera.lastBatteryStatus;
			MetadataQueue queue = activity.getAnalytics();
			queue.writeMetadata();
		}
	}
}
