/*
 * Fills Radio57109's track-info fields from stream metadata for one item, then shows dialog 2. It
 * first removes dialog 3 and clears the pending track.
 */
package com.mivorio.dev315366.app339868;

final class MetadataDialogListener implements MetadataListener2 {
	final Radio57109 radio;
	final AudioItem item;

	MetadataDialogListener(Radio57109 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		Radio57109.clearPendingTrack(radio);
		// The check uses reference comparison, so only the exact instance returned by empty()
		// takes the fallback branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle() must not be null here. A title "Station" and song "Song" give
			// "Station", a blank line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The text is five lines: status, current and
			// unique listeners, peak, maximum, and bitrate.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSeparator
				+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
				+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
				+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
				+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else { 
			// Without metadata, fall back on the item's name.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Metadata supplies no artist, album or year, so these are blanked in both branches.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll offset, flag and task are all reset before dialog 2 is shown, so the dialog
		// opens at the top.
		Radio57109.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio57109.clearCurrentTask(radio);
		radio.showDialog(2);		
	}
}
