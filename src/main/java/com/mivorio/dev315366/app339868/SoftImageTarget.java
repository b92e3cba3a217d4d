/*
 * Applies a loaded drawable to an ImageView held through a soft reference. It does so only while
 * the view's tag is still the Integer this target was created with.
 */
package com.mivorio.dev315366.app339868;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageTarget implements DrawableCallback {
    private final SoftReference imageRef;
    private final int expectedTag;

    public SoftImageTarget(ImageView targetView, int tag) {
        this.imageRef = new SoftReference(targetView);
        this.expectedTag = tag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView targetView = (ImageView) this.imageRef.get();
        if (targetView != null) {
            Object currentTag = targetView.getTag();
            if (currentTag != null && (currentTag instanceof Integer) &&
                    ((Integer) currentTag).intValue() == this.expectedTag) {
                // Clearing the tag makes later deliveries for the same tag do nothing. Likewise, a
                // view retagged with 5 ignores a late delivery meant for tag 3.
                targetView.setTag(null);
                targetView.setImageDrawable(drawable);
            }
        }
    }
}
