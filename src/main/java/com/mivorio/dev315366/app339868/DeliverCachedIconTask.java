/*
 * Runs on the IconLoader handler's thread and hands a cached icon to the request's callback. It
 * re-reads the cache at run time, so if the entry is gone by then, or the callback is null,
 * nothing is delivered.
 */
package com.mivorio.dev315366.app339868;

import android.graphics.drawable.Drawable;

final class DeliverCachedIconTask implements Runnable {
    final IconLoaderThread loader;
    final IconRequest request;

    DeliverCachedIconTask(IconLoaderThread loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable cachedDrawable = this.loader.owner.iconCache.getIcon(this.request.iconId);
            if (cachedDrawable != null) {
                this.request.callback.onDrawableLoaded(cachedDrawable);
            }
        }
    }
}
