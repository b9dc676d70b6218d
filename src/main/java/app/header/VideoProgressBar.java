/*
 * Mirrors a player's position on a 0–100 progress bar, with buffering as secondary progress. A
 * handler loop on message 1 calls updateProgress and reschedules itself while playing, not
 * seeking, and the player reports playback; show starts the loop, and hide and
 * ProgressSeekListener stop it.
 */
package app.header;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.player.PlayerControls;

public final class VideoProgressBar {
	public static final int TAG_ID;
	public final ProgressBar progressBar;
	public boolean userSeeking = false;
	public boolean playing = false;
	public PlayerControls player;
	public final Handler progressHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {

			if (msg.what == 1) {
				try {
					int pos = VideoProgressBar.this.updateProgress();
					if (!VideoProgressBar.this.userSeeking && VideoProgressBar.this.playing && VideoProgressBar.this.player.isPlaying()) {
						// Waits until the next multiple of 100 in position units: position 1234
						// gives a delay of 66.
						this.sendMessageDelayed(this.obtainMessage(1), (long) (100 - pos % 100));
					}
				} catch (Exception e) {
					e.toString();
				}
			}

		}
	};

	static {
		TAG_ID = 0;
	}

	public VideoProgressBar(final SeekBar progressBar) {
		this.progressBar = progressBar;

		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			progressBar.setMax(100);
		}

	}

	public final void hide() {
		// INVISIBLE keeps the bar's layout space; hide and show both need a non-null bar.
		this.progressBar.setVisibility(View.INVISIBLE);

		try {
			this.progressHandler.removeMessages(1);
		} catch (IllegalArgumentException e) {

		}

		this.playing = false;
	}

	public final int updateProgress() {
		if (this.player == null) {
			return 0;
		} else if (this.userSeeking) {
			return 0;
		} else {
			int position = this.player.getCurrentPosition();
			int duration = this.player.getDuration();
			ProgressBar progressBar = this.progressBar;

			if (progressBar != null) {
				// The duration check avoids division by zero; position 30000 of 120000 gives 25.
				// Returns the raw position, or 0 with no player or while seeking.
				if (duration > 0) {
					progressBar.setProgress((int) (position * 100L / (long) duration));
				}

				int percent = this.player.getBufferPercentage();
				progressBar.setSecondaryProgress(percent);
			}

			return position;
		}
	}

	public final void show() {
		this.progressBar.setVisibility(View.VISIBLE);
		if (!this.playing) {
			this.updateProgress();
		}

		this.playing = true;
		this.progressHandler.sendEmptyMessage(1);
	}
}
