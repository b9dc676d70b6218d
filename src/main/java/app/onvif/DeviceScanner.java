/*
 * Discovers ONVIF devices from every local address of each active, non-loopback interface and
 * feeds each match into a DeviceSyncManager. scan builds one shared probe config and creates an
 * AddressProbe per local address. It hands the probes, a latch and a shared candidate set to a
 * ScanCompletion task. Each probe match starts a ProbeResponseParser thread that builds a camera
 * and gives it to runner. runner's callbacks come back through the proxy before reaching the view
 * context.
 */
package app.onvif;

import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera3.CameraDevice;
import app.camera3.DeviceSyncManager;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryBase;

import app.probe.AddressProbe;
import app.probe.ProbeRequest;
import app.probe.ScanCallback;
import app.probe.ScanCompletion;
import app.probe.ScanSettingsBuilder;

public final class DeviceScanner extends DiscoveryBase {

    public final String tag = DeviceScanner.class.getSimpleName();

    /**
     * Host addresses already reported through onDeviceUpdated. An address is forwarded to the view
     * only the first time it is seen.
     */
    public final HashSet seenAddresses = new HashSet<>();

    public final DeviceSyncManager runner;
    /**
     * Guards start so that a second call does not run another scan while the flag is set. stop
     * only clears it and notifies the view.
     */
    public volatile boolean running;

    public DeviceScanner(DeviceViewContract callback) {

        super(callback);

        DeviceViewContract proxy = new DeviceViewContract() {
            @Override
            public final void onDeviceAdded(CameraDevice device) {
                // The flags and the image URI are set on the clone, and that clone is what the
                // view receives.
                OnvifCamera camera = (OnvifCamera) device.clone();
                camera.enabled = true;
                camera.upgraded = true;
                camera.imageUri = "https://botw-pd.s3.amazonaws.com/styles/logo-thumbnail/s3/112012/onvif-converted.png?itok=yqR6_a6G";
                context.onDeviceAdded(camera);
            }

            @Override
            public final void onDeviceUpdated(CameraDevice device) {
                if (!seenAddresses.contains(device.hostAddress)) {
                    seenAddresses.add(device.hostAddress);
                    context.onDeviceUpdated(device);
                }
            }

            @Override
            public final void onDeviceRemoved(CameraDevice device) {
                context.onDeviceRemoved(device);
            }

            @Override
            public final void onWifiReady(WifiManager wifiManager) {
                context.onWifiReady(wifiManager);
            }

            @Override
            public final void onMessage(String message) {
                context.onMessage(message);
            }

            @Override
            public final void onDiscoveryStopped() {
                context.onDiscoveryStopped();
            }

            @Override
            public final void onServiceFound() {
                context.onServiceFound();
            }

            @Override
            public final void onCancel() {
                context.onCancel();
            }

            @Override
            public final void onRescan() {
                context.onRescan();
            }
        };

        runner = new DeviceSyncManager(proxy);
        runner.syncMode = 2;
    }

    @Override
    public final ArrayList<CameraDevice> getDevices() {
        return null;
    }

    @Override
    public final void enableSecondaryMode() {}

    @Override
    public final void start() {
        if (!running) {
            running = true;
            scan();
        }
    }

    @Override
    public final void stop() {
        if (running) {
            running = false;
            context.onServiceFound();
        }
    }

    public final void scan() {

        final ScanSettingsBuilder builder = new ScanSettingsBuilder();

        final class ScanListener implements ScanCallback {

            @Override
            public void onRescan() {
                context.onRescan();
            }

            @Override
            public void onProbeMatch(ProbeRequest response) {
                // Each match is parsed on its own thread, because building the camera sends
                // blocking requests to every advertised address.
                new ProbeResponseParser(DeviceScanner.this, response).start();
            }
        }

        ScanCallback callback = new ScanListener();

        // These values, and the listener, reach every AddressProbe and the ScanCompletion through
        // the one config object they all share.
        builder.config.timeout = 5000;
        builder.config.retries = 1;
        builder.config.callback = callback;

        ArrayList<InetAddress> addresses = new ArrayList<>();

        try {
            for (final Enumeration<NetworkInterface> interfaces
                 = NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements(); ) {

                final NetworkInterface current = interfaces.nextElement();

                // Every address of an interface that is up and not loopback is collected, IPv4 and
                // IPv6 alike, so a dual-stack interface yields one probe per address.
                if (!current.isLoopback() && current.isUp()) {
                    for (InterfaceAddress
                         address : current.getInterfaceAddresses()) {
                        addresses.add(address.getAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // If enumeration fails, the addresses gathered so far are still probed; with none
            // gathered, the latch starts at zero.
            e.printStackTrace();
        }

        final ScanCallback listener = builder.config.callback;

        final ExecutorService executorService = Executors.newCachedThreadPool();
        final ExecutorService activityManager = Executors.newSingleThreadExecutor();

        final ConcurrentSkipListSet candidates = new ConcurrentSkipListSet<>();

        // one count per address probe
        final CountDownLatch probeLatch = new CountDownLatch(addresses.size());

        // setup probe activities
        final ArrayList<AddressProbe> activities = new ArrayList<>();

        // All probes get the same config, candidate set and latch, and ScanCompletion receives
        // those same objects.
        for (final InetAddress addr : addresses) {

            final AddressProbe activity
                    = new AddressProbe(builder.config,
                                       addr, candidates, probeLatch);

            activities.add(activity);
        }

        // notify the view, if a listener is wired
        if (listener != null) {
            // listener is the ScanListener stored above, so the view is told that a rescan began
            // before any probe is submitted.
            context.onRescan();
        }

        // run all probes
        activityManager.submit(new ScanCompletion(builder.config,
                                                  activities, executorService,
                                                  probeLatch, candidates));

        // shutdown lets the submitted ScanCompletion run to its end and then releases the
        // executor. A new pair of executors is made for every scan.
        activityManager.shutdown();
    }
}
