package com.mivorio.dev315366.app339868;

/**
 * Fills the track-info fields from the item's tags and replaces dialog 3 with dialog 2.
 */
final class TrackInfoDialogListener implements TrackInfoListener {
	final Radio57109 radio;
	final AudioItem item;
	
	TrackInfoDialogListener(Radio57109 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override public void onTrackInfo(TrackInfo info) {
		// Reset track info state and then attempt to set new values.
		radio.removeDialog(3);
		Radio57109.clearPendingTrack(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null result still uses the item's name as title and blanks artist, album and year.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";					
		}
		// Shoutcast text is always blank for tag-based info.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		// Update dialog views and switch to the track info dialog.
		Radio57109.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio57109.clearCurrentTask(radio);
		radio.showDialog(2);
	}
}
