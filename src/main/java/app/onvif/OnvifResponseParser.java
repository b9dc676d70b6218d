/*
 * Parses the SOAP XML bodies of ONVIF device replies into an OnvifCamera. parseFaultCode first
 * maps any SOAP fault subcode to a number. Only when it gives OK_CODE does OnvifRequest.execute
 * run the one ResponseHandler chosen for that request, which parses the same body again. The
 * handler then writes to ctx.device: clock counters, identity fields, the service map, profile map
 * or interface map. Every parse goes through newDocumentBuilder, which refuses doctype
 * declarations where the parser allows it, and every handler reads ctx.response.body, so a
 * response must already be stored.
 */
package app.onvif;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.camera3.DeviceMatcher;

public final class OnvifResponseParser {

    /**
     * The fault-free result of parseFaultCode; execute runs the parse handler only on this value.
     */
    public static final int OK_CODE = 0;

    public interface ResponseHandler {
        /**
         * Implementations read ctx.response.body and store what they find on ctx.device. Anything
         * thrown goes back to execute, which turns it into a result code.
         */
        void handle(RequestContext ctx) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException;
    }


    // parser for device responses
    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        // A new factory is made per call, so no parser state carries over between parses.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        refuseDoctype(factory);
        return factory.newDocumentBuilder();
    }

    // document type declarations are refused where the parser supports it
    static void refuseDoctype(DocumentBuilderFactory factory) {
        try {
            // With this Xerces feature set, a body that contains a DOCTYPE makes parse throw a
            // SAXException. Through execute, that ends as result 1.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }


    // 0 = no fault, 2 = no response body, 3 = other fault, 4 = not authorized, 5 = unknown action
    public static int parseFaultCode(RequestContext ctx) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        // A missing response or an empty body gives 2, the same code execute uses for a
        // non-success HTTP status.
        if (ctx.response == null)           { return 2; }
        if (ctx.response.body == null)      { return 2; }
        if (ctx.response.body.length() < 1) { return 2; }

        InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
        DocumentBuilder docBuilder = newDocumentBuilder();
        Document doc = docBuilder.parse(stream);

        XPath xPath = XPathFactory.newInstance().newXPath();
        // Only the first matching Subcode/Value node is read; when none matches, the reply counts
        // as fault-free and 0 is returned.
        XPathExpression exprCode = xPath.compile("/Envelope/Body/Fault/Code/Subcode/Value");
        NodeList nodesCode = (NodeList) exprCode.evaluate(doc, XPathConstants.NODESET);

        Node codeNode = nodesCode.item(0);
        if (codeNode != null) {
            // The checks use contains, so a prefixed value such as "ter:NotAuthorized" still
            // matches. Both security subcodes map to 4.
            if (codeNode.getTextContent().contains("InvalidSecurity")) {
                return 4;
            } else if (codeNode.getTextContent().contains("NotAuthorized")) {
                return 4;
            } else if (codeNode.getTextContent().contains("UnknownAction")) {
                return 5;
            } else {
                // Any other subcode text, including an empty one, gives 3.
                return 3;
            }
        }
        return 0;
    }


    /**
     * Reads the UTC date and time of a GetSystemDateAndTime reply into device.counters.
     */
    public static final class DateTimeHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression exprHour    = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Time/Hour");
            XPathExpression exprMinute  = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Time/Minute");
            XPathExpression exprSecond  = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Time/Second");
            XPathExpression exprYear    = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Date/Year");
            XPathExpression exprMonth   = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Date/Month");
            XPathExpression exprDay     = xPath.compile("/Envelope/Body/GetSystemDateAndTimeResponse/SystemDateAndTime/UTCDateTime/Date/Day");

            // Each list is read below through item(0) alone. A missing element gives a null item
            // and a NullPointerException, while non-numeric text gives a NumberFormatException,
            // and fields set before the failing one keep their new values.
            NodeList nodesHour   = (NodeList) exprHour.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesMinute = (NodeList) exprMinute.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesSecond = (NodeList) exprSecond.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesYear   = (NodeList) exprYear.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesMonth  = (NodeList) exprMonth.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesDay    = (NodeList) exprDay.evaluate(doc, XPathConstants.NODESET);

            //UTC time
            ctx.device.counters.hour = Integer.parseInt(nodesHour.item(0).getTextContent());
            ctx.device.counters.minute = Integer.parseInt(nodesMinute.item(0).getTextContent());
            ctx.device.counters.second = Integer.parseInt(nodesSecond.item(0).getTextContent());
            ctx.device.counters.year = Integer.parseInt(nodesYear.item(0).getTextContent());
            ctx.device.counters.month = Integer.parseInt(nodesMonth.item(0).getTextContent());
            ctx.device.counters.day = Integer.parseInt(nodesDay.item(0).getTextContent());
            // The host clock in milliseconds at parse time, stored next to the device's own UTC
            // fields.
            ctx.device.counters.createdAt = System.currentTimeMillis();
        }
    }


    /**
     * Copies Manufacturer, Model, FirmwareVersion and SerialNumber from a GetDeviceInformation
     * reply onto the device.
     */
    public static final class DeviceInfoHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression exprBrand           = xPath.compile("/Envelope/Body/GetDeviceInformationResponse/Manufacturer");
            XPathExpression exprDeviceModel     = xPath.compile("/Envelope/Body/GetDeviceInformationResponse/Model");

            XPathExpression exprFirmwareVersion = xPath.compile("/Envelope/Body/GetDeviceInformationResponse/FirmwareVersion");
            XPathExpression exprSerialNumber    = xPath.compile("/Envelope/Body/GetDeviceInformationResponse/SerialNumber");
            XPathExpression exprHardwareId      = xPath.compile("/Envelope/Body/GetDeviceInformationResponse/HardwareId");

            NodeList nodesBrand         = (NodeList) exprBrand.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesDeviceModel   = (NodeList) exprDeviceModel.evaluate(doc, XPathConstants.NODESET);

            NodeList nodesFirmwareVersion   = (NodeList) exprFirmwareVersion.evaluate(doc, XPathConstants.NODESET);
            NodeList nodesSerialNumber      = (NodeList) exprSerialNumber.evaluate(doc, XPathConstants.NODESET);

            // update to device object
            ctx.device.manufacturer = nodesBrand.item(0).getTextContent();
            // model2 is also what execute later sends as "model" in setup events.
            ctx.device.model2       = nodesDeviceModel.item(0).getTextContent();

            ctx.device.firmware  = nodesFirmwareVersion.item(0).getTextContent();
            // Any of these four elements missing throws a NullPointerException, which execute
            // reports as 3.
            ctx.device.serialNumber    = nodesSerialNumber.item(0).getTextContent();

            // asset
            ctx.device.location = ctx.device.manufacturer;
            // location has just been set to the manufacturer in every case. displayName is filled
            // from the model only when it is null or empty, and modelName then follows it, falling
            // back to "Device". For example, Model "" gives displayName "" and modelName "Device".
            if (ctx.device.displayName == null || ctx.device.displayName.isEmpty()) {
                ctx.device.displayName = ctx.device.model2;
                ctx.device.modelName = (ctx.device.displayName.isEmpty()) ? "Device" : ctx.device.displayName;
            }
        }
    }


    // service addresses by namespace
    public static final class ServicesHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, SAXException {
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            doc.getDocumentElement().normalize();


            // The builder is not namespace aware, so this matches the literal name "tds:Service".
            // A reply that uses another prefix yields no services and no error.
            NodeList nList = doc.getElementsByTagName("tds:Service");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    ServiceAddress service = new ServiceAddress();
                    Element eElement = (Element) nNode;
                    // values
                    service.url = eElement.getElementsByTagName("tds:XAddr").item(0).getTextContent();
                    String space = eElement.getElementsByTagName("tds:Namespace").item(0).getTextContent();
                    // Each service's XAddr is stored under its Namespace text. A service lacking
                    // either child throws a NullPointerException, ending the loop with result 3.
                    ctx.device.pendingProfiles.put(space, service);
                }
            }
        }
    }


    // media profiles
    public static final class ProfilesHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, SAXException{
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("trt:Profiles");
            // Counts every trt:Profiles element, before any encoding check.
            ctx.device.profileCount = nList.getLength();
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    String encoding = "";
                    // A missing VideoEncoderConfiguration or Encoding makes this chain throw; the
                    // catch leaves encoding as "" instead of failing the whole reply.
                    try {
                        encoding = ((Element) eElement.getElementsByTagName("tt:VideoEncoderConfiguration").item(0))
                                .getElementsByTagName("tt:Encoding")
                                .item(0)
                                .getTextContent();
                    } catch (Exception e) {
                        // ignore
                        e.toString();
                    }

                    String h264profile = "";
                    // The same fallback applies here: a profile without tt:H264 or tt:H264Profile
                    // keeps h264profile as "".
                    try {
                        h264profile = ((Element) eElement.getElementsByTagName("tt:H264").item(0))
                                .getElementsByTagName("tt:H264Profile")
                                .item(0)
                                .getTextContent();
                    } catch (Exception e) {
                        // ignore
                        e.toString();
                    }

                    // only use H264
                    if (!"H264".equals(encoding)) {
                        // The skip holds only when the encoding is not exactly "H264" and no
                        // H264Profile text was found. For example, JPEG with no tt:H264 is
                        // skipped, while JPEG with H264Profile "Main" is not.
                        if (h264profile.isEmpty()) {
                            continue;
                        }
                    }
                }
            }
        }
    }


    // video sources
    public static final class VideoSourcesHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, SAXException {
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            doc.getDocumentElement().normalize();

            // This matches the literal qualified name, as in the other handlers, so other prefixes
            // find nothing.
            NodeList nList = doc.getElementsByTagName("trt:VideoSources");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // The first tt:Resolution inside this source supplies the width and height
                    // below; if it is absent, rsElement is null and the width lookup throws.
                    Element rsElement = (Element) eElement.getElementsByTagName("tt:Resolution").item(0);
                    // ID
                    DeviceMatcher prof = new OnvifHttpClient();
                    // DOM getAttribute returns "" when the attribute is absent, so a source
                    // without a token is keyed by "".
                    prof.channel = eElement.getAttribute("token");

                    // Frame rate, width and height are parsed even though only the channel is
                    // stored. Missing or non-numeric text throws and ends the loop, while sources
                    // already stored stay in the map.
                    float fps = Float.parseFloat(eElement.getElementsByTagName("tt:Framerate").item(0).getTextContent());
                    int w = Integer.parseInt(rsElement.getElementsByTagName("tt:Width").item(0).getTextContent());
                    int h = Integer.parseInt(rsElement.getElementsByTagName("tt:Height").item(0).getTextContent());
                    /// VIDEO SOURCE -- ADD PROFILE NOW
                    ctx.device.profilesById.put(prof.channel, prof);
                }
            }
        }
    }


    // video source configurations
    public static final class  ConfigurationsHandler implements ResponseHandler {
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, SAXException{
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("trt:Configurations");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    DeviceMatcher prof = new OnvifHttpClient();
                    // The key here comes from the SourceToken child's text, not from a token
                    // attribute, so it names the video source the configuration points at.
                    prof.channel = eElement.getElementsByTagName("tt:SourceToken").item(0).getTextContent();

                    /// VIDEO SOURCE -- ADD PROFILE NOW
                    ctx.device.profilesById.put(prof.channel, prof);
                }
            }
        }
    }

    // network interfaces
    public static final class NetworkInterfacesHandler implements ResponseHandler {
        /**
         * Builds a NetworkInterface2 for each tds:NetworkInterfaces element and stores it in
         * device.channels under its token.
         */
        @Override
        public void handle(RequestContext ctx) throws IOException, ParserConfigurationException, SAXException {
            InputStream stream = new ByteArrayInputStream(ctx.response.body.getBytes("UTF-8"));
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(stream);

            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("tds:NetworkInterfaces");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    NetworkInterface2 iface = new NetworkInterface2();
                    Element eElement = (Element) nNode;
                    Element eInfo = (Element) eElement.getElementsByTagName("tt:Info").item(0);
                    Element eIPv4 = (Element) eElement.getElementsByTagName("tt:IPv4").item(0);
                    // An interface without tt:Info, tt:IPv4 or tt:Config throws a
                    // NullPointerException, which makes execute return 3.
                    Element eConfig = (Element) eIPv4.getElementsByTagName("tt:Config").item(0);
                    Element eIPXConfig = null;

                    iface.token = eElement.getAttribute("token");
                    iface.hwAddress = eInfo.getElementsByTagName("tt:HwAddress").item(0).getTextContent();
                    // Dashes become colons, so "00-11-22-33-44-55" becomes "00:11:22:33:44:55";
                    // colon-separated input is unchanged.
                    iface.hwAddress = iface.hwAddress.replaceAll("-", ":");

                    // get config
                    if (eIPXConfig == null) {
                        // The first present block wins, in the order Manual, FromDHCP, LinkLocal.
                        // A Config holding both FromDHCP and LinkLocal therefore uses FromDHCP.
                        eIPXConfig = (Element) eConfig.getElementsByTagName("tt:Manual").item(0);
                    }
                    if (eIPXConfig == null) {
                        eIPXConfig = (Element) eConfig.getElementsByTagName("tt:FromDHCP").item(0);
                    }
                    if (eIPXConfig == null) {
                        eIPXConfig = (Element) eConfig.getElementsByTagName("tt:LinkLocal").item(0);
                    }
                    // The DHCP text is stored as it stands, for example "true", without converting
                    // it to a boolean.
                    iface.dhcpMode = eConfig.getElementsByTagName("tt:DHCP").item(0).getTextContent();

                    // If none of the three config blocks exists, eIPXConfig is still null here and
                    // this lookup throws before the interface is stored.
                    String manualIP = eIPXConfig.getElementsByTagName("tt:Address").item(0).getTextContent();
                    String manualPrefix = eIPXConfig.getElementsByTagName("tt:PrefixLength").item(0).getTextContent();

                    // network interface  -- add to device
                    ctx.device.channels.put(iface.token, iface);
                }
            }
        }
    }
}
