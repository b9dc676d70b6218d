/*
 * Single-value context handed to a ValueEncoder by ProtobufDataEncoder.encodeObject, which first
 * sets fieldDescriptor and skipDefault and clears done. The first add writes its value under that
 * field through the writer. A second add before the next reset throws EncodingException. Strings
 * and boxed values go through encodeObject, while ints and booleans go through encodeVarint, so
 * skipDefault drops zero, false and empty values.
 */
package app.protobuf.encoding;

import java.io.IOException;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

public final class ProtobufValueContext implements ValueEncoderContext {
	/**
	 * Set by the first add. Only encodeObject clears it again.
	 */
	public boolean done = false;
	public FieldDescriptor fieldDescriptor;
	public boolean skipDefault = false;
	public final ProtobufDataEncoder writer;

	public ProtobufValueContext(ProtobufDataEncoder writer) {
		this.writer = writer;
	}

	public ValueEncoderContext add(String value) throws IOException {
		if (this.done) {
			throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
		}
		this.done = true;
		this.writer.encodeObject(this.fieldDescriptor, value, this.skipDefault);
		return this;
	}

	public ValueEncoderContext add(boolean value) throws IOException {
		if (this.done) {
			throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
		}
		this.done = true;
		this.writer.encodeVarint(this.fieldDescriptor, value ? 1 : 0, this.skipDefault);
		return this;
	}

	public ValueEncoderContext add(int value) throws IOException {
		if (this.done) {
			throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
		}
		this.done = true;
		this.writer.encodeVarint(this.fieldDescriptor, value, this.skipDefault);
		return this;
	}

	public ValueEncoderContext add(long value) throws IOException {
		// Boxes to Long, which encodeObject writes as a varint through its Number branch. Float,
		// double and byte[] likewise reach their fixed-width or length-delimited branches.
		return addObject(value);
	}

	public ValueEncoderContext add(float value) throws IOException {
		return addObject(value);
	}

	public ValueEncoderContext add(double value) throws IOException {
		return addObject(value);
	}

	public ValueEncoderContext add(byte[] value) throws IOException {
		return addObject(value);
	}

	public final ValueEncoderContext addObject(Object value) throws IOException {
		if (this.done) {
			throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
		}
		this.done = true;
		this.writer.encodeObject(this.fieldDescriptor, value, this.skipDefault);
		return this;
	}
}
