package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Writes a String as a bare JSON string value, with no surrounding object.
 */
public final class StringEncoder implements ValueEncoder {
    @Override
    public final void encode(Object value, Object context) throws IOException {
        String string = (String) value;
        ValueEncoderContext encoderContext = (ValueEncoderContext) context;
        encoderContext.add(string);
    }
}
