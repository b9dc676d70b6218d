package app.probe;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;

/**
 * Sends the WS-Discovery probe for network video transmitters from one local address to the
 * multicast group (239.255.255.250 or FF02::C, port 3702) and collects the replies into the
 * shared set. Each round sends one probe and listens for config.timeout ms; config.retries rounds
 * follow the first. The latch is counted down when the probe has ended, whatever happened.
 */
public final class AddressProbe implements Runnable {
    public static final int WS_DISCOVERY_PORT = 3702;
    public static final String IPV4_GROUP = "239.255.255.250";
    public static final String IPV6_GROUP = "FF02::C";
    public static final String PROBE_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
            + "<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
            + "<a:MessageID>urn:uuid:%s</a:MessageID>"
            + "<a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>"
            + "<a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To></s:Header>"
            + "<s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></s:Body></s:Envelope>";

    public final ScanSettingsBuilder.Config config;
    public final InetAddress address;
    public final ConcurrentSkipListSet candidates;
    public final CountDownLatch latch;

    public AddressProbe(ScanSettingsBuilder.Config config, InetAddress address, ConcurrentSkipListSet candidates, CountDownLatch latch) {
        this.config = config;
        this.address = address;
        this.candidates = candidates;
        this.latch = latch;
    }

    @Override
    public final void run() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(new InetSocketAddress(this.address, 0));
            socket.setSoTimeout(this.config.timeout);
            InetAddress group = InetAddress.getByName(this.address instanceof Inet4Address ? IPV4_GROUP : IPV6_GROUP);
            byte[] buffer = new byte[65535];
            for (int round = 0; round <= this.config.retries; round++) {
                byte[] probe = String.format(PROBE_TEMPLATE, UUID.randomUUID().toString()).getBytes("UTF-8");
                socket.send(new DatagramPacket(probe, probe.length, group, WS_DISCOVERY_PORT));
                long end = System.currentTimeMillis() + this.config.timeout;
                while (System.currentTimeMillis() < end) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String text = new String(reply.getData(), reply.getOffset(), reply.getLength(), "UTF-8");
                    if (text.contains("ProbeMatch")) {
                        this.candidates.add(stripPrefixes(text));
                    }
                }
            }
        } catch (IOException e) {
            e.toString();
        } finally {
            if (socket != null) {
                socket.close();
            }
            this.latch.countDown();
        }
    }

    /**
     * Removes the namespace prefixes from element names ("&lt;d:XAddrs&gt;" becomes "&lt;XAddrs&gt;"),
     * so the reply can be read with plain paths such as /Envelope/Body/ProbeMatches.
     */
    public static String stripPrefixes(String xml) {
        return xml.replaceAll("<(/?)[A-Za-z_][\\w.-]*:", "<$1");
    }
}
