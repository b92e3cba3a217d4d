/*
 * Fills Radio57110's track-info fields from stream metadata for one item, then shows dialog 2. It
 * removes dialog 3 first and clears trackInfoItem and trackInfoTask directly.
 */
package com.mivorio.dev315366.app339868;

final class MetadataDialogListenerAlt implements MetadataListener2 {
	final Radio57110 radio;
	final AudioItem item;

	MetadataDialogListenerAlt(Radio57110 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// The empty() comparison is by reference, so only that exact instance falls back to the
		// plain title.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// A non-empty song title is appended after a blank line. getSongTitle() must not
				// be null.
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online, followed by listener counts and bitrate, each on
			// its own line.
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
		// Artist, album and year have no metadata source, so they are reset to empty strings.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Returning the scroll offset to 0 makes the dialog open at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);		
	}
}
