package app.connection;

import java.util.Map;

import app.camera3.CameraDevice;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

/**
 * The adapter's shadow document as the setup screens read it: its devices (by shadow id), the
 * discovery data and the bucket the discovery snapshots go to.
 */
public interface DeviceShadow {
    void clear();

    AwsIotShadow.Device findDevice(CameraDevice camera);

    String getBucketUrl();

    Map<String, AwsIotShadow.Device> getDeviceMap();

    String getDiscoveryData();

    void updateDevice(CameraDevice camera);
}
