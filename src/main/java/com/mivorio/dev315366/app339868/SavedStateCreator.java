/*
 * Lets the platform recreate SlidingPanel$SavedState objects when view state is restored, either
 * one from a parcel or as a typed array.
 */
package com.mivorio.dev315366.app339868;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // The elements start out null, and the caller fills them.
        return new SlidingPanel$SavedState[size];
    }
}
