package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Set a flag that the dialog is no longer visible on cancel.
 */
final class ResetFlagOnCancelListenerAlt implements DialogInterface.OnCancelListener {
	private final Radio57114 radio;
	
	ResetFlagOnCancelListenerAlt(final Radio57114 radio) {
		this.radio = radio;
	}
	
	/**
	 * Clearing on cancel as well as on click keeps the flag from staying true after a back-press.
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
