package app.json;

import encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Writes a Boolean as a bare JSON true or false value.
 */
public final class BooleanEncoder implements encoders.ValueEncoder {
    @Override
    public final void encode(Object value, Object context) throws IOException {
        Boolean bool = (Boolean) value;
        ValueEncoderContext encoderContext = (encoders.ValueEncoderContext) context;
        encoderContext.add(bool);
    }
}
