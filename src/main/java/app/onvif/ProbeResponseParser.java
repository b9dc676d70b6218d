/*
 * Turns one WS-Discovery probe match into a camera on its own thread. run reads the XAddrs of the
 * first ProbeMatch and lets DeviceFactory keep the addresses that answer. It then reads the Scopes
 * of the same payload for the device name and hardware model. A camera with at least one answering
 * address is tagged XVR and handed to the owner's DeviceSyncManager; otherwise nothing further
 * happens.
 */
package app.onvif;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.probe.ProbeRequest;
import app.sorting.SortComparator;

import app.codec.StringCodec;
import app.errors.DecodeException;

public final class ProbeResponseParser extends Thread {

    public final DeviceScanner owner;
    public final ProbeRequest request;

    public ProbeResponseParser(DeviceScanner device, ProbeRequest arg) {
        owner = device;
        request = arg;
    }

    @Override
    public final void run() {

        String[] xAddrs = null;

        try {
            byte[] bytes = request.payload.getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuseDoctype is applied and entity expansion is turned off before parsing, and the
            // second parse below is set up the same way.
            OnvifResponseParser.refuseDoctype(factory);
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder()
                                       .parse(stream);

            XPath exp = XPathFactory.newInstance().newXPath();

            NodeList nodeList = (NodeList) exp
                    .compile("/Envelope/Body/ProbeMatches/ProbeMatch/XAddrs")
                    .evaluate(document, XPathConstants.NODESET);

            // Only the first ProbeMatch is used. If it has no XAddrs, xAddrs stays null and no
            // camera is built.
            Node node = nodeList.item(0);

            if (node != null) {
                // XAddrs is a space-separated list. Sorting it with SortComparator sets the order
                // in which DeviceFactory tries the addresses, and so which one becomes hostAddress
                // when none is remembered.
                String[] tmp = node.getTextContent().split(" ");
                Arrays.sort(tmp, new SortComparator(4));
                xAddrs = tmp;
            }
        }
        catch (ParserConfigurationException oops) {
            // Parse errors are swallowed and leave xAddrs null, which makes buildDevice return
            // null.
            oops.toString();
        }
        catch (UnsupportedEncodingException oops) {
            oops.toString();
        }
        catch (SAXException oops) {
            oops.toString();
        }
        catch (IOException oops) {
            oops.toString();
        }
        catch (XPathExpressionException oops) {
            oops.toString();
        }

        // buildDevice sends a request to every address, so this thread waits on each of them in
        // turn.
        final OnvifCamera device = DeviceFactory.buildDevice(xAddrs);

        if (device != null) {
            String scopes = null;
            try {
                // The payload is parsed a second time, for Scopes, and only once a camera exists.
                byte[] bytes = request.payload.getBytes("UTF-8");
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                OnvifResponseParser.refuseDoctype(factory);
                factory.setExpandEntityReferences(false);
                Document document = factory.newDocumentBuilder()
                                           .parse(stream);

                XPath exp = XPathFactory.newInstance().newXPath();

                NodeList nodeList = (NodeList) exp
                        .compile("/Envelope/Body/ProbeMatches/ProbeMatch/Scopes")
                        .evaluate(document, XPathConstants.NODESET);

                Node node = nodeList.item(0);

                if (node != null) {
                    scopes = node.getTextContent();
                }
            }
            catch (ParserConfigurationException oops) {
                oops.toString();
            }
            catch (UnsupportedEncodingException oops) {
                oops.toString();
            }
            catch (SAXException oops) {
                oops.toString();
            }
            catch (IOException oops) {
                oops.toString();
            }
            catch (XPathExpressionException oops) {
                oops.toString();
            }

            if (scopes != null) {

                // Scopes are space-separated, and a later scope of the same kind overwrites an
                // earlier one.
                for (final String scope : scopes.split(" ")) {
                    if (scope.contains("onvif://www.onvif.org/name/")) {

                        try {
                            // The text after the name prefix is passed through StringCodec.decode;
                            // if decoding fails, the raw text is kept.
                            device.displayName
                                    = StringCodec.decode(
                                    scope.replace("onvif://www.onvif.org/name/", ""));
                        }
                        catch (UnsupportedEncodingException | DecodeException oops) {
                            device.displayName
                                    = scope.replace("onvif://www.onvif.org/name/", "");
                        }
                        // An empty name gives the model name Device; otherwise the model name
                        // copies the display name.
                        device.modelName
                                = device.displayName.isEmpty() ? "Device"
                                : device.displayName;
                    }
                    else if (scope.contains("onvif://www.onvif.org/hardware/")) {

                        try {
                            // The hardware scope fills model2, which OnvifCamera reports as the
                            // model in its install JSON and its failure dialog.
                            device.model2
                                    = StringCodec.decode(
                                            scope.replace("onvif://www.onvif.org/hardware/", ""));
                        }
                        catch (DecodeException | UnsupportedEncodingException oops) {
                            device.model2
                                    = scope.replace(
                                            "onvif://www.onvif.org/hardware/", "");
                        }
                    }
                }
            }
        }

        if (device != null) {
            // Every discovered camera is typed XVR before it reaches the sync manager, whose
            // callbacks then pass through the DeviceScanner proxy.
            device.deviceType = "XVR";
            owner.runner.addDevice(device);
        }
    }
}
