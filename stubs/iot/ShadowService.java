// Stand-in for the AWS IoT device shadow service the cloud adapters report to, in process: it serves
// one endpoint name, admits a client only with session credentials issued for a thing, keeps each
// thing's shadow document ({state: {desired, reported}, version}) and answers the shadow topics
// ($aws/things/<thing>/shadow/get and /update, on .../accepted and .../documents). The
// AWSIotMqttManager stand-in reaches it when its endpoint is this one's.
package iot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShadowService {
    /** A connected client: gets the messages of the things it may reach. */
    public interface Client {
        void deliver(String topic, byte[] payload);
    }

    private static final Map<String, ShadowService> BY_ENDPOINT = new ConcurrentHashMap<>();

    public final String endpoint;
    /** access key id -> {secret key, session token, thing name} */
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    /** thing name -> its shadow document */
    private final Map<String, JsonObject> documents = new ConcurrentHashMap<>();
    /** thing name -> the clients connected for it */
    private final Map<String, List<Client>> clients = new ConcurrentHashMap<>();

    private ShadowService(String endpoint) {
        this.endpoint = endpoint;
    }

    public static ShadowService start(String endpoint) {
        ShadowService service = new ShadowService(endpoint);
        BY_ENDPOINT.put(endpoint, service);
        return service;
    }

    /** @return the service of this endpoint, or null when none runs in process */
    public static ShadowService at(String endpoint) {
        return BY_ENDPOINT.get(endpoint);
    }

    public void stop() {
        BY_ENDPOINT.remove(endpoint);
    }

    /** Admits clients of the thing with these credentials from now on. */
    public void allow(String thing, String accessKeyId, String secretKey, String sessionToken) {
        credentials.put(accessKeyId, new String[] {secretKey, sessionToken, thing});
        documents.putIfAbsent(thing, JsonParser.parseString("{state: {desired: {}, reported: {}}, version: 0}").getAsJsonObject());
    }

    /** @return the thing these credentials were issued for, or null when they were not */
    public String connect(String accessKeyId, String secretKey, String sessionToken, Client client) {
        String[] issued = credentials.get(accessKeyId);
        if (issued == null || !issued[0].equals(secretKey) || !issued[1].equals(sessionToken)) {
            return null;
        }
        clients.computeIfAbsent(issued[2], t -> new CopyOnWriteArrayList<>()).add(client);
        return issued[2];
    }

    public void disconnect(Client client) {
        for (List<Client> connected : clients.values()) {
            connected.remove(client);
        }
    }

    /** A client publishes on a shadow topic of its thing. */
    public synchronized void publish(String thing, String topic, String payload) {
        String base = "$aws/things/" + thing + "/shadow/";
        JsonObject document = documents.get(thing);
        if (topic.equals(base + "get")) {
            send(thing, base + "get/accepted", document);
        } else if (topic.equals(base + "update")) {
            JsonObject previous = document.deepCopy();
            JsonObject state = JsonParser.parseString(payload).getAsJsonObject().getAsJsonObject("state");
            for (String part : new String[] {"desired", "reported"}) {
                if (state.has(part)) {
                    merge(document.getAsJsonObject("state").getAsJsonObject(part), state.getAsJsonObject(part));
                }
            }
            document.addProperty("version", document.get("version").getAsInt() + 1);
            JsonObject accepted = new JsonObject();
            accepted.add("state", state);
            accepted.add("version", document.get("version"));
            send(thing, base + "update/accepted", accepted);
            JsonObject documents = new JsonObject();
            documents.add("previous", previous);
            documents.add("current", document.deepCopy());
            send(thing, base + "update/documents", documents);
        }
    }

    /** The thing's shadow document as it stands. */
    public JsonObject document(String thing) {
        return documents.get(thing);
    }

    private void send(String thing, String topic, JsonObject message) {
        byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
        for (Client client : clients.getOrDefault(thing, List.of())) {
            client.deliver(topic, payload);
        }
    }

    /** Applies a shadow update: objects merge, a null member is deleted, other values replace. */
    private static void merge(JsonObject into, JsonObject update) {
        for (Map.Entry<String, com.google.gson.JsonElement> member : update.entrySet()) {
            if (member.getValue().isJsonNull()) {
                into.remove(member.getKey());
            } else if (member.getValue().isJsonObject() && into.has(member.getKey()) && into.get(member.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(member.getKey()), member.getValue().getAsJsonObject());
            } else {
                into.add(member.getKey(), member.getValue().deepCopy());
            }
        }
    }
}
