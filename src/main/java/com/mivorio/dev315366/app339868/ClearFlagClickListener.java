/*
 * Any button click on the dialog this listener is attached to, whatever the which value, clears
 * showingTrackInfo, the same effect as the cancel path in CancelFlagListener2.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Radio57121 activity;

    ClearFlagClickListener(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
