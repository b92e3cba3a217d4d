package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for AudioService and tells it when another app takes focus
 * or hands it back.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /** Asks for lasting focus on the given stream; true when it is granted. */
    @SuppressWarnings("deprecation")
    boolean requestFocus(int streamType) {
        return audioManager != null && audioManager.requestAudioFocus(this, streamType,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Gives focus back; true when the system took it. */
    @SuppressWarnings("deprecation")
    boolean abandonFocus() {
        return audioManager != null && audioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                service.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                service.onLostAudioFocus(true, true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                service.onLostAudioFocus(false, true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                service.onLostAudioFocus(false, false);
                break;
            default:
                break;
        }
    }
}
