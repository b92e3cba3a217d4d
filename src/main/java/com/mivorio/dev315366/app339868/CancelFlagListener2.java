/*
 * When the dialog this listener is attached to is cancelled, it clears the activity's
 * showingTrackInfo flag and changes nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Radio57121 activity;

    CancelFlagListener2(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
