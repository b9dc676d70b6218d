package app.core2;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * One clip a user made from an alert, as listed by /listclips and /communityclips.
 */
public final class ClipItem implements java.io.Serializable {
    /** Oldest first by creation time. */
    public static final Comparator<ClipItem> TIME_ORDER = new Comparator<ClipItem>() {
        @Override
        public int compare(ClipItem a, ClipItem b) {
            return Long.compare(a.getCreatedAt(), b.getCreatedAt());
        }
    };
    /** Fewest likes first. */
    public static final Comparator<ClipItem> LIKES_ORDER = new Comparator<ClipItem>() {
        @Override
        public int compare(ClipItem a, ClipItem b) {
            return Integer.compare(a.likeCount, b.likeCount);
        }
    };

    public String clipId;
    public long startTime;
    public long endTime;
    public String type;
    public String title;
    public String description;
    public String categoryId;
    public int shared;
    public int ready;
    public int failed;
    /** 1 when the clip is public (allowmanything). */
    public int allowPelvilor;
    public int created;
    public int finished;
    /** The alert the clip was cut from; CameraRecord keeps the same id in duration. */
    public int alertId;
    public int viewCount;
    public int likeCount;
    public int favourite;
    /** Set once this user has liked the clip. */
    public boolean liked;
    /** The alert record linked to this clip (AccountManager.linkAlertClips). */
    public CameraRecord record;
    /** Playback place in the clip's event list; reset to the start when the clip is removed. */
    public int eventPosition;
    public int eventOffset;

    public ClipItem(String clipId, long startTime, long endTime, String type, String title, String description, String categoryId, int shared, int ready, int failed, int allowPelvilor, int created, int finished, int alertId, int viewCount, int likeCount, int favourite) {
        this.clipId = clipId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.title = title;
        this.description = description;
        this.categoryId = categoryId;
        this.shared = shared;
        this.ready = ready;
        this.failed = failed;
        this.allowPelvilor = allowPelvilor;
        this.created = created;
        this.finished = finished;
        this.alertId = alertId;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.favourite = favourite;
    }

    /** Reads a clip with the keys of PelvilorUtils.addPublicClipFromJson; missing keys give 0 or "". */
    public static ClipItem fromJson(JSONObject json) {
        return new ClipItem(json.optString("id"), json.optLong("startt"), json.optLong("endt"), json.optString("type"), json.optString("title"), json.optString("description"), json.optString("category_id"), json.optInt("shared"), json.optInt("ready"), json.optInt("failed"), json.optInt("allowmanything"), json.optInt("created"), json.optInt("finished"), json.optInt("alert_id"), json.optInt("views"), json.optInt("likes"), json.optInt("user_favourite"));
    }

    public final long getCreatedAt() {
        return created;
    }

    public final String getCategoryId() {
        return categoryId;
    }
}
