/*
 * Resets showingTrackInfo on any button click of the attached dialog; the which argument is
 * ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Radio57109 radio;
	
	DialogClickListener(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
