/*
 * Writes objects in protobuf binary wire format as an ObjectEncoderContext for Firebase encoders.
 * Each field is written as a key varint, then the value. The key is the tag from the field's
 * Protobuf property shifted left 3 and ORed with a wire type: 0 for varint, 1 for fixed 64-bit, 2
 * for length-delimited, 5 for fixed 32-bit. encodeObject dispatches on the value's runtime type,
 * and registered ObjectEncoders call back into the add methods. Nested messages go through
 * encodeNested, which swaps outputStream for a CountingOutputStream to learn their length prefix.
 * The prd and skipDefault flags drop zero, false and empty values.
 */
package app.protobuf.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class ProtobufDataEncoder implements ObjectEncoderContext {
	/**
	 * encodeNested replaces this stream during its measuring pass. Every write goes through this
	 * field, so it lands in whichever stream is current.
	 */
	public OutputStream outputStream;
	public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
	public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
	public final ObjectEncoder<Object> fallbackEncoder;
	/**
	 * A single context shared by all ValueEncoder calls. encodeObject resets it before each call.
	 */
	public final ProtobufValueContext context = new ProtobufValueContext(this);
	public static final Charset UTF8 = Charset.forName("UTF-8");
	public static final FieldDescriptor KEY_FIELD;
	public static final FieldDescriptor VALUE_FIELD;
	/**
	 * Writes one map entry as a message: the key as field 1 and the value as field 2.
	 */
	public static final ObjectEncoder<Map.Entry<?, ?>> NULL_ENCODER;

	public ProtobufDataEncoder(ByteArrayOutputStream outputStream, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
		this.outputStream = outputStream;
		this.objectEncoders = objectEncoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}

	public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
		// Always skips zero, so false and 0 write nothing.
		encodeVarint(field, value ? 1 : 0, true);
		return this;
	}

	public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
		encodeVarint(field, value, true);
		return this;
	}

	public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
		// Zero writes nothing. A negative long becomes a ten-byte varint.
		if (value != 0L) {
			Protobuf protobuf = field.getProperty(Protobuf.class);
			if (protobuf == null) {
				throw new EncodingException("Field has no @Protobuf config");
			}

			// The wire type is 0, so no bits are ORed in: tag 2 gives key byte 16.
			this.writeVarint32(protobuf.tag() << 3);
			this.writeVarint64(value);
		}

		return this;
	}

	/**
	 * Throws EncodingException when the descriptor has no Protobuf property. Any field that
	 * reaches a write needs one.
	 */
	public static int tagOf(FieldDescriptor field) {
		Protobuf protobuf = field.getProperty(Protobuf.class);
		if (protobuf == null) {
			throw new EncodingException("Field has no @Protobuf config");
		}
		return protobuf.tag();
	}

	/**
	 * The name-based overloads wrap the name with FieldDescriptor.of. They write only if that
	 * descriptor carries a Protobuf property.
	 */
	public ObjectEncoderContext add(String name, int value) throws IOException {
		encodeVarint(FieldDescriptor.of(name), value, true);
		return this;
	}

	public ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
		encodeObject(field, obj, true);
		return this;
	}

	public ObjectEncoderContext add(String name, Object value) throws IOException {
		return encodeObject(FieldDescriptor.of(name), value, true);
	}

	public ObjectEncoderContext add(String name, double value) throws IOException {
		return add(FieldDescriptor.of(name), value);
	}

	public ObjectEncoderContext add(String name, long value) throws IOException {
		return add(FieldDescriptor.of(name), value);
	}

	public ObjectEncoderContext add(String name, boolean value) throws IOException {
		return add(FieldDescriptor.of(name), value);
	}

	/**
	 * Boxes the float so encodeObject takes its fixed 32-bit branch, which skips 0.0.
	 */
	public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
		return encodeObject(field, value, true);
	}

	public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
		// Boxes the double so encodeObject takes its fixed 64-bit branch.
		return encodeObject(field, value, true);
	}

	/**
	 * Writes the value's fields into the current message with its registered ObjectEncoder.
	 */
	public ObjectEncoderContext inline(Object value) throws IOException {
		if (value == null) {
			return this;
		}
		ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) this.objectEncoders.get(value.getClass());
		if (objectEncoder == null) {
			throw new EncodingException("No encoder for " + value.getClass());
		}
		objectEncoder.encode(value, this);
		return this;
	}

	public ObjectEncoderContext nested(String name) throws IOException {
		return nested(FieldDescriptor.of(name));
	}

	public ObjectEncoderContext nested(FieldDescriptor field) throws IOException {
		// Always throws. Nested messages are written only through encodeNested.
		throw new EncodingException("nested() is not implemented for protobuf encoding.");
	}

	static {
		// Builds descriptors for map entries with ProtobufTag: the key gets tag 1 and the value
		// gets tag 2.
		ProtobufTag keyTag = new ProtobufTag(1);
		KEY_FIELD = FieldDescriptor.builder("key").withProperty(keyTag).build();
		ProtobufTag valueTag = new ProtobufTag(2);
		VALUE_FIELD = FieldDescriptor.builder("value").withProperty(valueTag).build();
		NULL_ENCODER = new ObjectEncoder<Map.Entry<?, ?>>() {
			@Override
			public void encode(Map.Entry<?, ?> entry, ObjectEncoderContext context) throws IOException {
				context.add(KEY_FIELD, entry.getKey());
				context.add(VALUE_FIELD, entry.getValue());
			}
		};
	}

	/**
	 * A null value is never written. With prd true, zero, false and empty values of the built-in
	 * kinds are dropped.
	 */
	public final ProtobufDataEncoder encodeObject(FieldDescriptor field, Object value, boolean prd) throws IOException {
		if (value == null) {
			return this;
		} else if (value instanceof CharSequence) {
			CharSequence charSequence = (CharSequence) value;
			if (prd && charSequence.length() == 0) {
				return this;
			}
			this.writeVarint32((tagOf(field) << 3) | 2);
			byte[] bytes = charSequence.toString().getBytes(UTF8);
			this.writeVarint32(bytes.length);
			this.outputStream.write(bytes);
			return this;
		} else if (value instanceof Collection) {
			// Each element is written as its own field under the same tag. prd false keeps zero or
			// empty elements, so [0, 5] writes both.
			Collection<?> collection = (Collection<?>) value;
			Iterator<?> it = collection.iterator();

			while (it.hasNext()) {
				Object obj = it.next();
				this.encodeObject(field, obj, false);
			}

			return this;
		} else if (value instanceof Map) {
			// Each entry becomes a length-delimited message under this field, written even when
			// empty. Inside it, a zero or empty key or value is dropped.
			Map<?, ?> map = (Map<?, ?>) value;
			Iterator<?> it = map.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
				this.encodeNested(NULL_ENCODER, field, entry, false);
			}

			return this;
		} else if (value instanceof Double) {
			// Double and Float are checked before Number, which would otherwise write them as
			// varints of longValue. 1.0 under tag 3 gives key 25, then 00 00 00 00 00 00 F0 3F.
			// Because -0.0 equals 0.0, it is dropped too.
			double doubleValue = ((Double) value).doubleValue();
			if (prd && doubleValue == 0.0D) {
				return this;
			}
			this.writeVarint32((tagOf(field) << 3) | 1);
			this.outputStream.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
			return this;
		} else if (value instanceof Float) {
			float floatValue = ((Float) value).floatValue();
			if (prd && floatValue == 0.0F) {
				return this;
			}
			this.writeVarint32((tagOf(field) << 3) | 5);
			this.outputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
			return this;
		} else if (value instanceof Number) {
			// Covers Integer, Long, Short and Byte through longValue. A negative Integer therefore
			// takes ten bytes.
			long longValue = ((Number) value).longValue();
			if (prd && longValue == 0L) {
				return this;
			}
			this.writeVarint32(tagOf(field) << 3);
			this.writeVarint64(longValue);
			return this;
		} else if (value instanceof Boolean) {
			boolean boolValue = ((Boolean) value).booleanValue();
			this.encodeVarint(field, boolValue ? 1 : 0, prd);
			return this;
		} else if (value instanceof byte[]) {
			byte[] byteArray = (byte[]) value;
			if (prd && byteArray.length == 0) {
				return this;
			}
			this.writeVarint32((tagOf(field) << 3 | 2));
			this.writeVarint32(byteArray.length);
			this.outputStream.write(byteArray);
			return this;
		} else {
			// Lookup uses the exact runtime class, so a subclass of a registered type falls
			// through to the later branches.
			ObjectEncoder<?> objectEncoder = this.objectEncoders.get(value.getClass());
			ValueEncoder valueEncoder;
			if (objectEncoder != null) {
				this.encodeNested(objectEncoder, field, value, prd);
				return this;
			} else if ((valueEncoder = this.valueEncoders.get(value.getClass())) != null) {
				// The shared context takes one value, under this field and with this prd flag.
				this.context.done = false;
				this.context.fieldDescriptor = field;
				this.context.skipDefault = prd;
				valueEncoder.encode(value, this.context);
				return this;
			} else if (value instanceof ProtoEnum) {
				// ProtoEnum is checked first so its declared number is written rather than its
				// ordinal. Both enum branches skip zero whatever prd is.
				this.encodeVarint(field, ((ProtoEnum) value).getNumber(), true);
				return this;
			} else if (value instanceof Enum) {
				this.encodeVarint(field, ((Enum) value).ordinal(), true);
				return this;
			} else {
				// A value no earlier branch matched goes to fallbackEncoder as a nested message.
				this.encodeNested(this.fallbackEncoder, field, value, prd);
				return this;
			}
		}
	}

	/**
	 * Writes an int field as wire type 0. Value 300 under tag 1 gives 08 AC 02.
	 */
	public final void encodeVarint(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
		if (skipDefault && value == 0) return;
		Protobuf protobuf = field.getProperty(Protobuf.class);
		if (protobuf == null) {
			throw new EncodingException("Field has no @Protobuf config");
		}
		this.writeVarint32(protobuf.tag() << 3);
		this.writeVarint32(value);
	}

	public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor field, Object value, boolean prd) throws IOException {

		long size;
		// first pass only measures the encoded length of the nested message
		try (CountingOutputStream countingStream = new CountingOutputStream()) {
			// The stream is restored in finally, so an encoder exception cannot leave the counting
			// stream in place.
			OutputStream previousStream = this.outputStream;
			this.outputStream = countingStream;

			try {
				objectEncoder.encode(value, this);
			} finally {
				this.outputStream = previousStream;
			}
			size = countingStream.count;
		}

		// With prd, an empty nested message is left out entirely, key included.
		if (prd && size == 0L) {
			return;
		}

		// The second pass writes the key and the measured length, then runs the encoder again on
		// the real stream. The encoder must therefore produce the same bytes both times.
		this.writeVarint32((tagOf(field) << 3 | 2));
		this.writeVarint64(size);
		objectEncoder.encode(value, this);
	}

	/**
	 * Emits 7 bits per byte, low bits first, and sets the high bit on every byte but the last: 300
	 * gives AC 02. >>> shifts in zeros, so a negative int ends after five bytes.
	 */
	public final void writeVarint32(int value) throws IOException {
		while ((value & -128L) != 0L) {
			this.outputStream.write(value & 127 | 128);
			value >>>= 7;
		}

		this.outputStream.write(value & 127);
	}


	/**
	 * Same scheme for longs. A negative value always takes ten bytes.
	 */
	public final void writeVarint64(long value) throws IOException {
		while ((value & -128L) != 0L) {
			this.outputStream.write((int) value & 127 | 128);
			value >>>= 7;
		}

		this.outputStream.write((int) value & 127);
	}

}
