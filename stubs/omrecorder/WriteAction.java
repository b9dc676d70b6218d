// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). Writes each pulled chunk to the recording's output.
package omrecorder;

import java.io.IOException;
import java.io.OutputStream;

public interface WriteAction {
    void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException;

    final class Default implements WriteAction {
        @Override public void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException {
            outputStream.write(audioChunk.toBytes(), 0, audioChunk.readCount());
        }
    }
}
