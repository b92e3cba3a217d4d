/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked, whichever
 * button it was.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnClickListener {

	final Radio57106 radio;
	
	DismissFlagListener(final Radio57106 radio) {this.radio = radio;}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }

	
}
