/*
 * Refreshes the shown playback position from the audio service. While the service reports playing,
 * it posts the radio's progressUpdater again after 1000 ms on whichever view is present, so the
 * loop ends by itself once playback stops.
 */
package com.mivorio.dev315366.app339868;

final class Radio57111ProgressRunnable
  implements Runnable
{
  final Radio57111 radio;

  Radio57111ProgressRunnable(Radio57111 radio)
  {
    this.radio = radio;
  }

  // Updates the shown playback position and reschedules itself every second while playing
  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        // -1 means no position: the time shows "0:00", but the seek bar still receives -1.
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          Radio57111.showCurrentTime(this.radio, Radio57111.formatTime(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          Radio57111.showCurrentTime(this.radio, "0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
      }
      else
      {
        // Without a seek bar, currentTimeView carries the repost and is dereferenced while
        // playing, so it must be set.
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          Radio57111.showCurrentTime(this.radio, Radio57111.formatTime(position));
        else
          Radio57111.showCurrentTime(this.radio, "0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
      }
    }
  }
}
