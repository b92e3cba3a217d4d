package com.mivorio.dev315366.app339868;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation when run later. The weak reference keeps a queued task from holding the view
 * alive.
 */
final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View targetView, Animation animation) {
        this.viewRef = new WeakReference(targetView);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View targetView = (View) this.viewRef.get();
        Animation animation = this.animation;
        // Nothing happens if the view was collected, the animation is null, or the visibility is
        // GONE.
        if (targetView != null && animation != null && targetView.getVisibility() != View.GONE) {
            targetView.startAnimation(animation);
        }
    }
}
