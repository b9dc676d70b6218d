/*
 * Holds the service part of a DiscoveryResult component as mapped by Gson.
 * DiscoveryResult.getDevices reads every field except lastSeen to build a CameraDevice.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * Service in the discovery result
 */
public class Service {

    @SerializedName("hostname")
    private String hostname;

    /**
     * Generic address that getDevices may also copy into ipv4Address or ipv6Address, depending on
     * its form.
     */
    @SerializedName("ip")
    private String ip;

    @SerializedName("ipv4")
    private String ipv4;

    @SerializedName("ipv6")
    private String ipv6;

    @SerializedName("lastSeen")
    private String lastSeen;

    @SerializedName("macAddress")
    private String macAddress;

    @SerializedName("name")
    private String name;

    /**
     * Boxed, and getDevices skips the entry when this is null or false.
     */
    @SerializedName("online")
    private Boolean online;

    /**
     * Boxed, so a missing port stays null, which getDevices treats as keeping the camera's
     * existing port.
     */
    @SerializedName("port")
    private Integer port;

    /**
     * Compared with the DiscoveryResult SOURCE constants, both to pick the camera class and in
     * isSameSource.
     */
    @SerializedName("source")
    private String source;

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public Boolean getOnline() {
        return online;
    }

    public Integer getPort() {
        return port;
    }

    public String getSource() {
        return source;
    }

    public void setHostname( String hostname ) {
        this.hostname = hostname;
    }

    public void setIp( String ip ) {
        this.ip = ip;
    }

    public void setIpv4( String ipv4 ) {
        this.ipv4 = ipv4;
    }

    public void setIpv6( String ipv6 ) {
        this.ipv6 = ipv6;
    }

    public void setLastSeen( String lastSeen ) {
        this.lastSeen = lastSeen;
    }

    public void setMacAddress( String macAddress ) {
        this.macAddress = macAddress;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setOnline( Boolean online ) {
        this.online = online;
    }

    public void setPort( Integer port ) {
        this.port = port;
    }

    public void setSource( String source ) {
        this.source = source;
    }
}
