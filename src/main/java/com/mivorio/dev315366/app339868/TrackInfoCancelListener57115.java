package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Radio57115's copy of Radio57114's ResetFlagOnCancelListenerAlt: sets a flag that the dialog is
 * no longer visible on cancel.
 */
final class TrackInfoCancelListener57115 implements DialogInterface.OnCancelListener {
	private final Radio57115 radio;
	
	TrackInfoCancelListener57115(final Radio57115 radio) {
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
