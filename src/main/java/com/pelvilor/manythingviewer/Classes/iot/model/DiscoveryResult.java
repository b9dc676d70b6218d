/*
 * Holds a discovery result as a map from key to Component, each with optional info, reachability
 * and service parts, and turns it into CameraDevice objects. getDevices keeps only entries whose
 * service is online, picks a CameraDevice class from the service source, and fills the camera from
 * the service and info. The entry key becomes the device's shadowId, which AwsIotShadow later uses
 * to find the shadow entry.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.camera3.CameraDevice;

import device.dahua.DahuaIpcDevice;

import app.devicesetup.XvrDevice;

import app.onvif.OnvifCamera;

import app.device.ReolinkDevice;

import app.settings.TvtSettings;

import app.pelvilor.util.PelvilorUtils;

import app.vivotek.IpcDevice;

import com.google.gson.annotations.SerializedName;

public class DiscoveryResult extends HashMap<String, DiscoveryResult.Component> {

    public static final String TAG = "DiscoveryResult";
    /**
     * Compared with Service.source. A null source, or one matching none of these, yields a plain
     * CameraDevice.
     */
    public static final String SOURCE_ARP = "arp";
    public static final String SOURCE_DAHUA = "dahua";
    public static final String SOURCE_HIKVISION = "hikvision";
    public static final String SOURCE_ONVIF = "onvif";
    public static final String SOURCE_REOLINK = "reolink";
    public static final String SOURCE_TVT = "tvt";
    public static final String SOURCE_VIVOTEK = "vivotek";

    /**
     * Copies serial and model even when they are null or empty, unlike AwsIotShadow.Info.update,
     * which skips empty values.
     */
    private void updateInfo(CameraDevice cameraDevice, String hostAddress) {
        if (cameraDevice == null) return;
        AwsIotShadow.Info info = get(hostAddress).getInfo();
        if (info == null) return;
        cameraDevice.serialNumber = info.getSerial();
        cameraDevice.model2 = info.getModel();
    }

    /**
     * Results follow HashMap iteration order, not the order of the JSON, and an empty map gives an
     * empty list.
     */
    public List<CameraDevice> getDevices() {
        ArrayList<CameraDevice> results = new ArrayList<>();
        for (String hostAddress : keySet()) {
            // A component without a service, or without an online value, is skipped.
            Service service = get(hostAddress).getService();
            if (service == null || service.getOnline() == null) continue;
            if (!service.getOnline()) continue;
            CameraDevice cameraDevice;
            if (service.getSource() != null && SOURCE_ONVIF.equals(service.getSource())) {
                // profileKeyed is set so that AwsIotShadow.Info.update will later apply the DHCP
                // value to this camera.
                cameraDevice = new OnvifCamera();
                ((OnvifCamera) cameraDevice).profileKeyed = true;
            } else if (service.getSource() != null && SOURCE_ARP.equals(service.getSource())) {
                cameraDevice = new XvrDevice();
            } else if (service.getSource() != null && SOURCE_HIKVISION.equals(service.getSource())) {
                cameraDevice = new XvrDevice();
            } else if (service.getSource() != null && SOURCE_DAHUA.equals(service.getSource())) {
                cameraDevice = new DahuaIpcDevice();
            } else if (service.getSource() != null && SOURCE_VIVOTEK.equals(service.getSource())) {
                // For this source, a name starting with capital N selects the package-qualified
                // XvrDevice and any other name selects IpcDevice; the name must be non-null here.
                if (!service.getName().startsWith("N")) cameraDevice = new IpcDevice();
                else cameraDevice = new app.vivotek.XvrDevice();
            } else if (service.getSource() != null && SOURCE_TVT.equals(service.getSource())) {
                cameraDevice = new TvtSettings();
            } else if (service.getSource() != null && SOURCE_REOLINK.equals(service.getSource())) {
                cameraDevice = new ReolinkDevice();
            } else {
                cameraDevice = new CameraDevice();
            }
            // Update cameraDevice ...
            updateInfo(cameraDevice, hostAddress);
            // Keeps the discovery key as shadowId so that AwsIotShadow.findDevice and updateDevice
            // can reach this device's shadow entry.
            cameraDevice.shadowId = hostAddress;
            cameraDevice.modelName = service.getName();
            cameraDevice.hostAddress = service.getHostname();
            // A null port keeps whatever port the new camera already had.
            if (service.getPort() != null) cameraDevice.port = service.getPort();
            cameraDevice.ipAddress = service.getIp();
            cameraDevice.macAddress = service.getMacAddress();
            cameraDevice.ipv4Address = service.getIpv4();
            cameraDevice.ipv6Address = service.getIpv6();
            // The generic ip can override the specific fields. It replaces ipv4Address when
            // PelvilorUtils.hasValidHost accepts it, and ipv6Address when its lowercase form
            // contains fe80::, so an ip of FE80::1 ends up in ipv6Address.
            if (service.getIp() != null) {
                if (PelvilorUtils.hasValidHost(service.getIp())) {
                    cameraDevice.ipv4Address = service.getIp();
                }
                if (service.getIp().toLowerCase().contains("fe80::")) {
                    cameraDevice.ipv6Address = service.getIp();
                }
            }
            results.add(cameraDevice);
        }
        return results;
    }

    /** Checks whether the device's discovery entry came from the given source. */
    public boolean isSameSource(CameraDevice cameraDevice, String source) {
        // Looks the entry up by the camera's hostAddress field, so it matches only when that value
        // equals a discovery key. A null source or a missing entry or service gives false.
        if (source == null) return false;
        if (get(cameraDevice.hostAddress) == null) return false;
        if (get(cameraDevice.hostAddress).getService() == null) return false;
        return source.equals(get(cameraDevice.hostAddress).getService().getSource());
    }

    /**
     * One discovery entry whose parts may each be null; it has no setters, so Gson fills the
     * fields.
     */
    public class Component {

        @SerializedName("info")
        private AwsIotShadow.Info info;

        @SerializedName("reachability")
        private Reachability reachability;

        @SerializedName("service")
        private Service service;

        public AwsIotShadow.Info getInfo() {
            return info;
        }

        public Reachability getReachability() {
            return reachability;
        }

        public Service getService() {
            return service;
        }
    }
}
