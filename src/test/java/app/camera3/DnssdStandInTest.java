package app.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.ResolveListener;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;

/** The DNS-SD stand-in browses and resolves a service that JmDNS announces on 127.0.0.1. */
public class DnssdStandInTest {
    @Test
    public void browseAndResolveFindRegisteredService() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (JmDNS responder = JmDNS.create(loopback, "responder")) {
            responder.registerService(ServiceInfo.create("_http._tcp.local.", "TestCam", 8081, 0, 0,
                    Collections.singletonMap("model", "cam1")));
            final DNSSD dnssd = new DNSSDEmbedded();
            dnssd.bindAddress = loopback;
            final BlockingQueue<Object[]> resolved = new ArrayBlockingQueue<>(4);
            final ResolveListener resolveListener = new ResolveListener() {
                public void serviceResolved(DNSSDService s, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txt) {
                    resolved.add(new Object[]{port, txt.get("model")});
                }
                public void operationFailed(DNSSDService s, int errorCode) {}
            };
            DNSSDService browse = dnssd.browse("_http._tcp", new BrowseListener() {
                public void serviceFound(DNSSDService b, int flags, int ifIndex, String name, String regType, String domain) {
                    try {
                        if ("TestCam".equals(name)) dnssd.resolve(flags, ifIndex, name, regType, domain, resolveListener);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                public void serviceLost(DNSSDService b, int flags, int ifIndex, String name, String regType, String domain) {}
                public void operationFailed(DNSSDService s, int errorCode) {}
            });
            Object[] answer = resolved.poll(20, TimeUnit.SECONDS);
            browse.stop();
            assertTrue("service not resolved", answer != null);
            assertEquals(8081, answer[0]);
            assertEquals("cam1", answer[1]);
        }
    }
}
