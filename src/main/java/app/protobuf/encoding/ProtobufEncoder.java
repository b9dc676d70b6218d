package app.protobuf.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.encoding.FallbackEncoder;
import app.transport.Message;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Encodes a Message with the ObjectEncoder registered for Message.class, writing into the caller's
 * stream.
 */
public final class ProtobufEncoder {

    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public ProtobufEncoder(
            HashMap<Class<?>, ObjectEncoder<?>> objectEncoders,
            HashMap<Class<?>, ValueEncoder<?>> valueEncoders,
            FallbackEncoder fallbackEncoder
    ) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public final void encode(Message message, ByteArrayOutputStream output) throws IOException {
        // A fresh data encoder per call, so its swapped stream and value context are never shared
        // between calls.
        ProtobufDataEncoder encoder = new ProtobufDataEncoder(output, this.objectEncoders, this.valueEncoders, this.fallbackEncoder);
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) this.objectEncoders.get(Message.class);
        if (objectEncoder != null) {
            objectEncoder.encode(message, encoder);
        } else {
            // Nothing is written when no Message encoder is registered.
            throw new EncodingException("No encoder for " + Message.class);
        }
    }

    public static final class Builder implements EncoderConfig<Builder> {
        public static final FallbackEncoder DEFAULT_CONFIG = new FallbackEncoder(1);
    }
}
