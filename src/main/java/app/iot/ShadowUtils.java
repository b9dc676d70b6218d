/*
 * Builds and publishes shadow updates through an IotShadowClient, and reads fields out of shadow
 * messages.
 */
package app.iot;

import app.camera3.CameraDevice;
import app.connection.ConnectionContext;
import app.device.tasks.ChannelTask;
import app.analytics.Analytics2;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShadowUtils
{
	public static final int defaultQos = 0;
	
	/**
	 * Calls disableDevice for every key in the shadow's device map that is absent from the given
	 * set.
	 */
	public static void disableMissingDevices(final ConnectionContext connectionContext, final Analytics2 analytics2, final HashSet set) {
		for (final String s : ((IotShadowClient)connectionContext).getShadow().getDeviceMap().keySet()) {
			if (!set.contains(s)) {
				disableDevice(s, connectionContext, analytics2);
			}
		}
	}
	
	public static void disableDevice(final String s, final ConnectionContext connectionContext, final Analytics2 analytics2) {
		if (s == null) {
			return;
		}
		if (connectionContext == null) {
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsonObject2 = new JSONObject();
		final JSONObject jsonObject3 = new JSONObject();
		final JSONObject jsonObject4 = new JSONObject();
		try {
			jsonObject.put("state", (Object)jsonObject2);
			jsonObject2.put("reported", (Object)jsonObject3);
			jsonObject3.put("devices", (Object)jsonObject4);
			// Publishes {"state":{"reported":{"devices":{"<key>":null}}}}, and a null value in a
			// shadow update removes that key from the reported state.
			jsonObject4.put(s, JSONObject.NULL);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		((IotShadowClient)connectionContext).publish(jsonObject.toString(), new ChannelTask(10, s, analytics2));
	}
	
	public static String topicFor(final String s, final String s2) {
		// For thing t1 and /shadow/update, the result is $aws/things/t1/shadow/update.
		return String.format("$aws/things/%s%s", s, s2);
	}
	
	public static boolean hasAction(final String s, final String str) {
		try {
			final JSONObject actions = new JSONObject(s).optJSONObject("state").optJSONObject("reported").optJSONObject("actions");
			// Returns true only when actions has the key and its value is null, which optString
			// returns as the string null. A message that fails to parse, or lacks state, reported
			// or actions, gives false, because the failed dereference is caught below.
			if (actions != null && actions.has(str) && actions.optString(str).equals("null")) {
				return true;
			}
		}
		catch (Exception ex) {
			ex.toString();
		}
		return false;
	}
}
