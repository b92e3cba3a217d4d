package com.mivorio.dev315366.app339868;

import android.content.Context;

/**
 * Audio state kept across an interstitial ad: the player is paused while the ad shows, and
 * AdStateListener resumes it when the ad is closed.
 */
class InterstitialHelperBase {
    /** Application context of the screen showing the ad; cleared when the ad closes. */
    static Context adContext;
    /** Whether audio is to be resumed when the ad closes. */
    static boolean resumeAudioAfterAd;
    /** The item that was playing when the ad paused it; null when nothing is to be resumed. */
    static AudioItem pausedAudioItem;
    /** Whether the ad paused the player. */
    static boolean audioPaused;

    /**
     * Called when the ad closes with a resume requested: the request is used up, so a later close
     * does not resume again.
     */
    static void restoreAudioState(Context context) {
        resumeAudioAfterAd = false;
    }
}
