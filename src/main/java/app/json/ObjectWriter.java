package app.json;

import java.io.IOException;
import java.io.Writer;

public final class ObjectWriter {
    public final EncoderRegistry registry;

    public ObjectWriter(EncoderRegistry encoderRegistry) {
        this.registry = encoderRegistry;
    }

    /**
     * Each call builds a fresh JsonValueWriter from the registry's current maps and flag, so
     * encoders registered later apply only to later writes.
     */
    public final void writeTo(Object value, Writer writer) throws IOException {
        EncoderRegistry encoderRegistry = this.registry;
        JsonValueWriter jsonValueWriter = new JsonValueWriter(writer, encoderRegistry.objectEncoders, encoderRegistry.valueEncoders, encoderRegistry.fallbackEncoder, encoderRegistry.serializeNulls);
        jsonValueWriter.writeValue(value);
        jsonValueWriter.ensureActive();
        // Pushes buffered JSON through to the target writer; the writer is left open.
        jsonValueWriter.jsonWriter.flush();
    }
}
