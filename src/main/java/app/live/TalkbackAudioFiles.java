package app.live;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Files of the talkback path for IP cameras: the recording is converted by FFmpeg into raw mu-law
 * audio, written next to WavRecorder's record.wav in the talkback data directory.
 */
public final class TalkbackAudioFiles {

    /** Read by TalkbackRecordingListener before a conversion; no conversion state is kept here. */
    public static int state;

    /**
     * Same talkback directory as WavRecorder.wavFile(). If the directory is unavailable, this falls
     * back to an empty path.
     */
    public static File getMulawFile() {
        String outputPath = "";
        try {
            outputPath = MetadataQueue.getDataDir("/talkback").getPath() + "/record.ulaw";
        } catch (FileNotFoundException e) {e.toString();}
        return new File(outputPath);
    }
}
