/*
 * Hand-built instance of the Protobuf annotation that carries only a tag number, with intEncoding
 * fixed to DEFAULT. It lets FieldDescriptors built in code hold the tag that ProtobufDataEncoder
 * reads through getProperty(Protobuf.class).
 */
package app.protobuf.encoding;

import java.lang.annotation.Annotation;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public IntEncoding intEncoding() {
        return IntEncoding.DEFAULT;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Reports Protobuf as its annotation type, as Annotation requires.
        return Protobuf.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Protobuf)) return false;

        ProtobufTag other = (ProtobufTag) o;
        // The intEncoding comparison is always true, so equality rests on the tag alone.
        return tag == other.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    @Override
    public int hashCode() {
        // Follows the Annotation hashCode rule: for each member, add 127 times the hash of the
        // member name, XORed with the value's hash. An int's hash is the int itself.
        int result = 0;
        result += (127 * "tag".hashCode()) ^ tag;
        result +=
                (127 * "intEncoding".hashCode()) ^
                        IntEncoding.DEFAULT.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag="
                + tag
                + "intEncoding="
                + IntEncoding.DEFAULT
                + ")";
    }
}
