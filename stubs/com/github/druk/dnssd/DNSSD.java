// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSQuestion;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

/**
 * Browse, resolve and record queries over one JmDNS instance per DNSSD object, created on first use and
 * closed when no operation is left running. Listener callbacks arrive on JmDNS or worker threads.
 */
public abstract class DNSSD {
    /** kDNSServiceErr_Unknown */
    private static final int ERR_UNKNOWN = -65537;
    /** kDNSServiceErr_Timeout */
    private static final int ERR_TIMEOUT = -65568;
    private static final long RESOLVE_TIMEOUT_MS = 6000;
    private static final long QUERY_TIME_MS = 10000;
    private static final long POLL_MS = 200;

    /**
     * Address the JmDNS instance binds to, read whenever one is created (first call after idle). Null lets JmDNS choose;
     * the system property dnssd.bindAddress (a run on loopback: 127.0.0.1) gives the default.
     */
    public volatile InetAddress bindAddress = defaultBindAddress();

    private static InetAddress defaultBindAddress() {
        String address = System.getProperty("dnssd.bindAddress");
        try {
            return address == null ? null : InetAddress.getByName(address);
        } catch (IOException e) {
            return null;
        }
    }

    private JmDNSImpl jmdns;
    private int running;

    private synchronized JmDNSImpl acquire() throws DNSSDException {
        if (jmdns == null) {
            try {
                jmdns = (JmDNSImpl) JmDNS.create(bindAddress);
            } catch (IOException e) {
                throw new DNSSDException(ERR_UNKNOWN, "JmDNS could not start", e);
            }
        }
        running++;
        return jmdns;
    }

    private void release() {
        final JmDNS closing;
        synchronized (this) {
            if (--running > 0) return;
            closing = jmdns;
            jmdns = null;
        }
        Thread closer = new Thread(() -> {
            try {
                closing.close();
            } catch (IOException ignored) {
            }
        }, "dnssd-close");
        closer.setDaemon(true);
        closer.start();
    }

    private static String dotted(String s) {
        return s.endsWith(".") ? s : s + ".";
    }

    /** Browses regType ("_http._tcp") in the local domain until stop(). */
    public DNSSDService browse(String regType, final BrowseListener listener) throws DNSSDException {
        final JmDNSImpl dns = acquire();
        final String reg = dotted(regType);
        final String type = reg + "local.";
        class Browse implements DNSSDService, ServiceListener {
            /** the services reported found: JmDNS drops a service's added event when its resolved event comes first */
            private final Set<String> found = new HashSet<>();

            @Override
            public void serviceAdded(ServiceEvent event) {
                found(event);
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                synchronized (found) {
                    found.remove(event.getName());
                }
                listener.serviceLost(this, 0, 0, event.getName(), reg, "local.");
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                found(event);
            }

            private void found(ServiceEvent event) {
                synchronized (found) {
                    if (!found.add(event.getName())) return;
                }
                listener.serviceFound(this, 0, 0, event.getName(), reg, "local.");
            }

            private boolean stopped;

            @Override
            public synchronized void stop() {
                if (stopped) return;
                stopped = true;
                dns.removeServiceListener(type, this);
                release();
            }
        }
        Browse browse = new Browse();
        dns.addServiceListener(type, browse);
        return browse;
    }

    /** Resolves one service on a worker thread; answers once with its SRV and TXT records, or fails after RESOLVE_TIMEOUT_MS. */
    public DNSSDService resolve(int flags, final int ifIndex, final String serviceName, String regType, String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNSImpl dns = acquire();
        final String type = dotted(regType) + (domain == null || domain.isEmpty() ? "local." : dotted(domain));
        class Resolve implements DNSSDService, Runnable {
            volatile boolean stopped;

            @Override
            public void run() {
                try {
                    resolve();
                } finally {
                    release();
                }
            }

            private void resolve() {
                long deadline = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
                ServiceInfo info = dns.getServiceInfo(type, serviceName, RESOLVE_TIMEOUT_MS);
                // JmDNS counts an empty TXT as data: the answer waits for the TXT record the service announced
                DNSEntry text = null;
                try {
                    for (boolean asked = false; info != null && !stopped
                            && (text = dns.getCache().getDNSEntry(info.getQualifiedName(), DNSRecordType.TYPE_TXT, DNSRecordClass.CLASS_ANY)) == null
                            && System.currentTimeMillis() < deadline; asked = true) {
                        if (!asked) {
                            DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
                            out.addQuestion(DNSQuestion.newQuestion(info.getQualifiedName(), DNSRecordType.TYPE_TXT, DNSRecordClass.CLASS_IN, false));
                            dns.send(out);
                        }
                        Thread.sleep(POLL_MS);
                    }
                } catch (IOException | InterruptedException e) {
                    // text is still null: answered below as a timeout
                }
                if (stopped) return;
                if (text == null) {
                    listener.operationFailed(this, ERR_TIMEOUT);
                    return;
                }
                ServiceInfo record = ((DNSRecord) text).getServiceInfo(false);
                Map<String, String> txt = new HashMap<>();
                for (Enumeration<String> names = record.getPropertyNames(); names.hasMoreElements(); ) {
                    String name = names.nextElement();
                    txt.put(name, record.getPropertyString(name));
                }
                listener.serviceResolved(this, 0, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), txt);
            }

            @Override
            public void stop() {
                stopped = true;
            }
        }
        Resolve resolve = new Resolve();
        Thread worker = new Thread(resolve, "dnssd-resolve");
        worker.setDaemon(true);
        worker.start();
        return resolve;
    }

    /**
     * Asks for fullName's rrtype/rrclass record on a worker thread (again after 1 s and 3 s) and reports
     * each distinct address that reaches the JmDNS cache, until stop() or QUERY_TIME_MS.
     */
    public DNSSDService queryRecord(int flags, final int ifIndex, String fullName, int rrtype, int rrclass, final QueryListener listener) throws DNSSDException {
        final JmDNSImpl dns = acquire();
        final String name = dotted(fullName);
        final DNSRecordType type = DNSRecordType.typeForIndex(rrtype);
        final DNSRecordClass recordClass = DNSRecordClass.classForIndex(rrclass);
        class Query implements DNSSDService, Runnable {
            volatile boolean stopped;

            @Override
            public void run() {
                Set<InetAddress> answered = new HashSet<>();
                long start = System.currentTimeMillis();
                int sent = 0;
                try {
                    for (long now = start; !stopped && now - start < QUERY_TIME_MS; now = System.currentTimeMillis()) {
                        if (sent < 3 && now - start >= (sent == 0 ? 0 : sent == 1 ? 1000 : 3000)) {
                            DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
                            out.addQuestion(DNSQuestion.newQuestion(name, type, recordClass, false));
                            dns.send(out);
                            sent++;
                        }
                        for (DNSEntry entry : dns.getCache().getDNSEntryList(name, type, recordClass)) {
                            if (!(entry instanceof DNSRecord.Address) || entry.isExpired(now)) continue;
                            for (InetAddress address : ((DNSRecord) entry).getServiceInfo(false).getInetAddresses()) {
                                if (answered.add(address) && !stopped) {
                                    listener.queryAnswered(this, 0, ifIndex, entry.getName(), rrtype, rrclass, address, ((DNSRecord) entry).getTTL());
                                }
                            }
                        }
                        Thread.sleep(POLL_MS);
                    }
                } catch (IOException e) {
                    if (!stopped) listener.operationFailed(this, ERR_UNKNOWN);
                } catch (InterruptedException e) {
                    stopped = true;
                } finally {
                    release();
                }
            }

            @Override
            public void stop() {
                stopped = true;
            }
        }
        Query query = new Query();
        Thread worker = new Thread(query, "dnssd-query");
        worker.setDaemon(true);
        worker.start();
        return query;
    }
}
