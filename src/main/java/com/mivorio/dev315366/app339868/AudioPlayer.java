package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * One android.media.MediaPlayer for one track, with what AudioService needs to know about it:
 * whether it is prepared and which commands the track allows. A new one is made for every track
 * and released when the track is left.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
    private final MediaPlayer mediaPlayer;
    private final MediaPlayer.OnPreparedListener preparedListener;
    private boolean live;
    private boolean prepared;
    private boolean started;
    private boolean released;

    AudioPlayer(Context context, MediaPlayer.OnPreparedListener preparedListener,
            MediaPlayer.OnCompletionListener completionListener,
            MediaPlayer.OnErrorListener errorListener) {
        this.preparedListener = preparedListener;
        mediaPlayer = new MediaPlayer();
        // Keeps the CPU running while the screen is off.
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        setStreamType(mediaPlayer);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
    }

    @SuppressWarnings("deprecation")
    private static void setStreamType(MediaPlayer mediaPlayer) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Points the player at the item: an ASSET is opened from the assets as folder/uri, anything
     * else is played from its URL. Throws IOException when the source can't be opened.
     */
    void setSource(Context context, AudioItem item, String folder) throws IOException {
        live = item.getSourceType().isLive();
        if (item.isAsset()) {
            String path = folder != null && folder.length() > 0
                    ? folder + "/" + item.getUri() : item.getUri();
            AssetFileDescriptor descriptor = context.getAssets().openFd(path);
            try {
                mediaPlayer.setDataSource(descriptor);
            }
            finally {
                descriptor.close();
            }
        }
        else {
            mediaPlayer.setDataSource(item.getUri());
        }
    }

    void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        preparedListener.onPrepared(mp);
    }

    boolean isPrepared() {
        return prepared && !released;
    }

    /** Whether the loaded track allows the command now. */
    boolean supports(MediaCommand command) {
        switch (command) {
            case SEEK_TO:
                return isPrepared() && !live;
            default:
                return false;
        }
    }

    void start() {
        if (isPrepared() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            started = true;
        }
    }

    /** Whether the track has been started before, so that starting it again resumes it. */
    boolean hasStarted() {
        return started;
    }

    void pause() {
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    void seekTo(int positionMillis) {
        if (supports(MediaCommand.SEEK_TO)) {
            mediaPlayer.seekTo(positionMillis);
        }
    }

    /** The position in ms, or -1 until the track is prepared. */
    int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : -1;
    }

    void setVolume(float volume) {
        if (!released) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    void release() {
        if (!released) {
            released = true;
            mediaPlayer.release();
        }
    }
}
