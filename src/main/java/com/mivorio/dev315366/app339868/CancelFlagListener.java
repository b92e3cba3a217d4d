/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	
	final Radio57106 radio;
	
	CancelFlagListener(final Radio57106 radio) {this.radio = radio;}

	@Override
	public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }	
}
