/*
 * Copies the audio service's position into the seek bar and current time text. While the service
 * plays, positionUpdater is reposted every 1000 ms. A position of -1 shows 0:00.
 */
package com.mivorio.dev315366.app339868;

import android.widget.SeekBar;

class PlayerV2ProgressTask
	implements Runnable
{
	final Radio57125 player;

	PlayerV2ProgressTask(Radio57125 player)
	{
		this.player = player;
	}

	public final void run()
	{
		AudioService audioService = player.audioService;
		if (audioService != null) {
			SeekBar seekBar = player.seekBar;
			if (seekBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					player.setCurrentTimeText(Radio57125.formatTime(position));
				}
				else {
					// The -1 still goes to the seek bar, which clamps it to its minimum.
					seekBar.setProgress(position);
					player.setCurrentTimeText("0:00");
				}
				// Once playback stops or pauses the chain ends, so positionUpdater has to be
				// posted again to resume updates.
				if (audioService.isPlaying())
					seekBar.postDelayed(player.positionUpdater, 1000L);
			}
			else {
				// Without a seek bar, the time view carries the next post.
				int position = audioService.getPosition();
				if (position != -1)
					player.setCurrentTimeText(Radio57125.formatTime(position));
				else
					player.setCurrentTimeText("0:00");
				// This branch needs currentTimeView to be non-null.
				if (audioService.isPlaying())
					player.currentTimeView.postDelayed(player.positionUpdater, 1000L);
			}
		}
	}
}
