package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Writes a Boolean as a bare JSON true or false value.
 */
public final class BooleanEncoder implements ValueEncoder {
    @Override
    public final void encode(Object value, Object context) throws IOException {
        Boolean bool = (Boolean) value;
        ValueEncoderContext encoderContext = (ValueEncoderContext) context;
        encoderContext.add(bool);
    }
}
