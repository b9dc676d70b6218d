/*
 * Pairs the encoder registries with a fresh ProtobufDataEncoder for each encode call. Builder
 * collects ObjectEncoders and ValueEncoders by class. Registering one kind for a type removes any
 * earlier registration of the other kind, so a type maps to at most one encoder. The maps are
 * handed by reference to each ProtobufDataEncoder, which looks up nested values in them.
 * fallbackEncoder covers classes found in neither map.
 */
package app.protobuf.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.json.ThrowingEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Encodes a message with the ObjectEncoder registered for its class, writing into the caller's
 * stream.
 */
public final class ProtobufEncoder {

    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public ProtobufEncoder(
            HashMap<Class<?>, ObjectEncoder<?>> objectEncoders,
            HashMap<Class<?>, ValueEncoder<?>> valueEncoders,
            ThrowingEncoder fallbackEncoder
    ) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public final void encode(Object message, ByteArrayOutputStream output) throws IOException {
        // A new data encoder per call keeps its swappable stream and its value context separate
        // between messages.
        ProtobufDataEncoder encoder = new ProtobufDataEncoder(output, this.objectEncoders, this.valueEncoders, this.fallbackEncoder);
        // The top-level message is matched by exact class against ObjectEncoders only;
        // ValueEncoders are not consulted here. A null message throws NullPointerException at
        // getClass.
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) this.objectEncoders.get(message.getClass());
        if (objectEncoder != null) {
            objectEncoder.encode(message, encoder);
        } else {
            // Nothing is written when no encoder is registered for the message's class.
            throw new EncodingException("No encoder for " + message.getClass());
        }
    }

    public static final class Builder implements EncoderConfig<Builder> {
        public static final ThrowingEncoder DEFAULT_CONFIG = new ThrowingEncoder(1);
        public final HashMap<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
        public final HashMap<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

        @Override
        public <U> Builder registerEncoder(Class<U> type, ObjectEncoder<? super U> encoder) {
            objectEncoders.put(type, encoder);
            // The later registration wins. Registering a ValueEncoder after an ObjectEncoder for
            // the same class leaves only the ValueEncoder.
            valueEncoders.remove(type);
            return this;
        }

        @Override
        public <U> Builder registerEncoder(Class<U> type, ValueEncoder<? super U> encoder) {
            valueEncoders.put(type, encoder);
            objectEncoders.remove(type);
            return this;
        }
    }
}
