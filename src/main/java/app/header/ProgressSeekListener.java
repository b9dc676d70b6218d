/*
 * Connects seek-bar drags to the player through the owning VideoProgressBar, pausing its refresh
 * loop while the user drags and restarting it on release.
 */
package app.header;

import android.widget.SeekBar;

import app.player.PlayerControls;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	public final VideoProgressBar owner;

	public ProgressSeekListener(final VideoProgressBar videoProgressBar) {
		this.owner = videoProgressBar;
	}

	@Override
	public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
		if (!fromUser) return;

		final PlayerControls videoPlayer = this.owner.player;
		if (videoPlayer == null) return;

		// Long arithmetic avoids int overflow: duration 180000 at progress 25 seeks to 45000.
		final int newPosition = (int) ((long) videoPlayer.getDuration() * (long) progress / 100L);
		this.owner.player.seekTo(newPosition);
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {
		this.owner.show();
		this.owner.userSeeking = true;
		// Drops pending refresh messages so updates don't move the thumb under the finger.
		this.owner.progressHandler.removeMessages(1);
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {
		this.owner.userSeeking = false;
		this.owner.updateProgress();
		this.owner.show();
		this.owner.progressHandler.sendEmptyMessage(1);
	}
}
