/*
 * Bundles unrelated helpers: static converters between small integer codes and values or names,
 * two string-builder helpers, a thin HTTP request wrapper, and three instance roles as an
 * ExoPlayer listener event, a DRM provider and a codec selector. The static methods keep no state.
 * The two instance fields are read only by invoke, which forwards them to
 * onAudioPositionAdvancing, so they must be set through the two-argument constructor before the
 * event is dispatched.
 */
package app.core;

import android.media.UnsupportedSchemeException;

import app.core2.HttpUtil;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.Log;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class ConverterUtils implements ListenerSet.Event, ExoMediaDrm.Provider, MediaCodecSelector {
    /**
     * Event time and playout start handed to the listener by invoke; with the no-argument
     * constructor they stay null and 0.
     */
    public AnalyticsListener.EventTime eventTime;
    public long playoutStartSystemTimeMs;

    /**
     * Leaves both fields at their defaults, which suits the provider and selector roles since
     * neither of them reads the fields.
     */
    public ConverterUtils() {
    }

    // Maps the values -16..48 (steps of 8) to the ordinals 1..9; any other value maps to 10.
    public static int valueToOrdinal(int value) {
        // Example: 24 gives 6, while a value between steps such as 4 fails every check and falls
        // through to 10.
        if (value == -16) {
            return 1;
        }
        if (value == -8) {
            return 2;
        }
        if (value == 0) {
            return 3;
        }
        if (value == 8) {
            return 4;
        }
        if (value == 16) {
            return 5;
        }
        if (value == 24) {
            return 6;
        }
        if (value == 32) {
            return 7;
        }
        if (value == 40) {
            return 8;
        }
        if (value == 48) {
            return 9;
        }
        return 10;
    }

    // Inverse of valueToOrdinal; ordinals outside 1..10 are rejected.
    public static int ordinalToValue(int ordinal) {
        // A round trip only holds for the nine listed values: ordinalToValue(valueToOrdinal(8)) is
        // 8, but any value folded into 10 comes back as 56 rather than itself.
        if (ordinal == 1) {
            return -16;
        }
        if (ordinal == 2) {
            return -8;
        }
        if (ordinal == 3) {
            return 0;
        }
        if (ordinal == 4) {
            return 8;
        }
        if (ordinal == 5) {
            return 16;
        }
        if (ordinal == 6) {
            return 24;
        }
        if (ordinal == 7) {
            return 32;
        }
        if (ordinal == 8) {
            return 40;
        }
        if (ordinal == 9) {
            return 48;
        }
        // Ordinals below 1 or above 10 reach throw null, which raises a NullPointerException.
        if (ordinal != 10) {
            throw null;
        }
        return 56;
    }

    /**
     * Accepts only ordinals 1 and 2, giving 6 and 1; any other input raises a NullPointerException
     * through throw null.
     */
    public static int ordinalToCode(int ordinal) {
        if (ordinal == 1) {
            return 6;
        }
        if (ordinal != 2) {
            throw null;
        }
        return 1;
    }

    /**
     * Appends to the caller's builder and returns all of its accumulated text, not just the new
     * pieces; for a builder holding "x=" with 5 and "px" the result is "x=5px", and the builder
     * keeps the additions.
     */
    public static String appendNumber(StringBuilder builder, int number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Same accumulation rule as appendNumber: earlier builder content is part of the returned
     * string.
     */
    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Wraps the arguments in an HttpUtil.Request and returns the Single from its toTask;
     * LimitReachedHandler passes null for body, headers and params on a GET.
     */
    public static Single request(String method, String url, String body, HashMap headers, ArrayList params) {
        return new HttpUtil.Request(method, url, body, headers, params).toTask();
    }

    /**
     * Reads none of its arguments and never returns normally, since throw null raises a
     * NullPointerException.
     */
    public static void throwMismatch(int expected, int actual, Class type) {
        throw null;
    }

    /**
     * Returns only for null; any non-null argument raises ClassCastException.
     */
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Codes 1 to 10 map in order from BEGIN_ARRAY to END_DOCUMENT; any other code yields the
     * four-letter string "null", not a null reference.
     */
    public static String jsonTokenName(int token) {
        if (token == 1) {
            return "BEGIN_ARRAY";
        }
        if (token == 2) {
            return "END_ARRAY";
        }
        if (token == 3) {
            return "BEGIN_OBJECT";
        }
        if (token == 4) {
            return "END_OBJECT";
        }
        if (token == 5) {
            return "NAME";
        }
        if (token == 6) {
            return "STRING";
        }
        if (token == 7) {
            return "NUMBER";
        }
        if (token == 8) {
            return "BOOLEAN";
        }
        if (token == 9) {
            return "NULL";
        }
        if (token == 10) {
            return "END_DOCUMENT";
        }
        return "null";
    }

    /**
     * Codes 1 to 5 follow the same pattern, and an unknown status also yields the string "null".
     */
    public static String registrationStatusName(int status) {
        if (status == 1) {
            return "ATTEMPT_MIGRATION";
        }
        if (status == 2) {
            return "NOT_GENERATED";
        }
        if (status == 3) {
            return "UNREGISTERED";
        }
        if (status == 4) {
            return "REGISTERED";
        }
        if (status == 5) {
            return "REGISTER_ERROR";
        }
        return "null";
    }

    /**
     * Passes all three arguments straight to MediaCodecUtil in the same order; a
     * DecoderQueryException propagates to the caller.
     */
    @Override
    public List getDecoderInfos(String type, boolean maxLimit, boolean parent) throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(type, maxLimit, parent);
    }

    // Falls back to a placeholder handle when the scheme cannot be opened.
    @Override
    public ExoMediaDrm acquireExoMediaDrm(UUID level) {
        try {
            // The inner catches turn any other exception from newInstance into
            // UnsupportedDrmException with REASON_INSTANTIATION_ERROR, so the outer catch handles
            // every failure through one type.
            try {
                return FrameworkMediaDrm.newInstance(level);
            } catch (UnsupportedDrmException e) {
                throw e;
            } catch (Exception e) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
            }
        } catch (UnsupportedDrmException e) {
            // The failure is only logged, not rethrown; the caller receives a DummyExoMediaDrm in
            // place of a framework instance.
            Log.e("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: " + level + ".");
            return new DummyExoMediaDrm();
        }
    }

    /**
     * Each listener is cast to AnalyticsListener, so a listener of another type raises
     * ClassCastException.
     */
    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onAudioPositionAdvancing(this.eventTime, this.playoutStartSystemTimeMs);
    }

    /**
     * Sets both fields that invoke forwards.
     */
    public ConverterUtils(AnalyticsListener.EventTime action, long time) {
        this.eventTime = action;
        this.playoutStartSystemTimeMs = time;
    }
}
