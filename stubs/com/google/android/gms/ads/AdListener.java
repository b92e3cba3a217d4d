/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, whose SDK is not part of
 * this build. It keeps the obfuscated callback names the app's AdStateListener overrides:
 * a() = onAdLoaded, a(int) = onAdFailedToLoad, b() = onAdClosed. Nothing calls them here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
