// Stand-in for the VXG Media Player SDK's veg.mediaplayer.sdk.MediaPlayerConfig (not served by any
// registry): a plain holder of the connection and rendering settings the app sets.
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {
    private String connectionUrl = "";
    private int connectionNetworkProtocol = -1;
    private int connectionDetectionTime = 0;
    private int connectionTimeout = 0;
    private int connectionBufferingTime = 0;
    private int decodingType = 0;
    private int rendererType = 0;
    private int synchroEnable = 0;
    private int synchroNeedDropVideoFrames = 0;
    private int enableColorVideo = 0;
    private int enableAspectRatio = 0;
    private int dataReceiveTimeout = 0;
    private int numberOfCPUCores = 0;

    public void setConnectionUrl(String url) { connectionUrl = url; }
    public void setConnectionNetworkProtocol(int protocol) { connectionNetworkProtocol = protocol; }
    public void setConnectionDetectionTime(int millis) { connectionDetectionTime = millis; }
    public void setConnectionTimeout(int millis) { connectionTimeout = millis; }
    public void setConnectionBufferingTime(int millis) { connectionBufferingTime = millis; }
    public void setDecodingType(int type) { decodingType = type; }
    public void setRendererType(int type) { rendererType = type; }
    public void setSynchroEnable(int enable) { synchroEnable = enable; }
    public void setSynchroNeedDropVideoFrames(int drop) { synchroNeedDropVideoFrames = drop; }
    public void setEnableColorVideo(int enable) { enableColorVideo = enable; }
    public void setEnableAspectRatio(int mode) { enableAspectRatio = mode; }
    public void setDataReceiveTimeout(int millis) { dataReceiveTimeout = millis; }
    public void setNumberOfCPUCores(int cores) { numberOfCPUCores = cores; }
}
