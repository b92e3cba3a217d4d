package com.mivorio.dev315366.app339868;

final class ProgressUpdateRunnable57127
    implements Runnable
{

    ProgressUpdateRunnable57127(Radio57127 radio57127)
    {
        radio = radio57127;
    }

    // Updates the position display and reschedules itself every second while playing
    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A position of -1 shows "0:00", but the seek bar is still set to -1.
                if (j != -1)
                {
                    radio.seekBar.setProgress(j);
                    Radio57127.setCurrentTimeLabel(radio, Radio57127.formatTime(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    Radio57127.setCurrentTimeLabel(radio, "0:00");
                }
                // It reposts only while playing, so updates stop on pause or stop. It posts
                // radio.progressRunnable, so the loop continues only if that field is this runnable.
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else
            {
                // Without a seek bar only the label is updated.
                int i = radio.audioService.getPosition();
                if (i != -1)
                {
                    Radio57127.setCurrentTimeLabel(radio, Radio57127.formatTime(i));
                } else
                {
                    Radio57127.setCurrentTimeLabel(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // timeCurrentView must be non-null here while playing.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }

    final Radio57127 radio;
}
