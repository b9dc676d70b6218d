/*
 * Serves as two separate callbacks, and its four fields mean different things depending on which
 * constructor built it. Built with a SyncContext, it answers a device info request: it parses the
 * HTTP response body into the device list, refreshes the presenter's view, records the device's
 * IP-to-serial mapping and clears its label from the pending set. Built with a PtzController, it
 * is an RxJava Consumer that receives a Disposable. It disables the PTZ button named by the label
 * and posts a DelayedAction to run two seconds later.
 */
package app.discovery;

import app.actions.DelayedAction;
import app.camera3.CameraDevice;
import app.camera3.DeviceSyncManager;
import app.core2.HttpUtil;
import app.ptz.PtzController;
import app.ptz.PtzControls;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Use each instance only through the method that matches its constructor, because the casts in the
 * other method throw ClassCastException.
 */
public final class DeviceSyncHandler implements CameraDevice.InfoCallback, Consumer
{
	public final Object context;
	public final Object payload;
	public final Object subject;
	public final String label;
	
	public DeviceSyncHandler(final SyncContext context, final ArrayList payload, final CameraDevice subject, final String label) {
		this.context = context;
		this.payload = payload;
		this.subject = subject;
		this.label = label;
	}
	
	@Override
	public final void onInfo(final HttpUtil.Response response) {
		final SyncContext syncContext = (SyncContext)this.context;
		final List list = (List)this.payload;
		final CameraDevice cameraDevice = (CameraDevice)this.subject;
		syncContext.getClass();
		DeviceSyncManager.parseDevices((List<CameraDevice>)list, response.body, syncContext.session);
		syncContext.session.view.refreshList();
		// The cache maps ipAddress to the serial just parsed. The label then leaves pending, which
		// marks this device's request as answered.
		syncContext.cache.put(cameraDevice.ipAddress, cameraDevice.serialNumber);
		syncContext.pending.remove(this.label);
		String.format("syncFromDeviceSupport() serialBefore: %s serialNow: %s", this.label, cameraDevice.serialNumber);
	}
	
	@Override
	public final void accept(final Object o) {
		final PtzController controller = (PtzController)this.context;
		final PtzController.PtzRequestFlag ptzRequestFlag = (PtzController.PtzRequestFlag)this.payload;
		final PtzController.PtzRequestFlag ptzRequestFlag2 = (PtzController.PtzRequestFlag)this.subject;
		final Disposable disposable = (Disposable)o;
		// Without attached controls the call does nothing. Otherwise the button is disabled at
		// once and the DelayedAction runs 2000 ms later on the controls' root view.
		if (controller.controls != null) {
			((PtzControls)controller.controls).disableButton(this.label);
			((PtzControls)controller.controls).root.postDelayed(new DelayedAction(controller, ptzRequestFlag, ptzRequestFlag2, this.label, 1), 2000L);
		}
	}
	
	public DeviceSyncHandler(final PtzController.PtzRequestFlag flag, final PtzController.PtzRequestFlag secondFlag, final PtzController controller, final String label) {
		this.context = controller;
		this.label = label;
		this.payload = flag;
		this.subject = secondFlag;
	}
}
