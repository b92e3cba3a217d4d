/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

/**
 * Runnable to show an error toast.
 */
final class ErrorToastRunnable3 implements Runnable {
	private final Radio57114 radio;
	
	ErrorToastRunnable3(final Radio57114 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    this.radio.removeDialog(3);
        final Toast error = Toast.makeText(this.radio, 
        		R.string.unable_to_get_track_info, 
        		Toast.LENGTH_LONG);
        error.show();
	}
}
