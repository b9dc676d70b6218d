/*
 * Drives the discover action on the device shadow and builds the device list from shadow messages.
 * sendDiscover publishes a discover request and starts a DiscoverRetryTask, which resends it while
 * discovery is not active. onShadowMessage rebuilds the device list whenever a message mentions
 * devices, and sets discoveryActive from accepted updates. While discovery is active,
 * fetchDiscoveryData downloads the discovery file each time the shadow's discoveryData value
 * changes. Every subscription goes into one CompositeDisposable, which detach disposes.
 */
package app.discovery;

import app.callbacks.DialogCallback;
import app.camera3.CameraDevice;
import app.connection.ConnectionContext;
import app.core.ConverterUtils;
import app.device.tasks.SwitchCallback;
import app.devicesetup.XvrDevice;
import app.dispatch.CallbackAdapter;
import app.mvp.PresenterHost;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;
import app.links.LinkRequestFactory;
import app.onvif.OnvifCamera;
import app.mvp.ViewContract;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class DiscoverController<V extends ViewContract> extends DeviceListPresenter<V>
{
	/**
	 * Written on the MQTT handler thread in onShadowMessage and read by the retry task on an io
	 * thread, hence volatile.
	 */
	public volatile boolean discoveryActive;
	/**
	 * Holds the last discoveryData value fetched. fetchDiscoveryData compares it with the shadow's
	 * value so it never downloads the same value twice in a row.
	 */
	public String discoveryData;
	public int retryCount;
	public final Semaphore ackSemaphore;
	public final CompositeDisposable disposables;
	
	public DiscoverController(final V v, final PresenterHost presenterHost) {
		super(v, presenterHost);
		this.discoveryData = "";
		this.retryCount = 0;
		this.ackSemaphore = new Semaphore(0);
		this.disposables = new CompositeDisposable();
		// Seeded with the shadow's current value, so the discovery file already named when the
		// presenter is built is not fetched; only a later change is.
		this.discoveryData = ((IotShadowClient)this.getConnection()).getShadow().getDiscoveryData();
	}
	
	/**
	 * Publishes {"state":{"reported":{"actions":{"discover":true}}}} to the shadow update topic,
	 * then schedules a retry check. Each resend from DiscoverRetryTask comes back through here and
	 * schedules one more check.
	 */
	public final void sendDiscover() {
		final ConnectionContext connection = this.getConnection();
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsonObject2 = new JSONObject();
		final JSONObject jsonObject3 = new JSONObject();
		try {
			final JSONObject jsonObject4 = new JSONObject();
			jsonObject4.put("discover", true);
			jsonObject.put("state", (Object)jsonObject2);
			jsonObject2.put("reported", (Object)jsonObject3);
			jsonObject3.put("actions", (Object)jsonObject4);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		final String string = jsonObject.toString();
		((IotShadowClient)connection).publish(string, new DialogCallback(16));
		final DiscoverRetryTask rxTask = new DiscoverRetryTask(this);
		final Single single = Single.fromCallable(rxTask);
		final Scheduler scheduler = Schedulers.io();
		final Disposable observer = single.subscribeOn(scheduler).observeOn(scheduler).subscribe();
		this.disposables.add(observer);
	}
	
	@Override
	public final void onDeviceUpdate(final CameraDevice cameraDevice) {
	}
	
	@Override
	public final void onShadowMessage(final String s, final String s2) {
		// Any message whose text contains devices triggers a full rebuild. mergeDevices fills the
		// empty list from the shadow's device map, which IotShadowClient has already updated for
		// this message, and the devices are then stored and passed to updateDevices.
		if (s2.contains("devices")) {
			final ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
			this.mergeDevices(list);
			this.applyDeviceInfo(list);
			this.storeDevices(list);
			this.updateDevices(list);
		}
		// Only update/accepted messages count, and once the flag is true it is not cleared here.
		// hasAction is true when the reported discover action is null.
		if (ShadowUtils.topicFor(((IotShadowClient)this.getConnection()).link.getThingName(), "/shadow/update/accepted").equals(s) && !this.discoveryActive) {
			this.discoveryActive = ShadowUtils.hasAction(s2, "discover");
		}
	}
	
	@Override
	public void detach() {
		super.detach();
		// After dispose, RxJava disposes any subscription added later at once, so retries or
		// fetches started after detach do not keep running.
		this.disposables.dispose();
	}
	
	@Override
	public void fetchDiscoveryData() {
		// Nothing is fetched until discovery is active, nor when the shadow's value equals the
		// last one fetched.
		if (!this.discoveryActive) {
			return;
		}
		if (!this.discoveryData.equals(((IotShadowClient)this.getConnection()).getShadow().getDiscoveryData())) {
			this.discoveryData = ((IotShadowClient)this.getConnection()).getShadow().getDiscoveryData();
			final LinkRequestFactory requestFactory = this.getRequestFactory();
			final String bucketUrl = ((IotShadowClient)this.getConnection()).getShadow().getBucketUrl();
			final String discoveryData = this.discoveryData;
			requestFactory.getClass();
			// With bucketUrl x and discoveryData d, the URL is bucketScheme + x + "/" + d. A null
			// or empty bucket falls back to the fixed default bucket.
			final Single request = ConverterUtils.request("GET", String.format("%s/%s", (bucketUrl != null && !bucketUrl.isEmpty()) ? config.AppConfig.bucketScheme.concat(bucketUrl) : "https://s3-us-west-2.amazonaws.com/uswest2-sample-iot", discoveryData), null, null, null);
			final Scheduler scheduler = Schedulers.io();
			// The subscription is kept in disposables so detach can cancel a download still in
			// flight.
			final Disposable disposable = request.subscribeOn(scheduler).observeOn(scheduler).subscribe(new CallbackAdapter(14, this), new SwitchCallback(12, this));
			this.disposables.add(disposable);
		}
	}
	
	public abstract void onDiscoverFailed();
	
	public abstract void onDiscoverComplete();
	
	public final void storeDevices(final List<CameraDevice> list) {
		for (final CameraDevice shadowDevice : list) {
			shadowDevice.shadowDevice = ((IotShadowClient)this.getConnection()).getShadow().findDevice(shadowDevice);
			((IotShadowClient)this.getConnection()).getShadow().updateDevice(shadowDevice);
		}
	}
	
	/**
	 * Adds a CameraDevice for each shadow device whose key is not already a shadowId in the list.
	 * Its class comes from the shadow type, or from info.deviceType when there is no type. For
	 * example, a device with no type and info.deviceType DVR becomes an XvrDevice named Recorder,
	 * and one with neither type nor info becomes a plain CameraDevice named by its key.
	 */
	public final void mergeDevices(final List<CameraDevice> list) {
		final Map<String, AwsIotShadow.Device> deviceMap = ((IotShadowClient)this.getConnection()).getShadow().getDeviceMap();
		final HashMap<String, CameraDevice> hashMap = new HashMap<String, CameraDevice>();
		for (final CameraDevice cameraDevice : list) {
			hashMap.put(cameraDevice.shadowId, cameraDevice);
			cameraDevice.authSkipped = true;
		}
		for (final String s : deviceMap.keySet()) {
			if (!hashMap.containsKey(s)) {
				final AwsIotShadow.Device device = (AwsIotShadow.Device)deviceMap.get(s);
				CameraDevice cameraDevice3;
				if (device.getType() == null) {
					if (device.getInfo() == null) {
						final CameraDevice cameraDevice2 = new CameraDevice();
						cameraDevice2.modelName = s;
						cameraDevice3 = cameraDevice2;
					}
					else if ("NVR".equals(device.getInfo().getDeviceType())) {
						final XvrDevice xvrDevice = new XvrDevice();
						xvrDevice.modelName = "Recorder";
						cameraDevice3 = xvrDevice;
					}
					else if ("DVR".equals(device.getInfo().getDeviceType())) {
						final XvrDevice xvrDevice2 = new XvrDevice();
						xvrDevice2.modelName = "Recorder";
						cameraDevice3 = xvrDevice2;
					}
					else {
						final CameraDevice cameraDevice4 = new CameraDevice();
						cameraDevice4.modelName = s;
						cameraDevice3 = cameraDevice4;
					}
				}
				else {
					cameraDevice3 = CameraDevice.fromTypeName(device.getType());
					if (cameraDevice3 instanceof OnvifCamera) {
						((OnvifCamera)cameraDevice3).profileKeyed = true;
						cameraDevice3.modelName = s;
					}
				}
				cameraDevice3.shadowId = s;
				cameraDevice3.cloudAvailable = true;
				CameraDevice.applyShadow(device, cameraDevice3, this.getDevice());
				// The scan also covers entries added earlier in this loop. Each identical match
				// copies its addresses and port onto the new device, so the last match wins.
				for (final CameraDevice cameraDevice5 : list) {
					if (CameraDevice.areDevicesIdentical(cameraDevice3, cameraDevice5)) {
						cameraDevice3.ipv4Address = cameraDevice5.ipv4Address;
						cameraDevice3.ipv6Address = cameraDevice5.ipv6Address;
						cameraDevice3.macAddress = cameraDevice5.macAddress;
						cameraDevice3.httpPort = cameraDevice5.httpPort;
						cameraDevice3.authSkipped = true;
					}
				}
				list.add(cameraDevice3);
			}
		}
	}
	
	public final void applyDeviceInfo(final List<CameraDevice> list) {
		if (((IotShadowClient)this.getConnection()).discoveryResult == null) {
			return;
		}
		for (final CameraDevice cameraDevice : list) {
			if (((IotShadowClient)this.getConnection()).discoveryResult.get(cameraDevice.shadowId) == null) {
				continue;
			}
			((IotShadowClient)this.getConnection()).discoveryResult.get(cameraDevice.shadowId).getInfo();
		}
	}
}
