package com.pelvilor.manythingviewer.Classes.iot.model;

import x7.JsonKey;

/**
 * This holds the thing name, endpoint and credentials returned when linking to the IoT service.
 * The secretKey and iotCredentials values are sensitive and should be kept out of logs.
 */
public class CaLink {

    @JsonKey("endpointAddress")
    private String endpointAddress;

    @JsonKey("iotCredentials")
    private IotCredentials iotCredentials;

    @JsonKey("iotThingArn")
    private String iotThingArn;

    @JsonKey("secretKey")
    private String secretKey;

    @JsonKey("thingName")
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
