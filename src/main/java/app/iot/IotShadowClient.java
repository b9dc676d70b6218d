package app.iot;

import android.os.Handler;
import android.os.HandlerThread;

import app.connection.ConnectionContext;
import app.connection.ConnectionListener;
import app.connection.IotCallback;
import app.device.tasks.RefreshTask;
import app.device.tasks.SwitchTask;
import app.shadow.ShadowHolder;
import app.shadow.ShadowSource;
import app.sync.DeviceUpdateTask;
import app.updates.ListUpdateTask;

import b3.m_2;

import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;

import hd.f_2;
import hd.q_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import ld.r_2;

import org.json.JSONObject;

import r0.k_2;

import z0.e_2;
import z0.h_2;
import z0.j_2;

/**
 * MQTT client for one thing's shadow. Callbacks are posted to a dedicated handler thread.
 */
public final class IotShadowClient<M extends AwsIotShadow> implements ConnectionContext, z0.a_2, h_2
{
	public final ShadowSource<M> shadowStore;
	public final HashSet listeners;
	public final HandlerThread thread;
	public final Handler handler;
	public final Semaphore semaphore;
	public e_2 mqttClient;
	public DiscoveryResult discoveryResult;
	public CaLink link;
	public z0.a_2 listener;
	public String disabledDevice;
	public volatile boolean connected;
	
	public IotShadowClient(final ShadowHolder shadowStore) {
		final String simpleName = IotShadowClient.class.getSimpleName();
		this.listeners = new HashSet();
		this.shadowStore = shadowStore;
		this.thread = new HandlerThread(simpleName);
		this.thread.start();
		this.handler = new Handler(this.thread.getLooper());
		this.semaphore = new Semaphore(0);
	}
	
	public final M getShadow() {
		return (M)((ShadowHolder)this.shadowStore).shadow;
	}
	
	public final void scheduleRefresh() {
		this.handler.post((Runnable)new RefreshTask(12, this));
	}
	
	/**
	 * Returns false when already connected or when the link or its credentials are missing;
	 * otherwise it starts connecting and returns true.
	 */
	public final boolean connect(final CaLink link) {
		if (this.connected) {
			return false;
		}
		if (link == null) {
			return false;
		}
		if (link.getIotCredentials() == null) {
			return false;
		}
		this.link = link;
		final x0.d_2 d_2 = new x0.d_2(link.getIotCredentials().getAccessKeyId(), link.getIotCredentials().getSecretAccessKey(), link.getIotCredentials().getSessionToken());
		(this.mqttClient = new e_2(UUID.randomUUID().toString(), this.link.getEndpointAddress())).h = 10;
		this.mqttClient.v = new k_2(d_2);
		this.mqttClient.e = this;
		if (this.mqttClient.y != 3) {
			this.mqttClient.j(null);
		}
		else {
			new Thread(new z0.b_2(this.mqttClient), "Mqtt Connect Thread").start();
		}
		this.disabledDevice = "";
		return true;
	}
	
	/**
	 * Updates stored devices from reported.devices. An entry carrying disable_encryption or
	 * disable_hikconnect is not stored while that action is being set or cleared.
	 */
	public final void updateDevices(final JSONObject jsonObject) {
		final JSONObject optJSONObject = jsonObject.optJSONObject("state").optJSONObject("reported").optJSONObject("devices");
		if (optJSONObject == null) {
			return;
		}
		final Iterator keys = optJSONObject.keys();
		while (keys.hasNext()) {
			final String s = (String)keys.next();
			final JSONObject optJSONObject2 = optJSONObject.optJSONObject(s);
			final JSONObject optJSONObject3 = optJSONObject2.optJSONObject("actions");
			int i = 0;
			if (optJSONObject3 != null) {
				final Iterator keys2 = optJSONObject3.keys();
				while (keys2.hasNext()) {
					final String s2 = (String)keys2.next();
					if (s2.contentEquals("disable_encryption") || s2.contentEquals("disable_hikconnect")) {
						final String optString = optJSONObject3.optString(s2);
						// A value other than null marks this device as being disabled; a null
						// value clears the mark, but only for the device currently marked.
						if (optString != null && !optString.contentEquals("null")) {
							this.disabledDevice = s;
							i = 1;
						}
						else {
							if (!s.contentEquals(this.disabledDevice)) {
								continue;
							}
							this.disabledDevice = "";
							i = 1;
						}
					}
				}
			}
			if (i != 0) {
				continue;
			}
			final AwsIotShadow.Device shadowDevice = (AwsIotShadow.Device)new Gson().fromJson(optJSONObject2.toString(), AwsIotShadow.Device.class);
			this.getShadow().updateDeviceShadow(s, shadowDevice);
			this.handler.post((Runnable)new DeviceUpdateTask(this, s, shadowDevice, 2));
		}
	}
	
	public final void handleDiscoveryUpdate(final JSONObject jsonObject) {
		// Messages with a previous section are ignored; only one without it and with non-empty
		// discoveryData updates the shadow and refreshes the list.
		if (jsonObject.optJSONObject("previous") != null) {
			return;
		}
		final String optString = jsonObject.optJSONObject("state").optJSONObject("reported").optString("discoveryData");
		final String optString2 = jsonObject.optJSONObject("state").optJSONObject("reported").optString("bucket");
		if (optString != null && !optString.isEmpty()) {
			this.getShadow().setDiscoveryData(optString);
			this.getShadow().setBucketUrl(optString2);
			this.handler.post((Runnable)new ListUpdateTask(9, this));
		}
	}
	
	public final void publish(final String s, final IotCallback iotCallback) {
		try {
			final e_2 mqttClient = this.mqttClient;
			if (mqttClient == null) {
				return;
			}
			mqttClient.g(s, ShadowUtils.topicFor(this.link.getThingName(), "/shadow/update"), new SwitchTask(15, iotCallback), new Object());
		}
		catch (w0.a_2 ex) {
			ex.toString();
		}
	}
	
	@Override
	public final void p(final z0.a_2.a_3 status, final Throwable t) {
		if (t == null) {
			Objects.toString(status);
		}
		if (status == z0.a_2.a_3.Connected) {
			this.connected = true;
			final String thingName = this.link.getThingName();
			final int defaultQos = ShadowUtils.defaultQos;
			final ArrayList<String> list = new ArrayList<String>();
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get/accepted"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get/rejected"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/documents"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/accepted"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/rejected"));
			for (final String s : list) {
				final e_2 mqttClient = this.mqttClient;
				mqttClient.getClass();
				// Every topic comes from topicFor and a thing name, so an empty topic means the
				// link has no thing name.
				if (s == null || s.isEmpty()) {
					throw new IllegalArgumentException("topic is null or empty");
				}
				final f_2 client = mqttClient.a;
				if (client != null) {
					try {
						final String[] topics = {s};
						// Every shadow topic is subscribed at QoS 0, matching defaultQos.
						final int[] qos = {0};
						int i = 0;
						while (true) {
							final id.a_2 comms = client.c;
							if (i >= 1) {
								final String description = new StringBuffer("").append("topic=").append(topics[0]).append(" qos=").append(qos[0]).toString();
								m_2.x(topics[0], true);
								final String className = f_2.h;
								final Object[] logArgs = {description, null, null};
								final md.b_2 log = f_2.i;
								log.g(className, "subscribe", "106", logArgs);
								final q_2 token = new q_2(client.a);
								final id.m_2 internalToken = token.a;
								internalToken.k = null;
								internalToken.l = null;
								internalToken.h = topics;
								comms.l(token, new r_2(topics, qos));
								log.c(className, "subscribe", "109");
								break;
							}
							final String topic = topics[i];
							comms.f.c.remove(topic);
							i++;
						}
					}
					catch (hd.k_2 ex) {
						throw new w0.a_2("Client error when subscribing.", ex);
					}
					final j_2 subscription = new j_2(s, this);
					mqttClient.f.put(s, subscription);
				}
			}
			// The refresh and onConnected run only after all topics are subscribed, so replies to
			// the refresh are not lost.
			this.scheduleRefresh();
			for (final ConnectionListener connectionListener : (HashSet<ConnectionListener>)this.listeners) {
				connectionListener.onConnected();
			}
		}
		final z0.a_2 listener = this.listener;
		if (listener != null) {
			listener.p(status, t);
		}
	}
}
