/*
 * Models a device shadow document mapped by Gson. The document runs from state to reported, and
 * reported holds a bucket URL, discovery data and a map of devices keyed by shadow id. The
 * DeviceShadow methods walk that chain and return null, an empty string or an empty map when a
 * level is missing, instead of failing on the chain. Data flows from the shadow into CameraDevice
 * objects: updateDevice finds the entry by the camera's shadowId and lets its Info and each
 * Channel write into the camera. updateDeviceShadow goes the other way and stores or merges a
 * Device config into the map.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.connection.DeviceShadow;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.onvif.OnvifCamera;

import com.google.gson.annotations.SerializedName;

public class AwsIotShadow implements DeviceShadow {

    /**
     * Marked transient, so Gson neither writes nor reads it and it never appears in the shadow
     * JSON.
     */
    private final transient String TAG = "AwsIotShadow";

    /**
     * Root of the document. While it is null, the accessors return their fallbacks and the bucket,
     * discovery and device-map writers do nothing.
     */
    @SerializedName("state")
    private State state;

    /**
     * Empties the reported data in place rather than dropping it. The State and Reported objects
     * stay and the bucket URL is kept, so later setters still have somewhere to write.
     */
    @Override
    public void clear() {
        // Discovery data is blanked only when present. The device map is cleared whether or not
        // discovery data is present.
        if ( getState() == null ) return;
        if ( getState().getReported() == null ) return;
        if ( getState().getReported().getDiscoveryData() != null ) getState().getReported().setDiscoveryData( "" );
        if ( getState().getReported().getDevices() == null ) return;
        getState().getReported().getDevices().clear();
    }

    /**
     * Looks the camera up by shadowId, the key that DiscoveryResult.getDevices copies from the
     * discovery map. It returns null when the camera, any level of the chain or the entry is
     * missing, so callers must check the result.
     */
    @Override
    public Device findDevice( CameraDevice camera ) {
        if ( camera == null ) return null;
        if ( getState() == null ) return null;
        if ( getState().getReported() == null ) return null;
        if ( getState().getReported().getDevices() == null ) return null;
        return getState().getReported().getDevices().get( camera.shadowId );
    }

    /**
     * Returns an empty string, never null, when the bucket is unset, so callers cannot tell an
     * empty bucket from a missing one.
     */
    @Override
    public String getBucketUrl() {
        if ( getState() == null ) return "";
        if ( getState().getReported() == null ) return "";
        if ( getState().getReported().getBucket() == null ) return "";
        return getState().getReported().getBucket();
    }

    /**
     * Returns the live map when present, so callers that add or remove entries change the shadow.
     * The fallback is a new, detached map on each call, and anything written to it is lost.
     */
    @Override
    public Map<String, Device> getDeviceMap() {
        if ( getState() == null ) return new HashMap<>();
        if ( getState().getReported() == null ) return new HashMap<>();
        if ( getState().getReported().getDevices() == null ) return new HashMap<>();
        return getState().getReported().getDevices();
    }

    @Override
    public String getDiscoveryData() {
        if ( getState() == null ) return "";
        if ( getState().getReported() == null ) return "";
        if ( getState().getReported().getDiscoveryData() == null ) return "";
        return getState().getReported().getDiscoveryData();
    }

    public State getState() {
        return state;
    }

    /**
     * Does not create State or Reported, so on a shadow without them the value is silently
     * dropped.
     */
    public void setBucketUrl( String bucketUrl ) {
        if ( getState() == null ) return;
        if ( getState().getReported() == null ) return;
        getState().getReported().setBucket( bucketUrl );
    }

    /**
     * Follows the same rule as setBucketUrl: the value is kept only when reported data already
     * exists.
     */
    public void setDiscoveryData( String value ) {
        if ( getState() == null ) return;
        if ( getState().getReported() == null ) return;
        getState().getReported().setDiscoveryData( value );
    }

    public void setState( State state ) {
        this.state = state;
    }

    /**
     * The camera is what changes here. The matching shadow entry's Info fills camera fields, and
     * each Channel registers its id in the camera's channel map. A camera whose shadowId has no
     * entry is left untouched.
     */
    @Override
    public void updateDevice( CameraDevice camera ) {
        if ( camera == null ) return;
        if ( getState() == null ) return;
        if ( getState().getReported() == null ) return;
        if ( getState().getReported().getDevices() == null ) return;
        Device device = getState().getReported().getDevices().get( camera.shadowId );
        if ( device == null ) return;
        // Update Info.
        if ( device.getInfo() != null ) device.getInfo().update( camera );
        // Update Channels.
        if ( device.getChannels() != null ) {
            // Each channel adds its id to the camera only when it is missing, so calling
            // updateDevice twice adds nothing new.
            for ( String channelKey : device.getChannels().keySet() ) {
                Channel channel = device.getChannels().get( channelKey );
                channel.update( camera );
            }
        }
    }

    /**
     * Inserts or merges one device config. A new id stores updatedConfig itself, not a copy, so
     * later changes to that object show in the shadow. For an existing id only type, info,
     * channels and authentication are taken, while actions, addByIP, credentials, reachability,
     * the timezone fields and warnings keep their old values.
     */
    public void updateDeviceShadow( String deviceId, Device updatedConfig ) {
        if ( getState() == null ) return;
        if ( getState().getReported() == null ) return;
        if ( getState().getReported().getDevices() == null ) return;
        HashMap<String, Device> devices = getState().getReported().getDevices();
        if ( ! devices.containsKey( deviceId ) ) {
            devices.put( deviceId, updatedConfig );
        } else {
            Device configToUpdate = devices.get( deviceId );
            // setType ignores null, so an update without a type keeps the stored one, whereas info
            // and authentication below are replaced even with null.
            configToUpdate.setType( updatedConfig.getType() );
            configToUpdate.setInfo( updatedConfig.getInfo() );
            // Merges rather than replaces: stored channels {a, b} updated with {b, c} become {a,
            // b, c}, and b takes the new Channel. updatedConfig must have a non-null channel map
            // here, because setChannels iterates it.
            configToUpdate.setChannels( updatedConfig.getChannels() );
            configToUpdate.setAuthentication( updatedConfig.getAuthentication() );
        }
    }

    public static class State {

        @SerializedName("reported")
        private Reported reported;

        public Reported getReported() {
            return reported;
        }

        public void setReported( Reported reported ) {
            this.reported = reported;
        }
    }

    public static class Reported {

        @SerializedName("bucket")
        private String bucket;

        /**
         * Starts as an empty map for objects built in code. setDevices can still set it to null,
         * which the outer accessors treat as having no devices.
         */
        @SerializedName("devices")
        private HashMap<String, Device> devices = new HashMap<>();

        @SerializedName("discoveryData")
        private String discoveryData;

        public String getBucket() {
            return bucket;
        }

        public HashMap<String, Device> getDevices() {
            return devices;
        }

        public String getDiscoveryData() {
            return discoveryData;
        }

        public void setBucket( String bucket ) {
            this.bucket = bucket;
        }

        public void setDevices( HashMap<String, Device> devices ) {
            this.devices = devices;
        }

        public void setDiscoveryData( String discoveryData ) {
            this.discoveryData = discoveryData;
        }
    }

    /**
     * One device entry in the reported map. Most fields are plain holders, but channels and type
     * have setter rules that updateDeviceShadow relies on.
     */
    public static class Device {

        @SerializedName("actions")
        private Actions actions;

        @SerializedName("addByIP")
        private AddByIP addByIP;

        @SerializedName("authentication")
        private Authentication authentication;

        /**
         * setChannels adds to this map and never replaces it, and getChannels hands out the same
         * live map.
         */
        @SerializedName("channels")
        private HashMap<String, Channel> channels = new HashMap<>();

        @SerializedName("credentials")
        private Credentials credentials;

        @SerializedName("info")
        private Info info;

        @SerializedName("reachability")
        private Reachability reachability;

        @SerializedName("timezonePOSIX")
        private String timezonePosix;

        @SerializedName("type")
        private String type;

        @SerializedName("tz")
        private String tz;

        @SerializedName("tzOffset")
        private String tzOffset;

        /**
         * Has no setter, so it is filled by Gson or changed through the list that getWarnings
         * returns.
         */
        @SerializedName("warnings")
        private ArrayList<String> warnings = new ArrayList<>();

        public Actions getActions() {
            return actions;
        }

        public AddByIP getAddByIP() {
            return addByIP;
        }

        public Authentication getAuthentication() {
            return authentication;
        }

        public HashMap<String, Channel> getChannels() {
            return channels;
        }

        public Credentials getCredentials() {
            return credentials;
        }

        public Info getInfo() {
            return info;
        }

        public Reachability getReachability() {
            return reachability;
        }

        public String getTimezonePosix() {
            return timezonePosix;
        }

        public String getType() {
            return type;
        }

        public String getTz() {
            return tz;
        }

        public String getTzOffset() {
            return tzOffset;
        }

        public ArrayList<String> getWarnings() {
            return warnings;
        }

        public void setActions( Actions actions ) {
            this.actions = actions;
        }

        public void setAddByIP( AddByIP addByIP ) {
            this.addByIP = addByIP;
        }

        public void setAuthentication( Authentication authentication ) {
            this.authentication = authentication;
        }

        /**
         * Copies each entry into the existing map, overwriting equal keys and keeping all others,
         * so no channel can be removed through this method. The argument must not be null, because
         * its key set is iterated.
         */
        public void setChannels( HashMap<String, Channel> channels ) {
            for ( String key : channels.keySet() ) {
                this.channels.put( key, channels.get( key ) );
            }
        }

        public void setCredentials( Credentials credentials ) {
            this.credentials = credentials;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setReachability( Reachability reachability ) {
            this.reachability = reachability;
        }

        public void setTimezonePosix( String timezonePosix ) {
            this.timezonePosix = timezonePosix;
        }

        /**
         * Null is ignored so that a partial update cannot erase a known type, but an empty string
         * is still stored.
         */
        public void setType( String value ) {
            if ( value != null ) {
                this.type = value;
            }
        }

        public void setTz( String tz ) {
            this.tz = tz;
        }

        public void setTzOffset( String tzOffset ) {
            this.tzOffset = tzOffset;
        }
    }

    /**
     * Device details used both by the shadow and by DiscoveryResult.Component, whose updateInfo
     * copies serial and model from it.
     */
    public class Info {

        @SerializedName("deviceType")
        private String deviceType;

        @SerializedName("dhcp_enabled")
        private String dhcp_enabled;

        @SerializedName("firmwareVersion")
        private String firmwareVersion;

        /**
         * Not used by update below, which copies neither this field nor deviceType into the
         * camera.
         */
        @SerializedName("lastResponseCode")
        private Integer lastResponseCode;

        @SerializedName("manufacturer")
        private String manufacturer;

        @SerializedName("model")
        private String model;

        @SerializedName("serial")
        private String serial;

        public String getDeviceType() {
            return deviceType;
        }

        public String getDhcp_enabled() {
            return dhcp_enabled;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public Integer getLastResponseCode() {
            return lastResponseCode;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getSerial() {
            return serial;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDhcp_enabled(String dhcp_enabled) {
            this.dhcp_enabled = dhcp_enabled;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setLastResponseCode(Integer lastResponseCode) {
            this.lastResponseCode = lastResponseCode;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        /**
         * Sets only non-empty values in the matching properties.
         */
        public void update( CameraDevice cameraDevice ) {
            if ( cameraDevice == null ) {
                return;
            }
            // Each check keeps the camera's existing value when the shadow holds null or an empty
            // string. The model is written to model2.
            if ( getFirmwareVersion() != null && ! getFirmwareVersion().isEmpty() ) cameraDevice.firmware = getFirmwareVersion();
            if ( getManufacturer() != null && ! getManufacturer().isEmpty() ) cameraDevice.manufacturer = getManufacturer();
            if ( getModel() != null && ! getModel().isEmpty() ) cameraDevice.model2 = getModel();
            if ( getSerial() != null && ! getSerial().isEmpty() ) cameraDevice.serialNumber = getSerial();
            // Apply the DHCP setting to ONVIF cameras.
            if ( getDhcp_enabled() != null && cameraDevice instanceof OnvifCamera ) {
                OnvifCamera onvifCamera = ( ( OnvifCamera ) cameraDevice );
                // Boolean.valueOf gives true only for "true" in any letter case, so values such as
                // "yes" or "1" become false.
                boolean dhcpEnabled = Boolean.valueOf( getDhcp_enabled() );
                // Applied only when profileKeyed is set, which DiscoveryResult.getDevices does for
                // ONVIF-source cameras; otherwise flagged keeps its value.
                if ( onvifCamera.profileKeyed ) onvifCamera.flagged = dhcpEnabled;
            }
        }
    }

    public static class Channel {

        @SerializedName("active")
        private Boolean active;

        @SerializedName("apiHost")
        private String apiHost;

        @SerializedName("apiKey")
        private String apiKey;

        @SerializedName("deviceId")
        private String deviceId;

        @SerializedName("id")
        private String id;

        @SerializedName("selected")
        private Boolean selected;

        @SerializedName("userId")
        private String userId;

        public Boolean getActive() {
            return active;
        }

        public String getApiHost() {
            return apiHost;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getId() {
            return id;
        }

        public Boolean getSelected() {
            return selected;
        }

        public String getUserId() {
            return userId;
        }

        public void setActive( Boolean active ) {
            this.active = active;
        }

        public void setApiHost( String apiHost ) {
            this.apiHost = apiHost;
        }

        public void setApiKey( String apiKey ) {
            this.apiKey = apiKey;
        }

        public void setDeviceId( String deviceId ) {
            this.deviceId = deviceId;
        }

        public void setId( String id ) {
            this.id = id;
        }

        public void setSelected( Boolean selected ) {
            this.selected = selected;
        }

        public void setUserId( String userId ) {
            this.userId = userId;
        }

        /**
         * Registers the channel id on the camera once, storing under that id a new DeviceMatcher
         * for the camera whose channel is set to the id. A null id, or an id already in the
         * channel map, changes nothing, so existing matchers are kept.
         */
        public void update( CameraDevice cameraDevice ) {
            if ( getId() != null && ! cameraDevice.getChannelMap().containsKey( getId() ) ) {
                // Add the channel id to the matcher.
                DeviceMatcher matchers = new DeviceMatcher( cameraDevice );
                matchers.channel = getId();
                cameraDevice.getChannelMap().put( getId(), matchers );
            }
        }
    }

    /**
     * Authentication status of a device. The JSON key reason maps to authenticationFailedReason,
     * which has no setter.
     */
    public class Authentication {

        @SerializedName("authenticated")
        private Boolean authenticated;

        @SerializedName("reason")
        private String authenticationFailedReason;

        @SerializedName("needsActivation")
        private Boolean needsActivation;

        @SerializedName("tested")
        private Boolean tested;

        @SerializedName("timeTested")
        private Integer timeTested;

        public Boolean getAuthenticated() {
            return authenticated;
        }

        public String getAuthenticationFailedReason() {
            return authenticationFailedReason;
        }

        public Boolean getTested() {
            return tested;
        }

        public Integer getTimeTested() {
            return timeTested;
        }

        /**
         * The getter has no get prefix, but Gson reads and writes the field directly, so the JSON
         * key stays needsActivation.
         */
        public Boolean needsActivation() {
            return needsActivation;
        }

        public void setAuthenticated( Boolean authenticated ) {
            this.authenticated = authenticated;
        }

        public void setNeedsActivation( Boolean value ) {
            this.needsActivation = value;
        }

        public void setTested( Boolean tested ) {
            this.tested = tested;
        }

        public void setTimeTested( Integer timeTested ) {
            this.timeTested = timeTested;
        }
    }

    /**
     * Reachability as reported in the shadow; unlike the top-level Reachability used by discovery
     * results, it also carries a tested flag.
     */
    public class Reachability {

        @SerializedName("ip")
        private String ip;

        @SerializedName("reachable")
        private Boolean reachable;

        @SerializedName("tested")
        private Boolean tested;

        @SerializedName("timeTested")
        private Integer timeTested;

        public String getIp() {
            return ip;
        }

        public Boolean getReachable() {
            return reachable;
        }

        public Boolean getTested() {
            return tested;
        }

        public Integer getTimeTested() {
            return timeTested;
        }

        public void setIp( String ip ) {
            this.ip = ip;
        }

        public void setReachable( Boolean reachable ) {
            this.reachable = reachable;
        }

        public void setTested( Boolean tested ) {
            this.tested = tested;
        }

        public void setTimeTested( Integer timeTested ) {
            this.timeTested = timeTested;
        }
    }

    /**
     * Address a device was added by. The port is kept as text here, whereas Service.port is an
     * Integer.
     */
    public static class AddByIP {

        @SerializedName("ip")
        private String ip;

        @SerializedName("port")
        private String port;

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public void setIp( String ip ) {
            this.ip = ip;
        }

        public void setPort( String port ) {
            this.port = port;
        }
    }

    public static class Credentials {

        @SerializedName("password")
        private String password;

        @SerializedName("username")
        private String username;

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }

        public void setPassword( String password ) {
            this.password = password;
        }

        public void setUsername( String username ) {
            this.username = username;
        }
    }

    /**
     * Boxed Booleans, so a key absent from the JSON stays null and can be told apart from an
     * explicit false.
     */
    public static class Actions {

        @SerializedName("authenticate")
        private Boolean authenticate;

        @SerializedName("install")
        private Boolean install;

        @SerializedName("uninstall")
        private Boolean uninstall;

        public Boolean getAuthenticate() {
            return authenticate;
        }

        public Boolean getInstall() {
            return install;
        }

        public Boolean getUninstall() {
            return uninstall;
        }

        public void setAuthenticate( Boolean authenticate ) {
            this.authenticate = authenticate;
        }

        public void setInstall( Boolean install ) {
            this.install = install;
        }

        public void setUninstall( Boolean uninstall ) {
            this.uninstall = uninstall;
        }
    }
}
