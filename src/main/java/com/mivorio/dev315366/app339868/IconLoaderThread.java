/*
 * Background worker that drains IconLoader's pending requests in first-in order. Each request is
 * served from the IconCache when possible. Otherwise the drawable is loaded from the icon
 * TypedArray, cached, and posted for delivery on the loader's Handler.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderThread implements Runnable {
    final IconLoader owner;

    private IconLoaderThread(IconLoader owner) {
        this.owner = owner;
    }

    // Package-level entry to the private constructor.
    IconLoaderThread(IconLoader owner, byte unused) {
        this(owner);
    }

    @Override
    public final void run() {
        TypedArray iconArray;
        Drawable icon;
        IconRequest request;
        // The queue is drained under this runnable's lock, so two runs of the same instance cannot
        // pull requests at the same time.
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                request = (IconRequest) this.owner.pendingRequests.remove(0);
                if (request != null) {
                    // hasIcon alone is not enough here. LruIconCache, for example, can hold the
                    // bitmap yet return null from getIcon once its context is gone.
                    if (this.owner.iconCache.hasIcon(request.iconId) &&
                            this.owner.iconCache.getIcon(request.iconId) != null) {
                        this.owner.handler.post(new DeliverCachedIconTask(this, request));
                    } else {
                        Context context = null;
                        if (this.owner.contextRef != null) {
                            context = (Context) this.owner.contextRef.get();
                        }
                        iconArray = null;
                        if (this.owner.iconArrayRef != null) {
                            iconArray = (TypedArray) this.owner.iconArrayRef.get();
                        }
                        // A collected TypedArray is rebuilt from the context's resources. With no
                        // live context, the request is dropped without a callback.
                        if (iconArray == null && context != null) {
                            this.owner.reloadIcons(context.getResources());
                            if (this.owner.iconArrayRef != null) {
                                iconArray = (TypedArray) this.owner.iconArrayRef.get();
                            }
                        }
                        // The id must be 0 or more, below 16777215 and below the array length. For
                        // example, with 12 entries ids 0 to 11 load, while 12 is skipped without
                        // any callback.
                        if (context != null && iconArray != null && request != null && request.iconId >= 0 &&
                                request.iconId < 16777215 && request.iconId < iconArray.length()) {
                            try {
                                icon = iconArray.getDrawable(request.iconId);
                                if (icon != null) {
                                    this.owner.iconCache.putIcon(request.iconId, icon);
                                    this.owner.handler.post(new DeliverLoadedIconTask(this, request, icon));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
