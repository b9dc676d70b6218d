/*
 * Holds the reachability part of a DiscoveryResult component: the IP, a nullable reachable flag
 * and the time tested. Unlike AwsIotShadow.Reachability, it has no tested flag.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reachability in the discovery result
 */
public class Reachability {

    @SerializedName("ip")
    private String ip;

    @SerializedName("reachable")
    private Boolean reachable;

    @SerializedName("timeTested")
    private Integer timeTested;

    public String getIp() {
        return ip;
    }

    public Boolean getReachable() {
        return reachable;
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

    public void setTimeTested( Integer timeTested ) {
        this.timeTested = timeTested;
    }
}
