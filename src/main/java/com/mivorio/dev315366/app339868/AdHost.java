package com.mivorio.dev315366.app339868;

import com.google.android.gms.ads.InterstitialAd;

/**
 * What shows an interstitial ad and hears back from AdStateListener.
 */
abstract class AdHost {
    /** The interstitial being loaded or shown; null once it failed or closed. */
    InterstitialAd interstitialAd;

    /** The ad finished loading, successfully or not. */
    abstract void finishLoading();

    /** The ad could not be loaded. */
    abstract void onLoadFailed();

    /** The user closed the ad. */
    abstract void onAdClosed();
}
