package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import encoders.DataEncoder;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueEncoderContext;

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
public final class JsonValueWriter implements DataEncoder, ValueEncoderContext {
    public boolean isActive = true;
    public final Map<Class<?>, encoders.ObjectEncoder<?>> objectEncoders;
    public final encoders.ObjectEncoder<Object> fallbackEncoder;
    public final Map<Class<?>, encoders.ValueEncoder<?>> valueEncoders;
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

    @Override
    public final DataEncoder add(FieldDescriptor fieldDescriptor, Object value) throws IOException {
        // The descriptor's name becomes the JSON field name.
        return add(value, fieldDescriptor.name);
    }

    @Override
    public final DataEncoder add(int i, String name) throws IOException {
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
    public final DataEncoder add(FieldDescriptor fieldDescriptor, long longValue) throws IOException {
        String name = fieldDescriptor.name;
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(longValue);
        return this;
    }

    @Override
    public final DataEncoder add(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String name = fieldDescriptor.name;
        ensureActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        ensureActive();
        jsonWriter.value(i);
        return this;
    }

    @Override
    public final DataEncoder add(FieldDescriptor fieldDescriptor, boolean flag) throws IOException {
        String name = fieldDescriptor.name;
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
                        add(entry.getValue(), (String) key);
                    } catch (ClassCastException ex) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), ex);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else {
                Class<?> cls = value.getClass();
                // Object encoders write fields, so their output is wrapped in braces here.
                encoders.ObjectEncoder encoder = (encoders.ObjectEncoder<?>) objectEncoders.get(cls);
                if (encoder != null) {
                    jsonWriter.beginObject();
                    encoder.encode(value, this);
                    jsonWriter.endObject();
                    return this;
                }
                Class<?> valueClass = value.getClass();
                // Value encoders write one bare value, with no braces.
                encoders.ValueEncoder encoder2 = (encoders.ValueEncoder<?>) valueEncoders.get(valueClass);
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
    public final JsonValueWriter add(Object value, String name) throws IOException {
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
     * Throws IllegalStateException once isActive is false. Every write path calls it first.
     */
    public final void ensureActive() {
        if (!this.isActive) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
