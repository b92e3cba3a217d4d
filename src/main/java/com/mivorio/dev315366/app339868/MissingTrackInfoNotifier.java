package com.mivorio.dev315366.app339868;

import android.widget.Toast;

/**
 * Radio57115's copy of Radio57114's ErrorToastRunnable3: shows the "unable to get track info"
 * toast.
 */
final class MissingTrackInfoNotifier implements Runnable {
	private final Radio57115 radio;
	
	MissingTrackInfoNotifier(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    // Dialog 3 is removed first so that it does not stay open behind the toast.
	    this.radio.removeDialog(3);
        final Toast error = Toast.makeText(this.radio, 
        		R.string.unable_to_get_track_info, 
        		Toast.LENGTH_LONG);
        error.show();
	}
}
