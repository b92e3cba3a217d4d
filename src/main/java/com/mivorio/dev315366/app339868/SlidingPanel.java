/*
 * A LinearLayout that, when inflated from XML, reads an animation duration from its styled
 * attributes and loads the fade animation. It starts closed and keeps an animation listener bound
 * to itself.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet atributos) {
        super(context, atributos);

        TypedArray styledAttributes = context.obtainStyledAttributes(atributos, PanelStyleable.SlidingPanel, 0, 0);
        // Index 0 of the PanelStyleable.SlidingPanel array, falling back to 300 when the attribute
        // is absent.
        animationDuration = styledAttributes.getInt(0, 300);
        // recycle hands the TypedArray back for reuse, so it must come after every read.
        styledAttributes.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + isOpen;
    }
}
