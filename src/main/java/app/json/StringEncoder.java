package app.json;

import encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Writes a String as a bare JSON string value, with no surrounding object.
 */
public final class StringEncoder implements encoders.ValueEncoder {
    @Override
    public final void encode(Object value, Object context) throws IOException {
        String string = (String) value;
        ValueEncoderContext encoderContext = (encoders.ValueEncoderContext) context;
        encoderContext.add(string);
    }
}
