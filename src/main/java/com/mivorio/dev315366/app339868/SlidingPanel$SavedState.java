/*
 * Carries one int across a view's state save and restore by writing it after the superclass state
 * and reading it back in the same order.
 */
package com.mivorio.dev315366.app339868;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState
        extends View.BaseSavedState {
    int value;

    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        this.value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.value);
    }

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    /**
     * The byte argument is ignored. This constructor only delegates to the private one, so code
     * outside the class can create instances.
     */
    SlidingPanel$SavedState(Parcel paramParcel, byte unused) {
        this(paramParcel);
    }
}
