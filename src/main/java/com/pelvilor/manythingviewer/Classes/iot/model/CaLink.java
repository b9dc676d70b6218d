/*
 * Holds connection details for one thing as mapped by Gson: an endpoint address, an IotCredentials
 * object, the thing ARN, a secret key and the thing name. Getters and setters pass values through
 * unchanged with no checks, so any field is null when its key is absent.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

public class CaLink {

    @SerializedName("endpointAddress")
    private String endpointAddress;

    @SerializedName("iotCredentials")
    private IotCredentials iotCredentials;

    @SerializedName("iotThingArn")
    private String iotThingArn;

    @SerializedName("secretKey")
    private String secretKey;

    /**
     * thingName and iotThingArn are separate fields, and nothing here keeps them consistent.
     */
    @SerializedName("thingName")
    private String thingName;

    public String getEndpointAddress() {
        return endpointAddress;
    }

    public IotCredentials getIotCredentials() {
        return iotCredentials;
    }

    public String getIotThingArn() {
        return iotThingArn;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getThingName() {
        return thingName;
    }

    public void setEndpointAddress( String endpointAddress ) {
        this.endpointAddress = endpointAddress;
    }

    public void setIotCredentials( IotCredentials iotCredentials ) {
        this.iotCredentials = iotCredentials;
    }

    public void setIotThingArn( String iotThingArn ) {
        this.iotThingArn = iotThingArn;
    }

    public void setSecretKey( String secretKey ) {
        this.secretKey = secretKey;
    }

    public void setThingName( String thingName ) {
        this.thingName = thingName;
    }
}
