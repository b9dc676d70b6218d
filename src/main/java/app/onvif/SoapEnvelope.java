/*
 * Builds and sends ONVIF SOAP 1.2 requests described by a RequestContext. buildEnvelope picks the
 * operation namespace from the action name and adds a WS-Addressing Action header, plus an
 * optional WS-Security UsernameToken. It then lets the context's SoapBodyWriter fill the operation
 * element and serializes everything into requestContext.request. postSoapRequest must run
 * afterwards: it reads that string, resolves the endpoint from the device's per-namespace service
 * URLs, sets fixed headers and stores the reply in requestContext.response. The SoapBodyWriter
 * classes at the end supply bodies for individual operations.
 */
package app.onvif;

import android.util.Base64;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.core2.HttpUtil;
import app.camera3.SimpleHttp;

public final class SoapEnvelope {

    public static final int NONE = 0;

    /**
     * Called with the operation element and its owning document; implementations create children
     * through document and append them to element before that element joins the body.
     */
    public interface SoapBodyWriter {
        void writeBody(Element element, Document document);
    }

    /**
     * Elements are created with prefixed names on a non-namespace-aware document, and namespaces
     * are declared as plain xmlns attributes, so the serializer writes them exactly as given. For
     * action GetProfiles, Action holds the media WSDL namespace followed by "/GetProfiles", and
     * the operation element is <GetProfiles> carrying that namespace as its default xmlns.
     */
    public static void buildEnvelope(RequestContext requestContext) throws ParserConfigurationException, TransformerException {
        String namespaceForOperation = namespaceForOperation(requestContext);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = document.createElement("v:Envelope");
        Node header = document.createElement("v:Header");
        Node body = document.createElement("v:Body");
        Element action = document.createElement("Action");
        // The tag name is the action string itself, so the action must be a legal XML name or
        // createElement throws a DOMException.
        Element operation = document.createElement(requestContext.action);
        envelope.setAttribute("xmlns:v", "http://www.w3.org/2003/05/soap-envelope");
        envelope.setAttribute("xmlns:c", "http://www.w3.org/2003/05/soap-encoding");
        envelope.setAttribute("xmlns:d", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:i", "http://www.w3.org/2001/XMLSchema-instance");
        action.setAttribute("mustUnderstand", "1");
        action.setAttribute("xmlns", "http://www.w3.org/2005/08/addressing");
        action.setTextContent(namespaceForOperation + "/" + requestContext.action);
        operation.setAttribute("xmlns", namespaceForOperation);
        // Only when notifyCloud is set does the header get a Security block; otherwise it holds
        // just Action.
        if (requestContext.notifyCloud) {
            // WS-Security UsernameToken with a SHA-1 password digest
            SecureRandom random = new SecureRandom();
            // 16 random bytes encode to 24 Base64 characters; flag 2 is Base64.NO_WRAP, so no line
            // break is added.
            byte[] nonceBytes = new byte[16];
            random.nextBytes(nonceBytes);
            String nonce = new String(Base64.encode(nonceBytes, 2));
            String digest;
            try {
                // The timestamp is derived from the device counters plus elapsed time, not from
                // the local clock alone.
                digest = passwordDigest(nonce, formatTimestamp(requestContext.device.counters), requestContext.device.password);
            } catch (UnsupportedEncodingException e) {
                e.toString();
                digest = null;
            }
            Element security = document.createElement("Security");
            security.setAttribute("xmlns", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
            Node usernameToken = document.createElement("UsernameToken");
            Node username = document.createElement("Username");
            username.setTextContent(requestContext.device.username);
            Element password = document.createElement("Password");
            password.setAttribute("Type", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
            password.setTextContent(digest);
            Element nonceElement = document.createElement("Nonce");
            nonceElement.setAttribute("EncodingType", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
            nonceElement.setTextContent(nonce);
            Element created = document.createElement("Created");
            created.setAttribute("xmlns", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
            created.setTextContent(formatTimestamp(requestContext.device.counters));
            // Children are appended in the order Username, Password, Nonce, Created.
            usernameToken.appendChild(username);
            usernameToken.appendChild(password);
            usernameToken.appendChild(nonceElement);
            usernameToken.appendChild(created);
            security.appendChild(usernameToken);
            header.appendChild(security);
        }
        // The writer runs before the operation element is placed in the body; a null writer leaves
        // the operation element empty.
        SoapBodyWriter soapBodyWriter = requestContext.prepareHandler;
        if (soapBodyWriter != null) {
            soapBodyWriter.writeBody(operation, document);
        }
        // Security was appended to the header earlier, so the Action element appended next follows
        // it inside the header.
        envelope.appendChild(header);
        header.appendChild(action);
        body.appendChild(operation);
        envelope.appendChild(body);
        document.appendChild(envelope);
        Transformer newTransformer = TransformerFactory.newInstance().newTransformer();
        StringWriter stringWriter = new StringWriter();
        newTransformer.transform(new DOMSource(document), new StreamResult(stringWriter));
        // The serialized envelope is left here for postSoapRequest to send.
        requestContext.request = stringWriter.toString();
    }

    /**
     * Builds an ISO-8601-like "YYYY-MM-DDTHH:MM:SSZ" string from counter fields plus elapsed time
     * since createdAt. The full elapsed time is added in UTC, carrying into every field.
     */
    public static String formatTimestamp(OnvifCamera.Counters counters) {
        // the whole elapsed time is added, with carries handled by the UTC calendar
        long elapsed = System.currentTimeMillis() - counters.createdAt;
        // clear() zeroes every field, including milliseconds, so only the values set below count.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // Calendar months are zero-based, hence month - 1. For example, a stored last day of a
        // month at 23:59:50 plus 15000 ms elapsed yields the next month's first day at 00:00:05.
        calendar.set(counters.year, counters.month - 1, counters.day, counters.hour, counters.minute, counters.second);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + elapsed);
        // Month is shifted back to 1-based; the result is always 20 characters long for four-digit
        // years.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", Integer.valueOf(calendar.get(Calendar.YEAR)), Integer.valueOf(calendar.get(Calendar.MONTH) + 1), Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(calendar.get(Calendar.MINUTE)), Integer.valueOf(calendar.get(Calendar.SECOND)));
    }

    public static String passwordDigest(String nonce, String created, String password) throws UnsupportedEncodingException {
        // The fixed 1000-byte buffer limits the combined input: 16 nonce bytes and a 20-byte
        // timestamp leave 964 bytes for the UTF-8 password before put throws
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1000);
        // The nonce is hashed as its decoded raw bytes, not as its Base64 text.
        buffer.put(Base64.decode(nonce, 2));
        buffer.put(created.getBytes("UTF-8"));
        buffer.put(password.getBytes("UTF-8"));
        // position() equals the number of bytes written; rewind() resets it to 0 so get copies
        // them from the start.
        byte[] bytes = new byte[buffer.position()];
        ((Buffer) buffer).rewind();
        buffer.get(bytes);
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            // SHA-1 gives 20 bytes, which encode to 28 Base64 characters without line breaks.
            return new String(Base64.encode(instance.digest(bytes), 2));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Uses the service URL registered for the operation's namespace in pendingProfiles, falling
     * back to device.hostAddress when none matches.
     */
    public static String resolveEndpoint(RequestContext requestContext) {
        String namespaceForOperation = namespaceForOperation(requestContext);
        // The lookup key is the exact namespace string from namespaceForOperation; for
        // GetStreamUri, a media-namespace entry supplies the URL, otherwise hostAddress is used.
        // Values must be ServiceAddress instances or the cast throws.
        return (requestContext.device.pendingProfiles.size() <= 0 || !requestContext.device.pendingProfiles.containsKey(namespaceForOperation)) ? requestContext.device.hostAddress : ((ServiceAddress) requestContext.device.pendingProfiles.get(namespaceForOperation)).url;
    }

    public static String namespaceForOperation(RequestContext requestContext) {
        // Matching is exact and case-sensitive; a null action throws NullPointerException.
        String action = requestContext.action;
        if (action.equals("GetSystemDateAndTime")) {
            return "http://www.onvif.org/ver10/device/wsdl";
        }
        if (action.equals("GetServices")) {
            return "http://www.onvif.org/ver10/device/wsdl";
        }
        if (action.equals("GetProfiles")) {
            return "http://www.onvif.org/ver10/media/wsdl";
        }
        if (action.equals("GetStreamUri")) {
            return "http://www.onvif.org/ver10/media/wsdl";
        }
        if (action.equals("GetVideoSources")) {
            return "http://www.onvif.org/ver10/media/wsdl";
        }
        if (action.equals("GetVideoSourceConfigurations")) {
            return "http://www.onvif.org/ver10/media/wsdl";
        }
        // Any other action, including unknown ones, uses the device namespace.
        return "http://www.onvif.org/ver10/device/wsdl";
    }

    public static void postSoapRequest(RequestContext requestContext) {
        try {
            // A fresh empty Response replaces any earlier one first, so a MalformedURLException
            // still leaves a non-null response.
            requestContext.response = new HttpUtil.Response();
            String resolveEndpoint = resolveEndpoint(requestContext);
            String body = requestContext.request;
            HashMap hashMap = new HashMap<>();
            // In this branch the connection goes to the host extracted from hostAddress and only
            // the path of the resolved endpoint is used; the Host header is wrapped in brackets as
            // an IPv6 literal.
            if (requestContext.device.useHostAddress) {
                String extractHost = OnvifCamera.extractHost(requestContext.device.hostAddress);
                hashMap.put("Host", "[" + extractHost + "]");
                hashMap.put("Accept", "*/*");
                hashMap.put("Connection", "close");
                hashMap.put("Content-Type", "application/soap+xml;charset=utf-8");
                // getBytes() uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                hashMap.put("Content-Length", Integer.toString(body.getBytes().length));
                new SimpleHttp();
                requestContext.response = SimpleHttp.postRequest(extractHost, new URL(resolveEndpoint).getPath(), hashMap, body);
                return;
            }
            // The Host header is the host part of the resolved endpoint URL, without its port.
            hashMap.put("Host", new URL(resolveEndpoint).getHost());
            hashMap.put("Accept", "*/*");
            hashMap.put("Connection", "close");
            hashMap.put("Content-Type", "application/soap+xml;charset=utf-8");
            hashMap.put("Content-Length", Integer.toString(body.getBytes().length));
            requestContext.response = HttpUtil.execute(resolveEndpoint, "POST", body, hashMap, null);
        } catch (MalformedURLException e) {
            e.toString();
        }
    }

    /**
     * The added element has no namespace of its own, so it is serialized inside the operation
     * element and read in that element's default namespace.
     */
    public static final class IncludeCapabilityWriter implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
            Node includeCapability = document.createElement("IncludeCapability");
            includeCapability.setTextContent("true");
            element.appendChild(includeCapability);
        }
    }

    /**
     * This writer and the other empty ones below leave the operation element with no children.
     */
    public static final class EmptyBodyWriterA implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }

    public static final class EmptyBodyWriterB implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }

    public static final class EmptyBodyWriterC implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }

    public static final class EmptyBodyWriterE implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }

    public static final class EmptyBodyWriterF implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }

    /**
     * Same empty body as the other empty writers.
     */
    public static final class EmptyBodyWriterG implements SoapBodyWriter {

        @Override
        public final void writeBody(Element element, Document document) {
        }
    }
}
