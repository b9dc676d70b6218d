// Stand-in for the VXG Media Player SDK's veg.mediaplayer.sdk.MediaPlayer (a native RTSP/HLS player
// view that no registry serves). It holds the members the app calls; it has no decoder, so Open
// reports that nothing could be opened and the player stays closed.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer extends FrameLayout {

    public MediaPlayerCallback Callback = null;
    protected MediaPlayerConfig playerConfig = null;

    public MediaPlayer(Context context) {
        super(context);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the configuration and callback; without a decoder the source cannot be opened, so the
     * callback is told PLP_ERROR from the view's thread, as the SDK reports from its own thread.
     */
    public void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        playerConfig = config;
        Callback = callback;
        final MediaPlayerCallback target = callback;
        if (target != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    target.Status(PlayerNotifyCodes.forType(PlayerNotifyCodes.PLP_ERROR));
                }
            });
        }
    }

    /** Nothing was opened, so there is nothing to release. */
    public void Close() {
        Callback = null;
    }

    public interface MediaPlayerCallback {
        int OnReceiveData(ByteBuffer buffer, int size, long pts);

        int Status(int code);
    }

    public enum PlayerNotifyCodes {
        PLP_TRIAL_VERSION(-999),
        PLP_BUILD_STARTING(1),
        PLP_BUILD_SUCCESSFUL(2),
        PLP_BUILD_FAILED(3),
        PLP_PLAY_STARTING(4),
        PLP_PLAY_SUCCESSFUL(5),
        PLP_PLAY_FAILED(6),
        PLP_CLOSE_STARTING(7),
        PLP_CLOSE_SUCCESSFUL(8),
        PLP_CLOSE_FAILED(9),
        PLP_ERROR(10),
        PLP_EOS(12),
        PLP_PLAY_PLAY(14),
        PLP_PLAY_PAUSE(15),
        PLP_PLAY_STOP(16),
        PLP_SEEK_COMPLETED(17),
        CP_CONNECT_STARTING(101),
        CP_CONNECT_SUCCESSFUL(102),
        CP_CONNECT_FAILED(103),
        CP_INTERRUPTED(104),
        CP_ERROR_DISCONNECTED(105),
        CP_STOPPED(106),
        CP_INIT_FAILED(107),
        CP_RECORD_STARTED(108),
        CP_RECORD_STOPPED(109),
        CP_RECORD_CLOSED(110),
        CP_BUFFER_FILLED(111),
        CP_ERROR_NODATA_TIMEOUT(112),
        CP_SOURCE_AUDIO_DISCONTINUITY(113),
        CP_SOURCE_VIDEO_DISCONTINUITY(114),
        CP_START_BUFFERING(115),
        CP_STOP_BUFFERING(116),
        VDP_STOPPED(201),
        VDP_INIT_FAILED(202),
        VDP_CRASH(206),
        VRP_STOPPED(300),
        VRP_INIT_FAILED(301),
        VRP_NEED_SURFACE(302),
        VRP_FIRSTFRAME(305),
        VRP_LASTFRAME(306),
        VRP_FFRAME_APAUSE(308),
        VRP_SURFACE_ACQUIRE(309),
        VRP_SURFACE_LOST(310),
        ADP_STOPPED(400),
        ADP_INIT_FAILED(401),
        ARP_STOPPED(500),
        ARP_INIT_FAILED(501),
        ARP_LASTFRAME(502),
        ARP_VOLUME_DETECTED(503),
        CRP_STOPPED(600),
        SDP_STOPPED(701),
        SDP_INIT_FAILED(702),
        SDP_LASTFRAME(703);

        private static final Map<Integer, PlayerNotifyCodes> typesByValue = new HashMap<>();
        private final int value;

        static {
            for (PlayerNotifyCodes type : values()) {
                typesByValue.put(type.value, type);
            }
        }

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public static PlayerNotifyCodes forValue(int value) {
            return typesByValue.get(value);
        }

        public static int forType(PlayerNotifyCodes type) {
            return type.value;
        }
    }
}
