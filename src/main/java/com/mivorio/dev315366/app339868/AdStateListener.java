/*
 * Relays events from the Google Mobile Ads AdListener base class to an AdHost. On the close path
 * it also restores audio playback, using state kept in InterstitialHelperBase statics.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdStateListener extends AdListener {
    final AdHost host;

    AdStateListener(AdHost host) {
        this.host = host;
    }

    @Override
    public final void a() {
        this.host.finishLoading();
    }

    @Override
    public final void a(int errorCode) {
        new StringBuilder().append("onAdFailedToLoad ").append(errorCode).toString();
        // On failure, the host's loading state ends and its interstitial reference is dropped
        // before onLoadFailed runs, so the host sees no stale ad while handling the failure.
        this.host.finishLoading();
        this.host.interstitialAd = null;
        this.host.onLoadFailed();
    }

    @Override
    public final void b() {
        this.host.interstitialAd = null;
        Context appContext = InterstitialHelperBase.adContext;
        // Audio is restored only if a context is still stored and resumeAudioAfterAd is set. A
        // paused item is replayed through AudioService and then cleared; otherwise only the paused
        // flag is reset.
        if (appContext != null && InterstitialHelperBase.resumeAudioAfterAd) {
            InterstitialHelperBase.restoreAudioState(appContext);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent playIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.PLAY_IF_PAUSED", null,
                        appContext, AudioService.class);
                playIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                appContext.startService(playIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // adContext is cleared on every close, whether or not audio was restored, so it cannot
        // carry over to the next ad.
        InterstitialHelperBase.adContext = null;
        this.host.onAdClosed();
    }
}
