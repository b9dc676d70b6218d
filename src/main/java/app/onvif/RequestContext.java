/*
 * Carries one SOAP exchange: body writer, response parser, action, camera, request text and HTTP
 * response.
 */
package app.onvif;

import app.core2.HttpUtil;

public final class RequestContext {
    public SoapEnvelope.SoapBodyWriter prepareHandler;
    public OnvifResponseParser.ResponseHandler parseHandler;

    public String action;
    public boolean notifyCloud;

    public OnvifCamera device;
    public String request;
    public HttpUtil.Response response;
}
