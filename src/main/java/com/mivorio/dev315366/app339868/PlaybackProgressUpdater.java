/*
 * Updates the radio's playback position once per run: with a seek bar it sets the bar and the time
 * text, and without one only the text. While the service is playing it reposts
 * radio.positionUpdater after 1000 ms, so the updates end once playback stops.
 */
package com.mivorio.dev315366.app339868;

final class PlaybackProgressUpdater
  implements Runnable
{
  final Radio57117 radio;

  PlaybackProgressUpdater(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (radio.audioService != null) {
      if (radio.seekBar != null)
      {
        int position = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00, while setProgress still receives -1 as is.
        if (position != -1)
        {
          radio.seekBar.setProgress(position);
          radio.setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
          radio.seekBar.setProgress(position);
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      }
      else
      {
        // With no seek bar the reposting goes through timeCurrentView, which must then be non-null
        // because it is not checked.
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setCurrentTime(TimeFormatter.format(position));
        } else {
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
      }
    }
  }
}
