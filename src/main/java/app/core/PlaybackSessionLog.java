/*
 * Carries an optional platform log session id for playback analytics, wrapped in a nested holder.
 * The no-argument constructor stores a null holder, and its state check throws on API 31 or later.
 * The LogSessionId constructor wraps the given id instead.
 */
package app.core;

import android.media.metrics.LogSessionId;

public final class PlaybackSessionLog {

    public final PlaybackSessionLog.SessionId sessionId;

    // LogSessionId only exists from API 31 on.
    static {
        if (com.google.android.exoplayer2.util.Util.SDK_INT < 31) {
            // On older platforms this instance is built and discarded, so the constructor's state
            // check runs once when the class is initialised.
            new PlaybackSessionLog();
        } else {
            int unset = SessionId.UNSET;
        }
    }

    public PlaybackSessionLog() {
        this((SessionId) null);
        com.google.android.exoplayer2.util.Assertions.checkState(com.google.android.exoplayer2.util.Util.SDK_INT < 31);
    }

    public PlaybackSessionLog(final LogSessionId logSessionId) {
        this(new SessionId(logSessionId));
    }

    public PlaybackSessionLog(final SessionId sessionId) {
        this.sessionId = sessionId;
    }

    public static final class SessionId {

        public static final int UNSET;
        public final LogSessionId logSessionId;

        static {
            UNSET = 0;
            LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
        }

        public SessionId(final LogSessionId logSessionId) {
            this.logSessionId = logSessionId;
        }
    }
}
