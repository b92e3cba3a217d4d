package com.mivorio.dev315366.app339868;

final class MetadataResetRunnable implements Runnable {
	final Radio57109 radio;
	final AudioItem item;

	MetadataResetRunnable(Radio57109 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Shows dialog 2 with only the item's name and description. Every other track-info field is
	 * blanked.
	 */
	@Override public void run() {
		radio.removeDialog(3);
		Radio57109.clearPendingTrack(radio);
		Radio57109.clearCurrentTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio57109.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
