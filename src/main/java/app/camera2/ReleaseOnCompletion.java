/*
 * Releases the given semaphore when a MediaPlayer finishes playback, waking a thread that waits on
 * it.
 */
package app.camera2;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

public final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {
	public final Semaphore semaphore;

	public ReleaseOnCompletion(Semaphore semaphore) {
		super();
		this.semaphore = semaphore;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		semaphore.release();
	}
}
