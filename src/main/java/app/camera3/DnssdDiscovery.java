/*
 * Discovers cameras on the local network with DNS-SD and feeds the results into a
 * DeviceSyncManager created on each start. start acquires a multicast lock, reports Wi-Fi
 * readiness and begins a browse whose listeners resolve services and query their addresses. stop
 * ends the browse, pauses the tracker and releases the lock. The running flag guards both, so
 * repeated calls do nothing, and getDevices works only between start and stop.
 */
package app.camera3;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;
import java.util.Map;

public final class DnssdDiscovery extends DiscoveryBase {
    public static final int logLevel;

    static {
        logLevel = 0;
    }

    public final DNSSD dnssd;

    public WifiManager.MulticastLock multicastLock;

    /**
     * Volatile, so writes made in start and stop are visible to other threads that read the flag.
     */
    public volatile boolean running = false;
    public String serviceType = "_http._tcp";

    public DNSSDService browseService;

    /**
     * 1 by default and 2 after enableSecondaryMode. It is copied into the tracker's syncMode at
     * start, so enableSecondaryMode must be called before start to affect a scan.
     */
    public int mode = 1;

    public DeviceSyncManager deviceTracker;

    public DnssdDiscovery(Activity activity, DeviceViewContract context) {
        super(context);
        String release = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Android release 4.4.2 from one manufacturer uses DNSSDEmbedded. Every other device uses
        // DNSSDBindable with the activity.
        dnssd = release.contains("4.4.2") && manufacturer.contains("samsung") ?
                new DNSSDEmbedded() :
                new DNSSDBindable(activity);
    }

    public DnssdDiscovery(FragmentActivity activity, DeviceViewContract context) {
        this((Activity) activity, context);
        // This constructor browses a different service type from the plain Activity constructor.
        serviceType = "_pelvilor._tcp";
    }

    @Override
    public final void enableSecondaryMode() {
        mode = 2;
    }

    @Override
    public final ArrayList<CameraDevice> getDevices() {
        // Throws before start and after stop, because stop clears running.
        if (!running || deviceTracker == null) {
            throw new IllegalStateException("Discovery has not started yet.");
        }
        ArrayList<CameraDevice> devices = new ArrayList<>();
        // Copies the pending devices under the tracker's lock, so the caller gets a snapshot that
        // later additions do not change.
        synchronized (deviceTracker.lock) {
            devices.addAll(deviceTracker.pending);
        }
        return devices;
    }

    @Override
    public final void start() {
        if (!running) {
            running = true;
            context.onRescan();
            // A fresh tracker on each start drops the devices of the previous scan.
            deviceTracker = new DeviceSyncManager(context);
            deviceTracker.syncMode = mode;
            WifiManager wifiManager = (WifiManager) PelvilorApplication.appContext.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("multicastLock");
            // With reference counting on, this acquire needs the matching release in stop.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
            context.onWifiReady(wifiManager);
            try {
                // The browse is created only when none exists. stop clears it, so the next start
                // opens a new one.
                if (browseService == null)
                    browseService = dnssd.browse(serviceType, new DnssdBrowseListener(this));
            } catch (DNSSDException e) {
                context.onMessage("DNSSD Error code: " + e.getErrorCode());
                e.toString();
            }
        }
    }

    /**
     * Builds one device from the resolved service and its TXT record, then queries A and AAAA
     * records with a shared listener. Each answer adds an address and passes this same device to
     * the tracker, so addDevice is called once per answer.
     */
    public static void resolveService(DnssdDiscovery owner, int ifIndex, String serviceName, String hostName, int port, Map<String, String> txtRecord) throws DNSSDException {
        CameraDevice cameraDevice = new CameraDevice();
        final DnssdQueryListener queryListener = new DnssdQueryListener(owner, hostName, cameraDevice);
        cameraDevice.modelName = serviceName;
        cameraDevice.hostAddress = hostName;
        cameraDevice.port = port;
        cameraDevice.tested = false;
        cameraDevice.streaming = true;
        cameraDevice.cache.putAll(txtRecord);
        // record type 1 (A), class 1 (IN)
        owner.dnssd.queryRecord(0, ifIndex, hostName, 1, 1, queryListener);
        // record type 28 (AAAA), class 1 (IN)
        owner.dnssd.queryRecord(0, ifIndex, hostName, 28, 1, queryListener);
    }

    @Override
    public final void stop() {
        if (running) {
            context.onDiscoveryStopped();
            if (browseService != null) {
                browseService.stop();
                browseService = null;
            }
            // The tracker is paused, not discarded. Its contents stay until the next start
            // replaces it, while getDevices is already blocked by running being false.
            deviceTracker.paused = true;
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
            running = false;
        }
    }
}
