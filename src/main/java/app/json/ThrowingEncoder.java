package app.json;

/**
 * Fallback for classes with no registered encoder. Both variants always throw EncodingException
 * naming the value's canonical class name. The context argument is only cast, never used.
 */
public final class ThrowingEncoder implements encoders.ObjectEncoder {
    public final int variant;

    public ThrowingEncoder(int variant) {
        this.variant = variant;
    }

    @Override
    public final void encode(Object value, Object context) {
        switch (this.variant) {
            case 0: {
                encoders.DataEncoder encoder = (encoders.DataEncoder) context;
                throw new encoders.EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            default: {
                encoders.DataEncoder dataEncoder = (encoders.DataEncoder) context;
                throw new encoders.EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
        }
    }
}
