package app.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Fallback for classes with no registered encoder. Both variants always throw EncodingException
 * naming the value's canonical class name. The context argument is only cast, never used.
 */
public final class ThrowingEncoder implements ObjectEncoder {
    public final int variant;

    public ThrowingEncoder(int variant) {
        this.variant = variant;
    }

    @Override
    public final void encode(Object value, Object context) {
        switch (this.variant) {
            case 0: {
                ObjectEncoderContext encoder = (ObjectEncoderContext) context;
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            default: {
                ObjectEncoderContext dataEncoder = (ObjectEncoderContext) context;
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
        }
    }
}
