package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network as AdNetworkManager sees it. No ad SDK is linked into this app, so a network is
 * never ready and shows nothing unless a subclass says otherwise. Subclasses override one of two
 * equivalent families of methods (isReady/initialize/attachToView/showAd/getAdWidth/getAdHeight,
 * or canShow/isLoaded/showInView/showInGroup/getDefaultWidth/getDefaultHeight); the second family
 * answers through the first.
 */
public abstract class AdBase {
    /** Told when this network, used as a fallback, can't show its ad. */
    FallbackListener fallbackListener;
    /** Set when AdNetworkManager picked this network as a fallback. */
    boolean isFallback;

    protected boolean isReady() {
        return false;
    }

    public boolean initialize(Activity activity) {
        return false;
    }

    protected boolean attachToView(Activity activity, View view) {
        return false;
    }

    public boolean showAd(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    protected boolean canShow() {
        return isReady();
    }

    public boolean isLoaded(Activity activity) {
        return initialize(activity);
    }

    protected boolean showInView(Activity activity, View container) {
        return attachToView(activity, container);
    }

    public boolean showInGroup(Activity activity, ViewGroup group, AdContainer container) {
        return showAd(activity, group, container);
    }

    protected int getDefaultWidth() {
        return getAdWidth();
    }

    protected int getDefaultHeight() {
        return getAdHeight();
    }

    /** Lifecycle calls AdNetworkManager passes on; a network without an SDK has nothing to do. */
    void onActivityCreate(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }
}
