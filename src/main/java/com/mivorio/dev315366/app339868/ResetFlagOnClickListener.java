package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Set a flag that the dialog is no longer visible on click.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
	private final Radio57113 radio;
	
	ResetFlagOnClickListener(final Radio57113 radio) {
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
