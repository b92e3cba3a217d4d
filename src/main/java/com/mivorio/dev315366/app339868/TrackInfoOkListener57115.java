package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Radio57115's copy of Radio57114's ResetFlagOnClickListenerAlt: sets a flag that the dialog is
 * no longer visible on click.
 */
final class TrackInfoOkListener57115 implements DialogInterface.OnClickListener {
	private final Radio57115 radio;
	
	TrackInfoOkListener57115(final Radio57115 radio) {
		this.radio = radio;
	}
	
	/**
	 * The flag is cleared whatever the value of which, so any button counts as closing the dialog.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.radio.showingTrackInfo = false;
	}
}
