/*
 * Receives each drawable that icon loading delivers through the IconLoader handler.
 */
package com.mivorio.dev315366.app339868;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
