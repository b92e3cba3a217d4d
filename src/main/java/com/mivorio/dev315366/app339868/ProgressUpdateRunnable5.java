/*
 * Shows the service's playback position as elapsed time, and on the seek bar when there is one. It
 * posts itself again after one second for as long as the service is playing.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdateRunnable5
    implements Runnable
{

    final Radio57128 radio;

    ProgressUpdateRunnable5(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        boolean playing;
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getPosition();
            // A position of -1 shows 0:00, yet -1 is still passed to the seek bar.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                Radio57128.showElapsedTime(radio, Radio57128.formatTime(position));
            } else
            {
                radio.seekBar.setProgress(position);
                Radio57128.showElapsedTime(radio, "0:00");
            }
            // Reposting only while playing means a pause or stop ends the update loop on its own.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            // Without a seek bar, the repost goes through timeCurrentView, which must then be
            // non-null.
            Radio57128 host = radio;
            int position = radio.audioService.getPosition();
            if(position != -1)
                Radio57128.showElapsedTime(radio, Radio57128.formatTime(position));
            else
                Radio57128.showElapsedTime(radio, "0:00");
            playing = radio.audioService.isPlaying();
            if(playing)
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
        return;
    }
}
