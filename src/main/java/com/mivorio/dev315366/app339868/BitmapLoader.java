package com.mivorio.dev315366.app339868;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * The name the screens use for ImageLoader: sets a drawable on an ImageView, downsampled so large
 * background images fit the texture limits.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static void loadBitmap(ImageView image, Resources resources, int resId) {
        ImageLoader.loadBitmap(image, resources, resId);
    }
}
