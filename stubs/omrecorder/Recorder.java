// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). A recording that can be started once and stopped.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;
}
