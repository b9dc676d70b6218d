package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.sun.net.httpserver.HttpServer;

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
public class AccountManagerTest {
    private HttpServer server;
    private AccountManager session;

    @Before
    public void setUp() throws Exception {
        PelvilorApplication.appContext = RuntimeEnvironment.getApplication();
        session = AccountManager.instance;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            JSONObject answer = new JSONObject();
            try {
                if (exchange.getRequestURI().getPath().equals("/login") && query.contains("password=secret")) {
                    long now = System.currentTimeMillis() / 1000;
                    String head = Base64.encodeToString(("user:" + now + ":3600").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    answer.put("result", new JSONObject().put("authToken", head + "*sig").put("uid", "acct1")
                            .put("paymentServer", "").put("time", now).put("accountInfo", new JSONObject()));
                } else if (exchange.getRequestURI().getPath().equals("/login")) {
                    answer.put("err", "wrong password");
                } else {
                    answer.put("result", new JSONObject());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        session.prefsEditor.putString("authenticator", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        session.loginType = 1;
        session.email = "user@example.com";
        session.authToken = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginStoresATokenThatIsValid() {
        session.password = "secret";
        assertTrue(session.login());
        assertTrue(session.isTokenValid());
    }

    @Test
    public void wrongPasswordFailsAndLeavesNoToken() {
        session.password = "guess";
        assertFalse(session.login());
        assertFalse(session.isTokenValid());
    }

    @Test
    public void hiddenAndDisabledCamerasAreLeftOutOfTheVisibleList() {
        session.cameras.clear();
        session.hiddenCameraIds.clear();
        String[] groups = {"node1", "node2", "node3"};
        for (String group : groups) {
            CameraDevice camera = new CameraDevice();
            camera.group = group;
            camera.enabled = !group.equals("node3");
            session.cameras.add(camera);
        }
        session.hiddenCameraIds.add("node2");
        session.refreshVisibleCameras();
        assertEquals(1, session.visibleCameras.size());
        assertEquals("node1", session.visibleCameras.get(0).group);
    }
}
