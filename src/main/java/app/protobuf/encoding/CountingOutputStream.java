/*
 * Discards written bytes and only adds their number to count. ProtobufDataEncoder.encodeNested
 * writes a nested message into it once to learn its length.
 */
package app.protobuf.encoding;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    public long count = 0;

    @Override
    public void write(int b) {
        this.count += 1;
    }

    @Override
    public void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // Same bounds rule as OutputStream.write. The off + len < 0 test catches int overflow, for
        // example off 1 with len Integer.MAX_VALUE.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length
                || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += len;
    }
}
