/*
 * Stores icon drawables as bitmaps in a Picasso LruCache keyed by the icon id's decimal string, so
 * id 7 becomes "7". Reads rebuild a BitmapDrawable against the weakly held context's resources. A
 * read therefore fails once that context is collected, even though the bitmap remains in the
 * cache.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache cache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int iconId) {
        Drawable drawable = null;
        Resources resources = null;
        Bitmap bitmap = this.cache.get(Integer.toString(iconId));
        Context context = null;
        if (this.contextRef != null) {
            context = (Context) this.contextRef.get();
        }
        if (context != null) {
            resources = context.getResources();
        }
        if (bitmap != null && resources != null) {
            // A new BitmapDrawable is made on each call, so separate callers do not share drawable
            // state such as bounds.
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    public final void putIcon(int iconId, Drawable drawable) {
        Bitmap iconBitmap = null;
        // A null drawable fails the instanceof test and then throws NullPointerException at
        // getIntrinsicWidth.
        if (drawable instanceof BitmapDrawable) {
            iconBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int iconWidth = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report non-positive values. Both sides are
            // clamped to 1, so such a drawable is stored as a 1x1 bitmap.
            if (iconWidth <= 0) {
                iconWidth = 1;
            }
            int iconHeight = drawable.getIntrinsicHeight();
            if (iconHeight <= 0) {
                iconHeight = 1;
            }
            iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            drawable.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
            drawable.draw(iconCanvas);
        }

        if (iconBitmap != null) {
            this.cache.set(Integer.toString(iconId), iconBitmap);
        }
    }

    @Override
    public final boolean hasIcon(int iconId) {
        // Returns true whenever the bitmap is present, even if getIcon would return null because
        // the context is gone.
        return this.cache.get(Integer.toString(iconId)) != null;
    }
}
