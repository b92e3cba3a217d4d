/*
 * Elapsed-time updater for a Radio57116 screen. Each run reads the service position, shows it as
 * text and as seek-bar progress, and posts itself again while audio plays.
 */
package com.mivorio.dev315366.app339868;

/**
 * Radio57116's elapsed-time updater, written after Radio57117's PlaybackProgressUpdater (the name
 * ProgressUpdater is Radio57109's).
 */
final class ProgressUpdater57116
  implements Runnable
{
  final Radio57116 radio;

  ProgressUpdater57116(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (radio.audioService != null) {
      int position = radio.audioService.getPosition();
      // The service reports -1 when the position is unknown, and that shows as "0:00". A position
      // of 65000 ms goes through TimeFormatter.format instead.
      String time = position != -1 ? TimeFormatter.format(position) : "0:00";
      if (radio.seekBar != null)
      {
        radio.seekBar.setProgress(position);
        radio.setTimeText(time);
        // It reposts only while playing, so a pause or stop ends the one-second loop until
        // something posts progressUpdater again.
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        }
      }
      else
      {
        radio.setTimeText(time);
        // With no seek bar the time view carries the repost, and a missing time view ends the
        // loop.
        if (radio.audioService.isPlaying() && radio.timeView != null) {
          radio.timeView.postDelayed(radio.progressUpdater, 1000L);
        }
      }
    }
  }
}
