package app.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the type-to-encoder maps. Each class sits in at most one of the two maps, which decides
 * whether it is wrapped in braces.
 */
public final class EncoderRegistry implements EncoderConfig<EncoderRegistry> {
    public static final ThrowingEncoder DEFAULT_FALLBACK_ENCODER;
    public static final StringEncoder STRING_ENCODER;
    public static final BooleanEncoder BOOLEAN_ENCODER;
    public static final DateEncoder DATE_ENCODER;
    public final HashMap<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    public final HashMap<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
    public final ThrowingEncoder fallbackEncoder = EncoderRegistry.DEFAULT_FALLBACK_ENCODER;
    public boolean serializeNulls = false;

    static {
        DEFAULT_FALLBACK_ENCODER = new ThrowingEncoder(0);
        STRING_ENCODER = new StringEncoder();
        BOOLEAN_ENCODER = new BooleanEncoder();
        DATE_ENCODER = new DateEncoder();
    }

    /**
     * Each put is paired with a remove from the other map, so a type has a single encoder and
     * JsonValueWriter's object-map check cannot shadow it.
     */
    public EncoderRegistry() {
        valueEncoders.put(String.class, STRING_ENCODER);
        objectEncoders.remove(String.class);
        valueEncoders.put(Boolean.class, BOOLEAN_ENCODER);
        objectEncoders.remove(Boolean.class);
        valueEncoders.put(Date.class, DATE_ENCODER);
        objectEncoders.remove(Date.class);
    }

    /**
     * Replaces any value encoder for the same class. Lookup is by exact runtime class, so
     * subclasses of cls are not matched.
     */
    public final EncoderRegistry registerEncoder(Class cls, ObjectEncoder objectEncoder) {
        objectEncoders.put(cls, objectEncoder);
        valueEncoders.remove(cls);
        return this;
    }

    /**
     * Replaces any object encoder for the same class.
     */
    public final EncoderRegistry registerEncoder(Class cls, ValueEncoder valueEncoder) {
        valueEncoders.put(cls, valueEncoder);
        objectEncoders.remove(cls);
        return this;
    }

    public static final class DateEncoder implements ValueEncoder {
        public static final SimpleDateFormat isoFormat;
        static {
            // The trailing Z is a literal, so the output is correct only because the zone is
            // forced to UTC, e.g. epoch 0 gives 1970-01-01T00:00:00.000Z.
            isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public final void encode(Object value, Object context) throws IOException {
            Date date = (Date) value;
            ValueEncoderContext encoderContext = (ValueEncoderContext) context;
            encoderContext.add(isoFormat.format(date));
        }
    }
}
