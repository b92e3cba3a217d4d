package com.mivorio.dev315366.app339868;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds where a fallback ad of a given width can go.
 */
final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The first view at least width pixels wide, looking at view itself and then, depth first, at
     * its descendants; null if there is none.
     */
    static View find(View view, int width) {
        if (view == null) {
            return null;
        }
        if (view.getWidth() >= width) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), width);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
