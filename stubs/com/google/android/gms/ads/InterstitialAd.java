/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd, whose SDK is not part
 * of this build. The app only holds and clears a reference to one (AdHost.interstitialAd).
 */
package com.google.android.gms.ads;

public final class InterstitialAd {
    private InterstitialAd() {
    }
}
