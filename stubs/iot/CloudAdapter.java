// Stand-in for a cloud adapter on a subscriber's network: a client of its thing's shadow on the
// in-process shadow service. It answers the actions the app reports in the shadow
// (state.reported.actions.<name>: true) by clearing them to null, as the adapter does once it has
// handled one: hello and uninstall at once, discover with a scan of its network put in its bucket
// (reported.discoveryData, bucket; a camera of another brand than Hikvision found by its brand's scan, named as
// its source); a device's authenticate with the credentials the app sends (the password AES-encrypted, ECB,
// zero-padded, base64, with the secret key the link gave), which it holds from then on when the camera takes them;
// a device's install with the channels the app selected, which it reports active. On its LAN it announces itself
// over DNS-SD (announce).
package iot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class CloudAdapter implements ShadowService.Client {
    private final ShadowService service;
    private final String thing;
    /** the cameras on its network: shadow id -> {info: {deviceType, manufacturer, model, serial}, channels} */
    private final JsonObject cameras = new JsonObject();
    /** each camera's own login, and the login the adapter holds for it: shadow id -> {username, password} */
    private final Map<String, String[]> logins = new ConcurrentHashMap<>();
    private final Map<String, String[]> held = new ConcurrentHashMap<>();
    /** the key the app encrypts camera passwords with, which the link issued */
    private volatile String secretKey;
    /** the bucket (host and path) its network scans are uploaded to, and the scans made: discovery data name -> scan */
    public volatile String bucket;
    public final Map<String, JsonObject> scans = new ConcurrentHashMap<>();

    /** Connects the adapter to its thing's shadow with credentials of its own. */
    public CloudAdapter(ShadowService service, String thing) {
        this.service = service;
        this.thing = thing;
        service.allow(thing, "adapter-" + thing, thing, thing);
        service.connect("adapter-" + thing, thing, thing, this);
    }

    /** The adapter is linked: the app encrypts camera passwords with this key. */
    public void linked(String secretKey) {
        this.secretKey = secretKey;
    }

    /** A camera on the adapter's network, which discovery reports, and its admin login. */
    public void addCamera(String id, String manufacturer, String model, String serial, String username, String password) {
        logins.put(id, new String[] {username, password});
        JsonObject info = new JsonObject();
        info.addProperty("deviceType", "IPC");
        info.addProperty("manufacturer", manufacturer);
        info.addProperty("model", model);
        info.addProperty("serial", serial);
        JsonObject camera = new JsonObject();
        camera.add("info", info);
        // an IP camera streams on one channel, not installed yet
        JsonObject channel = new JsonObject();
        channel.addProperty("id", "1");
        channel.addProperty("selected", false);
        channel.addProperty("active", false);
        JsonObject channels = new JsonObject();
        channels.add("1", channel);
        camera.add("channels", channels);
        cameras.add(id, camera);
    }

    /**
     * Announces an adapter with this cloud ID over DNS-SD on 127.0.0.1, as the adapter does on its LAN: _pelvilor._tcp,
     * its TXT record giving a salt and the hex SHA-256 of the salt followed by the cloud ID (not the ID itself).
     */
    public static JmDNS announce(String cloudId) throws IOException, NoSuchAlgorithmException {
        String salt = UUID.randomUUID().toString().replace("-", "");
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + cloudId).getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        Map<String, String> txt = new HashMap<>();
        txt.put("cloud_id_salt", salt);
        txt.put("cloud_id_sha256", hash.toString());
        JmDNS dnssd = JmDNS.create(InetAddress.getLoopbackAddress(), "adapter-" + salt.substring(0, 8));
        dnssd.registerService(ServiceInfo.create("_pelvilor._tcp.local.", "Cloud Adapter " + salt.substring(0, 8), 80, 0, 0, txt));
        return dnssd;
    }

    @Override
    public void deliver(String topic, byte[] payload) {
        if (!topic.equals("$aws/things/" + thing + "/shadow/update/accepted")) {
            return;
        }
        JsonObject reported = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("state").getAsJsonObject("reported");
        if (reported == null) {
            return;
        }
        final JsonObject answer = new JsonObject();
        JsonObject done = done(reported.getAsJsonObject("actions"));
        if (done.size() > 0) {
            answer.add("actions", done);
        }
        JsonObject devices = new JsonObject();
        if (done.has("discover")) {
            // scans its network: the scan goes to its bucket, named in the shadow
            JsonObject scan = new JsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> camera : cameras.entrySet()) {
                JsonObject service = new JsonObject();
                service.addProperty("name", camera.getValue().getAsJsonObject().getAsJsonObject("info").get("model").getAsString());
                service.addProperty("hostname", camera.getKey());
                service.addProperty("online", true);
                service.addProperty("port", 80);
                // a Hikvision camera is found by its generic scan; another brand's by that brand's own scan, named as its source
                String maker = camera.getValue().getAsJsonObject().getAsJsonObject("info").get("manufacturer").getAsString();
                if (!"hikvision".equals(maker)) {
                    service.addProperty("source", maker);
                }
                JsonObject component = new JsonObject();
                component.add("info", camera.getValue().getAsJsonObject().get("info"));
                component.add("service", service);
                scan.add(camera.getKey(), component);
            }
            String name = "discovery-" + (scans.size() + 1) + ".json";
            scans.put(name, scan);
            answer.addProperty("discoveryData", name);
            answer.addProperty("bucket", bucket);
        }
        JsonObject reportedDevices = reported.getAsJsonObject("devices");
        for (String id : reportedDevices == null ? java.util.Set.<String>of() : reportedDevices.keySet()) {
            // a camera the app switched off is reported null
            JsonObject device = reportedDevices.get(id).isJsonObject() ? reportedDevices.getAsJsonObject(id) : new JsonObject();
            JsonObject deviceDone = done(device.getAsJsonObject("actions"));
            if (deviceDone.size() == 0 || !cameras.has(id)) {
                continue;
            }
            JsonObject answered = new JsonObject();
            answered.add("actions", deviceDone);
            if (deviceDone.has("authenticate") && (device.has("credentials") || held.containsKey(id))) {
                // tests the credentials the app sent, or else the login it holds; the camera's info goes with the result
                JsonObject credentials = device.getAsJsonObject("credentials");
                String[] login = credentials == null ? held.get(id)
                        : new String[] {credentials.get("username").getAsString(), decrypt(credentials.get("password").getAsString())};
                answered.add("authentication", authentication(id, login));
                answered.add("info", cameras.getAsJsonObject(id).get("info"));
                answered.add("channels", cameras.getAsJsonObject(id).get("channels"));
                if (answered.getAsJsonObject("authentication").get("authenticated").getAsBoolean()) {
                    held.put(id, login);
                }
            }
            if (deviceDone.has("install") && device.has("channels")) {
                // streams each selected channel to the account's camera it was registered as
                JsonObject channels = new JsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> channel : device.getAsJsonObject("channels").entrySet()) {
                    JsonObject installed = channel.getValue().getAsJsonObject().deepCopy();
                    installed.addProperty("id", channel.getKey());
                    installed.addProperty("active", installed.has("selected") && installed.get("selected").getAsBoolean());
                    channels.add(channel.getKey(), installed);
                }
                answered.add("channels", channels);
                answered.add("info", cameras.getAsJsonObject(id).get("info"));
                if (held.containsKey(id)) {
                    answered.add("authentication", authentication(id, held.get(id)));
                }
            }
            devices.add(id, answered);
        }
        if (devices.size() > 0) {
            answer.add("devices", devices);
        }
        if (answer.size() == 0) {
            return;
        }
        JsonObject state = new JsonObject();
        state.add("reported", answer);
        final JsonObject update = new JsonObject();
        update.add("state", state);
        // the adapter answers from its own network, after the app's update is through
        new Thread(() -> service.publish(thing, "$aws/things/" + thing + "/shadow/update", update.toString())).start();
    }

    /** The actions not yet handled, each cleared to null. */
    private static JsonObject done(JsonObject actions) {
        JsonObject done = new JsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> action : actions == null ? java.util.Set.<Map.Entry<String, com.google.gson.JsonElement>>of() : actions.entrySet()) {
            if (!action.getValue().isJsonNull()) {
                done.add(action.getKey(), com.google.gson.JsonNull.INSTANCE);
            }
        }
        return done;
    }

    /** The camera's answer to this login. */
    private JsonObject authentication(String id, String[] login) {
        String[] own = logins.get(id);
        JsonObject authentication = new JsonObject();
        authentication.addProperty("tested", true);
        authentication.addProperty("authenticated", own[0].equals(login[0]) && own[1].equals(login[1]));
        authentication.addProperty("needsActivation", false);
        authentication.addProperty("timeTested", System.currentTimeMillis() / 1000);
        return authentication;
    }

    /** A password the app encrypted with the link's secret key (AES/ECB, zero-padded blocks, base64). */
    private String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
            int length = plain.length;
            while (length > 0 && plain[length - 1] == 0) {
                length--;
            }
            return new String(plain, 0, length, StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }
}
