/*
 * Placeholder ad network that serves nothing. canShow, isLoaded, showInView and showInGroup each
 * return false, and both default dimensions are 0. None of them touches the activity, view or
 * group passed in.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullNetworkDelta extends AdBase {
    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    public final boolean isLoaded(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View container) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, AdContainer adConfig) {
        return false;
    }

    @Override
    protected final int getDefaultWidth() {
        return 0;
    }

    @Override
    protected final int getDefaultHeight() {
        return 0;
    }
}
