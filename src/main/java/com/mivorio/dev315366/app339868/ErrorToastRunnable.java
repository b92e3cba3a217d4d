/*
 * Removes dialog 3, then shows a long toast saying the track info could not be fetched, as a
 * single posted step.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {

	final Radio57106 radio;
	
	ErrorToastRunnable(final Radio57106 radio) {this.radio = radio;}
	
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }	
}
