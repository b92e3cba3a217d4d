/*
 * Removes dialog 3 from the Radio57109 activity, then shows a long toast saying track info could
 * not be obtained.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
	final Radio57109 radio;
	
	ErrorToastRunnable2(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
