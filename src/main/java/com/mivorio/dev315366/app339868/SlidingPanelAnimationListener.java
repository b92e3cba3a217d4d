package com.mivorio.dev315366.app339868;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to a SlidingPanel's fade-out: when it ends, the panel is taken out of the layout.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The panel stays visible while it fades.
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // The fade does not repeat.
    }
}
