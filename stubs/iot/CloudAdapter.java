// Stand-in for a cloud adapter on a subscriber's network: a client of its thing's shadow on the
// in-process shadow service. It answers the actions the app reports in the shadow
// (state.reported.actions.<name>: true) by clearing them to null, as the adapter does once it has
// handled one: hello at once, discover with the cameras on its network (reported.devices), each tested with the
// credentials it holds for them. On its LAN it announces itself over DNS-SD (announce).
package iot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class CloudAdapter implements ShadowService.Client {
    private final ShadowService service;
    private final String thing;
    /** the cameras on its network: shadow id -> {info: {deviceType, manufacturer, model, serial}} */
    private final JsonObject cameras = new JsonObject();

    /** Connects the adapter to its thing's shadow with credentials of its own. */
    public CloudAdapter(ShadowService service, String thing) {
        this.service = service;
        this.thing = thing;
        service.allow(thing, "adapter-" + thing, thing, thing);
        service.connect("adapter-" + thing, thing, thing, this);
    }

    /** A camera on the adapter's network, which discovery reports. */
    public void addCamera(String id, String manufacturer, String model, String serial) {
        JsonObject info = new JsonObject();
        info.addProperty("deviceType", "IPC");
        info.addProperty("manufacturer", manufacturer);
        info.addProperty("model", model);
        info.addProperty("serial", serial);
        JsonObject camera = new JsonObject();
        camera.add("info", info);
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
        JsonObject actions = reported == null ? null : reported.getAsJsonObject("actions");
        if (actions == null) {
            return;
        }
        final JsonObject answer = new JsonObject();
        JsonObject done = new JsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> action : actions.entrySet()) {
            if (!action.getValue().isJsonNull()) {
                done.add(action.getKey(), com.google.gson.JsonNull.INSTANCE);
            }
        }
        if (done.size() == 0) {
            return;
        }
        answer.add("actions", done);
        if (done.has("discover")) {
            // each camera found, and tested with the credentials the adapter holds for it
            JsonObject found = cameras.deepCopy();
            for (Map.Entry<String, com.google.gson.JsonElement> camera : found.entrySet()) {
                JsonObject authentication = new JsonObject();
                authentication.addProperty("tested", true);
                authentication.addProperty("authenticated", true);
                authentication.addProperty("needsActivation", false);
                authentication.addProperty("timeTested", System.currentTimeMillis() / 1000);
                camera.getValue().getAsJsonObject().add("authentication", authentication);
            }
            answer.add("devices", found);
        }
        JsonObject state = new JsonObject();
        state.add("reported", answer);
        final JsonObject update = new JsonObject();
        update.add("state", state);
        // the adapter answers from its own network, after the app's update is through
        new Thread(() -> service.publish(thing, "$aws/things/" + thing + "/shadow/update", update.toString())).start();
    }
}
