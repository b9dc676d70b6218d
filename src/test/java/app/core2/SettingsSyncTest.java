package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    private HttpServer server;
    private JSONObject sent;

    @Before
    public void setUp() throws Exception {
        PelvilorApplication.appContext = RuntimeEnvironment.getApplication();
        String serverTime = Long.toString(System.currentTimeMillis() / 1000 - 120);
        String settings = new JSONObject().put("timestamp", serverTime).put("timestampDevice", serverTime)
                .put("MotionLevel", 7).put("RecordOnMotion", true).toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = "{\"result\":" + settings + "}";
            if (exchange.getRequestURI().getPath().equals("/add")) {
                try (InputStream in = exchange.getRequestBody()) {
                    sent = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                answer = "{\"result\":{}}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private SettingsSync sync() {
        CameraDevice camera = new CameraDevice();
        camera.deviceId = "acct1.node1";
        camera.group = "node1";
        camera.host = "http://127.0.0.1:" + server.getAddress().getPort();
        return new SettingsSync(camera);
    }

    private JSONObject sentSettings() throws Exception {
        assertNotNull(sent);
        return sent.getJSONObject("data").getJSONArray("metadata").getJSONObject(0).getJSONObject("settings_data");
    }

    @Test
    public void aLocalChangeIsMergedIntoNewerServerSettingsAndSent() throws Exception {
        SettingsSync sync = sync();

        sync.new SendSettingsTask(new JSONObject().put("MotionLevel", 3)).doInBackground();

        JSONObject settings = sentSettings();
        assertEquals(3, settings.getInt("MotionLevel"));
        assertEquals(true, settings.getBoolean("RecordOnMotion"));
        assertEquals(3, sync.prefs.getInt("MotionLevel", 0));
    }

    @Test
    public void aNamedSettingSentFromTheScreenKeepsNewerServerSettings() throws Exception {
        SettingsSync sync = sync();
        sync.prefs.edit().putBoolean("RecordOnMotion", false).putInt("MotionLevel", 3).commit();

        sync.sendSettings(new String[] {"MotionLevel"});
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(100);
        }

        JSONObject settings = sentSettings();
        assertEquals(3, settings.getInt("MotionLevel"));
        assertEquals(true, settings.getBoolean("RecordOnMotion"));
    }

    @Test
    public void aSettingTheServerDoesNotHoldYetIsSent() throws Exception {
        SettingsSync sync = sync();
        // the screen holds the settings it fetched, and the change it made since
        sync.prefs.edit().putString("timestampDevice", "0").putBoolean("AlertSound", false).commit();
        sync.saveTimestamp(System.currentTimeMillis() / 1000.0);

        sync.new SendSettingsTask(new JSONObject().put("AlertSound", false)).doInBackground();

        assertEquals(false, sentSettings().getBoolean("AlertSound"));
    }
}
