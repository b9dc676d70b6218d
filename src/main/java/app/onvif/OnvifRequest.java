/*
 * Runs one ONVIF SOAP request for a camera and reduces the outcome to an int result. A
 * RequestContext carries the action, a body writer and a response handler. execute builds the
 * envelope, posts it, and may publish the exchange as a setup event. It then checks the HTTP
 * status and the SOAP fault before letting the handler parse the body into the device. Results are
 * 0 success, 1 XML or XPath error, 2 non-success status or empty body, 3 other fault or handler
 * failure, 4 authorization fault and 5 unknown action.
 */
package app.onvif;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;

public final class OnvifRequest {
    // GetSystemDateAndTimeResponse -> SystemDateAndTime -> UTCDateTime -> Date/Time -> Day/Hour/Minute/Month/Second/Year
    public static int getDateAndTime(OnvifCamera device) {
        // Sends GetSystemDateAndTime with an empty body; on result 0, DateTimeHandler has filled
        // device.counters.
        final RequestContext ctx = new RequestContext();
        ctx.device = device;
        ctx.action = "GetSystemDateAndTime";
        ctx.notifyCloud = false;
        ctx.prepareHandler  = new SoapEnvelope.EmptyBodyWriterE();
        ctx.parseHandler    = new OnvifResponseParser.DateTimeHandler();
        return execute(ctx);
    }


    public static int execute(RequestContext ctx) {
        try {
            // The envelope is built before posting because both read and fill the same context.
            SoapEnvelope.buildEnvelope(ctx);
            SoapEnvelope.postSoapRequest(ctx);
        }
        catch (ParserConfigurationException e) {
            // Build and transform errors are only caught here; execution goes on and reads
            // ctx.response whatever happened.
            e.toString();
        }
        catch (TransformerConfigurationException e) {
            e.toString();
        }
        catch (TransformerException e) {
            e.toString();
        }

        // report the request and the response body as a setup event
        if (ctx.device.probing) {
            JSONObject updateObject = new JSONObject();
            final String ok = "body>";
            // The case-insensitive search keeps the text from the first "body>" onward. For
            // example, "<s:Envelope><s:Body><x/>" becomes "body><x/>", so the envelope header is
            // dropped from the event.
            int bodyIndex = ctx.response.body.toLowerCase().indexOf(ok);
            String body = bodyIndex >= 0 ? ctx.response.body.substring(bodyIndex) : ctx.response.body;
            try {
                updateObject.put("action", ctx.action);
                updateObject.put("request", ctx.request);
                updateObject.put("response_code", ctx.response.code);
                updateObject.put("response", body);
            } catch (JSONException ee) {}

            // The name and model are added, and the event is queued, only when the device has a
            // metadata queue.
            if (ctx.device.metadataQueue != null) {
                try {
                    updateObject.put("name", ctx.device.modelName);
                    updateObject.put("model", ctx.device.model2);
                } catch (JSONException ee) {}
                ctx.device.metadataQueue.addEvent(MetadataQueue.EventBuilder.makeValueEvent("ca_onvif_setup", updateObject), true);
            }
        }

        if (PelvilorUtils.isSuccessStatus(ctx.response.code)) {
            // Stays 1 when fault parsing or the handler throws an XPath, parser-configuration or
            // SAX exception.
            int result = 1;
            try {
                int faultCode = OnvifResponseParser.parseFaultCode(ctx);
                if (faultCode == OnvifResponseParser.OK_CODE) {
                    ctx.parseHandler.handle(ctx);
                }
                // Nonzero fault codes are returned as they are; the handler runs only for 0.
                result = faultCode;
            }
            catch (XPathExpressionException e) {
                e.toString();
            }
            catch (ParserConfigurationException e) {
                e.toString();
            }
            catch (SAXException e) {
                e.toString();
            }
            catch (Exception e) {
                // Any other exception gives 3. This includes IOException, or a
                // NumberFormatException or NullPointerException from a handler reading a missing
                // or non-numeric element.
                result = 3;
            }
            return result;

        } else {
            // A non-success HTTP status gives 2 without looking at the body.
            return 2;
        }
    }
}
