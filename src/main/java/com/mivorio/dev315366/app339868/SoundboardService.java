/*
 * Plays short clips through the AudioService base class, supplying its own action strings and
 * leaving every playback callback empty. Started intents are dispatched straight to the base
 * class's playback methods. Replaying while a clip is playing seeks it back to the start first.
 * Playback begins once the player reports it is prepared. The service is not recreated after the
 * system kills it.
 */
package com.mivorio.dev315366.app339868;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev315366.app339868.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev315366.app339868.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev315366.app339868.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev315366.app339868.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev315366.app339868.soundboard.action.REWIND";
    }

    /**
     * Left empty, so this service reports no track, state or position changes through these hooks.
     */
    @Override
    protected final void onTrackChanged(String trackNum) {
    }

    @Override
    protected final void onPlaybackStarted() {
    }

    @Override
    protected final void onPlaybackResumed() {
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPositionChanged(String trackNum, long positionMillis) {
    }

    /**
     * Example: a second PLAY while a clip is playing seeks to position 0, if the player supports
     * SEEK_TO, and then runs the base startPlayback, so the clip restarts.
     */
    @Override
    final void startPlayback(Intent intent) {

        // If a clip is already playing, seek it back to the start
        if (playerState == PlayerState.Playing) {
            if (player != null) {
                if (player.supports(MediaCommand.SEEK_TO)) {
                    player.seekTo(0);
                }
            }
        }

        super.startPlayback(intent);
    }

    /**
     * No request is made when focus is already held. audioFocus becomes Focused only when the
     * helper grants the request, and stays as it was on a refusal or when no helper exists.
     */
    @Override
    final void requestAudioFocus() {

        // Request audio focus for the music stream if not already focused
        if (audioFocus != AudioFocus.Focused) {
            if (audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                    audioFocus = AudioFocus.Focused;
                }
            }
        }
    }

    @Override
    final int getPlaybackCode() {
        return 1;
    }

    @Override
    final int getPauseCode() {
        return 2;
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return new ServiceBinder(this);
    }

    /**
     * The state is set to Playing and the notification updated before the player actually starts.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        setPlayerState(PlayerState.Playing);

        // Update the notification
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");

        startPlayer();
    }

    /**
     * Does not call super.onStartCommand, so only the actions listed here are handled. A null
     * intent or an unmatched action does nothing. START_NOT_STICKY keeps the system from
     * recreating the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app339868.soundboard.action.PLAY".equals(action)) {

                startPlayback(intent);
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.PAUSE".equals(action)) {

                pause(true);

            } else if ("com.mivorio.dev315366.app339868.soundboard.action.SKIP".equals(action)) {

                skip();
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.STOP".equals(action)) {

                stop();
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.REWIND".equals(action)) {

                rewind();
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.URL".equals(action)) {

                playUrl(intent);
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {

                pauseIfPlaying();
            } else if ("com.mivorio.dev315366.app339868.soundboard.action.PLAY_IF_PAUSED".equals(action)) {

                playIfPaused(intent);
            }
        }

        return START_NOT_STICKY;
    }
}
