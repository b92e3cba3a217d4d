/*
 * Posted to the IconLoader handler after a fresh load. It passes the drawable captured at load
 * time to the request's callback and skips delivery when the callback is null.
 */
package com.mivorio.dev315366.app339868;

import android.graphics.drawable.Drawable;

final class DeliverLoadedIconTask implements Runnable {
    final IconLoaderThread loader;
    final IconRequest request;
    final Drawable drawable;

    DeliverLoadedIconTask(IconLoaderThread loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
