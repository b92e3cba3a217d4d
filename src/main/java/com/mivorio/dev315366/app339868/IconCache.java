package com.mivorio.dev315366.app339868;

import android.graphics.drawable.Drawable;

/**
 * Integer-keyed drawable store that the icon loader checks, reads and fills.
 */
public interface IconCache {
    boolean hasIcon(int i);

    Drawable getIcon(int i);

    void putIcon(int i, Drawable drawable);
}
