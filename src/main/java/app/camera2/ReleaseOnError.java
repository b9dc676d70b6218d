/*
 * Releases the given semaphore when a MediaPlayer reports an error, and returns false to leave the
 * error unhandled.
 */
package app.camera2;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

public final class ReleaseOnError implements MediaPlayer.OnErrorListener {
	public final Semaphore semaphore;

	public ReleaseOnError(Semaphore semaphore) {
		super();
		this.semaphore = semaphore;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		semaphore.release();
		return false;
	}
}
