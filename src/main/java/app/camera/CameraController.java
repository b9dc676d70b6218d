package app.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import app.camera2.CameraDevice;
import app.camera2.VideoRecorder2;
import app.recording.CameraConfig;
import session.CameraSession;

/**
 * Runs the camera tasks (start/stop session, switch camera, focus, pictures) one at a time on its
 * own thread. Every task takes {@link #lock}. It holds the engine (state.config) and the address
 * the live stream is published to (session).
 */
public final class CameraController {
    public static final Object lock = new Object();
    /** The controller built last; the static calls act on it. */
    public static volatile CameraController instance;

    public volatile boolean running = true;
    /** True when the session is published live rather than recorded in chunks. */
    public boolean live = false;
    public volatile boolean sessionStarted = false;
    public int retryCount = 0;
    public boolean hasMultipleCameras = false;

    public final State state = new State();
    public final Session session = new Session();
    public final HandlerThread thread;
    public final Handler handler;
    /** Tasks posted and not yet finished. */
    public final AtomicInteger queued = new AtomicInteger();

    public interface CompletionCallback {
        void onSuccess();

        void onFailure();

        /** Runs before the task changes the camera. */
        default void beforeRun() {
        }

        /** Runs when the task is over. */
        default void afterRun() {
            onSuccess();
        }
    }

    public static final class State {
        public Config config;
    }

    /** The engine: the device that previews and the recorder that writes chunks. */
    public static final class Config {
        public CameraDevice device;
        public VideoRecorder2 recorder;

        public void start() throws IOException {
            device.start();
        }
    }

    /** Where and as whom the live stream is published. */
    public static final class Session {
        public String user;
        public String password;
        public String host;
        public int port;
        public String path;
    }

    public CameraController(CameraDevice device, VideoRecorder2 recorder) {
        Config config = new Config();
        config.device = device;
        config.recorder = recorder;
        state.config = config;
        thread = new HandlerThread("CameraController");
        thread.start();
        handler = new Handler(thread.getLooper());
        instance = this;
    }

    public final void post(final Runnable task) {
        queued.incrementAndGet();
        handler.post(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    queued.decrementAndGet();
                }
            }
        });
    }

    public final void submit(Runnable task) {
        post(task);
    }

    public final void log(String message) {
        Log.d("CameraController", message);
    }

    /** Stops the device's output (encoder/stream); with release the camera is released too. */
    public final void stopOutput(boolean release) {
        Config config = state.config;
        if (config == null) return;
        try {
            config.device.stop();
            if (release) {
                config.device.releaseResources();
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /** Drops the live session. */
    public final void releaseSession() {
        Config config = state.config;
        if (config != null && CameraSession.current == config.device) {
            CameraSession.current = null;
        }
        if (CameraSession.current != null) {
            CameraSession.current.stop();
            CameraSession.current = null;
        }
    }

    /** Restarts the output of a started session after the camera was changed. */
    public static void resumeSession(CameraController controller) throws IOException {
        Config config = controller.state.config;
        if (config == null || !controller.sessionStarted) return;
        if (CameraSession.current == null) {
            CameraSession.current = config.device;
        }
        if (!config.device.mStreaming) {
            config.start();
        }
        CameraConfig.streamCount++;
    }

    /** Drops camera tasks that were queued but have not run yet. */
    public static void cancelPending() {
        CameraController controller = instance;
        if (controller != null) {
            controller.handler.removeCallbacksAndMessages(null);
            controller.queued.set(0);
        }
    }

    public final boolean isWriting() {
        Config config = state.config;
        return config != null && config.recorder != null && config.recorder.recording;
    }

    public final int getWriteQueueSize() {
        return queued.get();
    }

    /** Free space in MB where the chunks are written. */
    public final int getBytesFree() {
        Config config = state.config;
        if (config == null || config.device.outputDir == null) return 0;
        File dir = new File(config.device.outputDir);
        if (!dir.exists()) dir = dir.getParentFile();
        if (dir == null || !dir.exists()) return 0;
        return (int) (new StatFs(dir.getPath()).getAvailableBytes() / (1024L * 1024L));
    }

    public final void quit() {
        post(new StopSessionTask(this));
        post(new Runnable() {
            public void run() {
                running = false;
            }
        });
        thread.quitSafely();
    }
}
