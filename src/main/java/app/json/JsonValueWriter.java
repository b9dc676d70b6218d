package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Streams one JSON value. It is both the field sink for object encoders and the value sink for
 * value encoders.
 */
public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    public boolean isActive = true;
    /**
     * The context handed out by nested(); it is closed the next time this context writes.
     */
    public JsonValueWriter childContext;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final JsonWriter jsonWriter;
    public final boolean serializeNulls;

    /**
     * When the last flag is true, add(Object, String) drops null fields with their names. When it
     * is false, they are written as JSON null.
     */
    public JsonValueWriter(Writer writer, HashMap map, HashMap map2, ThrowingEncoder objectEncoder, boolean ignoreNulls) {
        jsonWriter = new JsonWriter(writer);
        this.objectEncoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = objectEncoder;
        this.serializeNulls = ignoreNulls;
    }

    public JsonValueWriter(JsonValueWriter parent) {
        jsonWriter = parent.jsonWriter;
        this.objectEncoders = parent.objectEncoders;
        this.valueEncoders = parent.valueEncoders;
        this.fallbackEncoder = parent.fallbackEncoder;
        this.serializeNulls = parent.serializeNulls;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object value) throws IOException {
        // The descriptor's name becomes the JSON field name.
        return add(fieldDescriptor.getName(), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, int i) throws IOException {
        // Checked before both the name and the value so a stale context fails before writing
        // anything.
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(i);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long longValue) throws IOException {
        String name = fieldDescriptor.getName();
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(longValue);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String name = fieldDescriptor.getName();
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(i);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, boolean flag) throws IOException {
        String name = fieldDescriptor.getName();
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(flag);
        return this;
    }

    @Override
    public final ValueEncoderContext add(String text) throws IOException {
        ensureActive();
        jsonWriter.value(text);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean flag) throws IOException {
        ensureActive();
        jsonWriter.value(flag);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, double value) throws IOException {
        ensureActive();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public final ObjectEncoderContext add(String name, long value) throws IOException {
        ensureActive();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public final ObjectEncoderContext add(String name, boolean value) throws IOException {
        ensureActive();
        jsonWriter.name(name);
        add(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, float value) throws IOException {
        return add(fieldDescriptor.getName(), (double) value);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, double value) throws IOException {
        return add(fieldDescriptor.getName(), value);
    }

    /**
     * Writes the value's fields into the current object, without braces of its own.
     */
    @Override
    public final ObjectEncoderContext inline(Object value) throws IOException {
        ObjectEncoder encoder = value == null ? null : objectEncoders.get(value.getClass());
        if (encoder == null) {
            return writeValue(value);
        }
        encoder.encode(value, this);
        return this;
    }

    @Override
    public final ObjectEncoderContext nested(String name) throws IOException {
        ensureActive();
        childContext = new JsonValueWriter(this);
        jsonWriter.name(name);
        jsonWriter.beginObject();
        return childContext;
    }

    @Override
    public final ObjectEncoderContext nested(FieldDescriptor fieldDescriptor) throws IOException {
        return nested(fieldDescriptor.getName());
    }

    @Override
    public final ValueEncoderContext add(float value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final JsonValueWriter add(double value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(int value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final JsonValueWriter add(long value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(byte[] bytes) throws IOException {
        ensureActive();
        if (bytes == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return this;
    }

    /**
     * Dispatch order matters: null, Number, arrays, Collection, Map, exact-class object encoder,
     * exact-class value encoder, Enum, then the fallback.
     */
    public final JsonValueWriter writeValue(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
            return this;
        } else {
            int i = 0;
            if (value.getClass().isArray()) {
                if (value instanceof byte[]) {
                    // Flag 2 is Base64.NO_WRAP, so a byte array becomes one unbroken string, e.g.
                    // {1,2,3} gives "AQID", not a JSON array.
                    String encoded = Base64.encodeToString((byte[]) value, 2);
                    ensureActive();
                    jsonWriter.value(encoded);
                    return this;
                }
                // Primitive arrays are written element by element. Object arrays recurse, so null
                // elements become JSON null.
                jsonWriter.beginArray();
                if (value instanceof int[]) {
                    int[] ints = (int[]) value;
                    int length = ints.length;
                    while (i < length) {
                        jsonWriter.value(ints[i]);
                        i++;
                    }
                } else if (value instanceof long[]) {
                    long[] longs = (long[]) value;
                    int length = longs.length;
                    while (i < length) {
                        long longValue = longs[i];
                        ensureActive();
                        jsonWriter.value(longValue);
                        i++;
                    }
                } else if (value instanceof double[]) {
                    double[] doubles = (double[]) value;
                    int length = doubles.length;
                    while (i < length) {
                        // JsonWriter rejects NaN and infinite doubles unless lenient.
                        jsonWriter.value(doubles[i]);
                        i++;
                    }
                } else if (value instanceof boolean[]) {
                    boolean[] booleans = (boolean[]) value;
                    int length = booleans.length;
                    while (i < length) {
                        jsonWriter.value(booleans[i]);
                        i++;
                    }
                } else if (value instanceof Number[]) {
                    // Each element goes through writeValue, so a boxed null is written as JSON
                    // null.
                    for (Number number : (Number[]) value) {
                        writeValue(number);
                    }
                } else {
                    for (Object element : (Object[]) value) {
                        writeValue(element);
                    }
                }
                jsonWriter.endArray();
                return this;
            }
            // Elements are written in the collection's iteration order.
            if (value instanceof Collection) {
                Collection<?> collection = (Collection) value;
                jsonWriter.beginArray();
                for (Object item : collection) {
                    writeValue(item);
                }
                jsonWriter.endArray();
                return this;
            } else if (value instanceof Map) {
                Map map = (Map) value;
                jsonWriter.beginObject();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    // The catch also wraps any ClassCastException raised while writing the value,
                    // reported with this key.
                    try {
                        add((String) key, entry.getValue());
                    } catch (ClassCastException ex) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), ex);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else {
                Class<?> cls = value.getClass();
                // Object encoders write fields, so their output is wrapped in braces here.
                ObjectEncoder encoder = (ObjectEncoder<?>) objectEncoders.get(cls);
                if (encoder != null) {
                    jsonWriter.beginObject();
                    encoder.encode(value, this);
                    jsonWriter.endObject();
                    return this;
                }
                Class<?> valueClass = value.getClass();
                // Value encoders write one bare value, with no braces.
                ValueEncoder encoder2 = (ValueEncoder<?>) valueEncoders.get(valueClass);
                if (encoder2 != null) {
                    encoder2.encode(value, this);
                    return this;
                } else if (value instanceof Enum) {
                    // Enums with no encoder are written as their constant name.
                    String name = ((Enum) value).name();
                    ensureActive();
                    jsonWriter.value(name);
                    return this;
                } else {
                    // The default fallback throws after beginObject, so the object is left open in
                    // the stream.
                    jsonWriter.beginObject();
                    fallbackEncoder.encode(value, this);
                    jsonWriter.endObject();
                    return this;
                }
            }
        }
    }

    @Override
    public final JsonValueWriter add(String name, Object value) throws IOException {
        // when set, null values are left out together with their names
        if (this.serializeNulls) {
            if (value == null) {
                return this;
            }
            ensureActive();
            jsonWriter.name(name);
            return writeValue(value);
        }
        ensureActive();
        jsonWriter.name(name);
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        return writeValue(value);
    }

    /**
     * Throws IllegalStateException once isActive is false. Every write path calls it first; it
     * also closes the object of a context handed out by nested(), which can't be used after that.
     */
    public final void ensureActive() throws IOException {
        if (!this.isActive) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
        if (childContext != null) {
            childContext.ensureActive();
            childContext.isActive = false;
            childContext = null;
            jsonWriter.endObject();
        }
    }
}
