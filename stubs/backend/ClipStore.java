package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the clip service behind the camera servers: the clips users cut from their alerts, the public ones
 * listed in the community chart with their categories, likes and views, and the clip host (config.AppConfig.clipsDomain)
 * that serves each clip's video and images. BackendServer routes to it; all data is kept in memory.
 */
final class ClipStore {
    static final class Clip {
        final String id;
        final String uidd;
        final long alertId;
        final long created = System.currentTimeMillis() / 1000;
        long startMs;
        long endMs;
        String title = "";
        String description = "";
        String categoryId = "";
        int shared;
        int allowPublic;
        int favourite;
        int views;
        /** the phones (uids) that liked the clip */
        final Set<String> likedBy = new HashSet<>();

        Clip(String id, String uidd, long alertId) {
            this.id = id;
            this.uidd = uidd;
            this.alertId = alertId;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("startt", startMs);
            o.addProperty("endt", endMs);
            o.addProperty("type", "alert");
            o.addProperty("title", title);
            o.addProperty("description", description);
            o.addProperty("category_id", categoryId);
            o.addProperty("shared", shared);
            o.addProperty("allowmanything", allowPublic);
            o.addProperty("ready", 1);
            o.addProperty("failed", 0);
            o.addProperty("created", created);
            o.addProperty("finished", created);
            o.addProperty("alert_id", alertId);
            o.addProperty("views", views);
            o.addProperty("likes", likedBy.size());
            o.addProperty("user_favourite", favourite);
            return o;
        }
    }

    private final Map<String, Clip> clips = new LinkedHashMap<>();
    /** the categories a clip can be filed under: {id, name, icon} */
    final JsonArray categories = new JsonArray();
    private int nextClipId = 1;

    /** GET /clips/<id>/<file> on the clip host: the clip's MP4 and its thumb and splash images (no HLS is built). */
    synchronized BackendServer.Reply media(String[] seg) {
        Clip clip = seg.length == 3 ? clips.get(seg[1]) : null;
        if (clip == null) return BackendServer.error(404, "No such clip");
        if (seg[2].equals("clip.mp4")) return BackendServer.media(BackendServer.mediaFile("alert.mp4"), "video/mp4");
        if (seg[2].equals("thumb.jpg") || seg[2].equals("splash.jpg")) return BackendServer.media(BackendServer.jpeg(clip.title), "image/jpeg");
        return BackendServer.error(404, "No such file");
    }

    /**
     * The clip calls of a signed-in user, or null for another path; ownCamera tells whether the uid named is a camera
     * the account sees.
     */
    synchronized BackendServer.Reply route(String path, Map<String, String> q, boolean ownCamera) {
        switch (path) {
            case "/createcategory": {
                JsonObject category = new JsonObject();
                category.addProperty("id", Integer.toString(categories.size() + 1));
                category.addProperty("name", q.getOrDefault("name", ""));
                category.addProperty("icon", "");
                categories.add(category);
                return BackendServer.result(category.toString());
            }
            case "/createclipfromalertmp4": {
                if (!ownCamera) return BackendServer.error(404, "No such device");
                Clip clip = new Clip(Integer.toString(nextClipId++), q.get("uid"), Long.parseLong(q.getOrDefault("alertid", "0")));
                clips.put(clip.id, clip);
                edit(clip, q);
                return BackendServer.result(clip.id);
            }
            case "/editclip": {
                Clip clip = clips.get(q.getOrDefault("id", ""));
                if (!ownCamera || clip == null || !clip.uidd.equals(q.get("uid"))) return BackendServer.error(404, "No such clip");
                edit(clip, q);
                return BackendServer.result("ok");
            }
            case "/listclips": {
                if (!ownCamera) return BackendServer.error(404, "No such device");
                JsonArray list = new JsonArray();
                for (Clip clip : clips.values()) {
                    if (clip.uidd.equals(q.get("uid"))) list.add(clip.json());
                }
                return BackendServer.result(list);
            }
            case "/communityclips":
                return communityClips(q);
            case "/cliplike":
            case "/clipview": {
                Clip clip = clips.get(q.getOrDefault("clipid", ""));
                if (clip == null) return BackendServer.error(404, "No such clip");
                if (path.equals("/cliplike")) {
                    clip.likedBy.add(q.getOrDefault("uid", ""));
                } else {
                    clip.views++;
                }
                return BackendServer.result("ok");
            }
            default:
                return null;
        }
    }

    /** Takes the clip's fields from an edit or create call (the editor names the category categoryId, the remove link categoryid). */
    private static void edit(Clip clip, Map<String, String> q) {
        clip.title = q.getOrDefault("title", clip.title);
        clip.description = q.getOrDefault("description", clip.description);
        clip.categoryId = q.getOrDefault("categoryId", q.getOrDefault("categoryid", clip.categoryId));
        if ("null".equals(clip.categoryId)) clip.categoryId = "";
        clip.startMs = Long.parseLong(q.getOrDefault("startt", Long.toString(clip.startMs)));
        clip.endMs = Long.parseLong(q.getOrDefault("endt", Long.toString(clip.endMs)));
        clip.shared = Integer.parseInt(q.getOrDefault("shared", Integer.toString(clip.shared)));
        clip.allowPublic = Integer.parseInt(q.getOrDefault("allowmanything", Integer.toString(clip.allowPublic)));
        clip.favourite = Integer.parseInt(q.getOrDefault("user_favourite", Integer.toString(clip.favourite)));
    }

    /**
     * GET /communityclips?uid&sort&rankbelow&createdbefore&limit[&categoryid] -> result [clip]: the public clips
     * created before the time given (milliseconds or seconds), of the category, newest or most liked first.
     */
    private BackendServer.Reply communityClips(Map<String, String> q) {
        long before = Long.parseLong(q.getOrDefault("createdbefore", Long.toString(Long.MAX_VALUE)));
        if (before > 100_000_000_000L && before != Long.MAX_VALUE) before /= 1000;
        String category = q.get("categoryid");
        List<Clip> found = new ArrayList<>();
        for (Clip clip : clips.values()) {
            if (clip.allowPublic == 1 && clip.created <= before && (category == null || category.equals(clip.categoryId))) found.add(clip);
        }
        Comparator<Clip> order = "likes".equals(q.get("sort"))
                ? Comparator.comparingInt((Clip clip) -> clip.likedBy.size()).reversed()
                : Comparator.comparingLong((Clip clip) -> clip.created).reversed();
        found.sort(order);
        JsonArray list = new JsonArray();
        int limit = Integer.parseInt(q.getOrDefault("limit", "60"));
        for (Clip clip : found.subList(0, Math.min(limit, found.size()))) list.add(clip.json());
        return BackendServer.result(list);
    }

    /** A public clip of the camera's alert that this many phones liked. */
    synchronized String add(String uidd, long alertId, String title, int likes) {
        Clip clip = new Clip(Integer.toString(nextClipId++), uidd, alertId);
        clip.title = title;
        clip.shared = 1;
        clip.allowPublic = 1;
        for (int i = 0; i < likes; i++) clip.likedBy.add("phone" + i);
        clips.put(clip.id, clip);
        return clip.id;
    }

    /** The public clips' titles as the chart's first page would list them, newest first. */
    synchronized List<String> publicTitles() {
        List<String> titles = new ArrayList<>();
        for (Clip clip : clips.values()) {
            if (clip.allowPublic == 1) titles.add(0, clip.title);
        }
        return titles;
    }
}
