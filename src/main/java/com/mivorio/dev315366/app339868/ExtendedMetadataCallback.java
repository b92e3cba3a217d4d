/*
 * Receives stream metadata for an item and fills the activity's track-info fields before showing
 * dialog 2. It first removes dialog 3 and clears track state. With metadata it adds the
 * description to the title and builds a multi-line status block. Without it only the title is set
 * and the block is empty.
 */
package com.mivorio.dev315366.app339868;

final class ExtendedMetadataCallback implements MetadataListener2 {
	final Radio57120 radio;
	final AudioItem item;

	ExtendedMetadataCallback(Radio57120 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		Radio57120.clearTrackState(this.radio);
		// Null and the shared empty metadata both count as none, giving a bare title and an empty
		// status block.
		if ((metadata != null) && (metadata != StreamMetadata.emptyMetadata())) {
			String lineSep = System.getProperty("line.separator");
			// The description follows a blank line: title "A" with description "B" gives A, two
			// line separators, then B.
			if (metadata.getDescription().length() > 0) {
				this.radio.trackInfoTitle = (item.getTitle() + lineSep + lineSep
						+ metadata.getDescription());
			} else {
				this.radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder extra = new StringBuilder();
			// Any non-zero status is shown as online; only 0 reads as offline.
			if (metadata.getStatus() != 0) {
				extra.append(this.radio
						.getString(R.string.metadata_status_online));
			} else {
				extra.append(this.radio
						.getString(R.string.metadata_status_offline));
			}
			extra.append(lineSep);
			// Current listeners and capacity go into one formatted string, each line of the block
			// separated by the platform line separator.
			extra.append(this.radio.getString(
					R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getListenerCapacity())));
			extra.append(lineSep);
			extra.append(this.radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())));
			extra.append(lineSep);
			extra.append(this.radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())));
			extra.append(lineSep);
			extra.append(this.radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())));
			this.radio.trackInfoShoutcast = extra.toString();
		} else {
			this.radio.trackInfoTitle = item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		// Extended metadata carries no artist, album or year, so these are always cleared.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = item.getDescription();
		// The scroll position is reset before the flag is set and dialog 2 is shown.
		Radio57120.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio57120.clearTrackInfoTask(this.radio);
		this.radio.showDialog(2);
	}
}
