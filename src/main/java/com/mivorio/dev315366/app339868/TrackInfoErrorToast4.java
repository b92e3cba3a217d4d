package com.mivorio.dev315366.app339868;

import android.widget.Toast;

// Runnable implementation to show a track info error toast after an info task has
// returned null.
final class TrackInfoErrorToast4 implements Runnable {
	private final Radio57113 radio;
	
	TrackInfoErrorToast4(final Radio57113 radio) {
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
