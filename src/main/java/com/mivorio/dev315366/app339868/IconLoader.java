/*
 * Owns the shared state for background icon loading: a queue of IconRequests, an IconCache, a
 * weakly held context, a weakly held TypedArray of icon drawables, and a Handler for delivering
 * results. IconLoaderThread drains the queue. When the weak TypedArray has been collected, it
 * calls reloadIcons to obtain a fresh one.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * Created with no Looper argument, so posted results run on the thread that constructed this
     * loader.
     */
    final Handler handler = new Handler();
    final IconLoaderThread loaderRunnable = new IconLoaderThread(this, (byte) 0);
    Thread loaderThread;
    WeakReference contextRef;
    final IconCache iconCache;
    WeakReference iconArrayRef;
    private int iconArrayRes;
    final ArrayList pendingRequests;

    IconLoader(IconCache iconCache, Context context) {
        this.iconCache = iconCache;
        this.pendingRequests = new ArrayList();
        this.contextRef = null;
        this.iconArrayRef = null;
        this.iconArrayRes = 0;
        this.iconArrayRes = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            this.iconArrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
        }
        this.loaderThread = new Thread(this.loaderRunnable);
    }

    public final void recycleIcons() {
        if (this.iconArrayRef != null) {
            TypedArray references = (TypedArray) this.iconArrayRef.get();
            if (references != null) {
                // recycle hands the TypedArray back to the system, so it must not be read
                // afterwards. reloadIcons obtains a replacement right after, when the resources it
                // is given are non-null.
                references.recycle();
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayRes));
        }
    }
}
