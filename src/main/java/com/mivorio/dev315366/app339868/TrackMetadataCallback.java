/*
 * Fills the screen's track info fields from stream metadata and opens dialog 2 after removing
 * dialog 3 and clearing old info. With metadata present, the song title goes under the item title
 * and a status block is built. It holds the online state, listener counts and bitrate on separate
 * lines. Otherwise only the item title is used and the block is empty. Artist, album and year are
 * always blank.
 */
package com.mivorio.dev315366.app339868;

class TrackMetadataCallback
	implements MetadataListener2
{
	final AudioItem item;
	final Radio57125 radio;

	TrackMetadataCallback(Radio57125 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadata(StreamMetadata streammetadata)
	{
		radio.removeDialog(3);
		radio.clearTrackInfo();
		// A reference check, so a distinct but equal empty object still takes this branch.
		if (streammetadata != null && streammetadata != StreamMetadata.empty())
		{
			String title;
			String lineSeparator = System.getProperty("line.separator");
			// For item title "Jazz FM" and song "Tune", the title becomes Jazz FM, a blank line,
			// then Tune.
			if (streammetadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streammetadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Status 0 reads as offline; any other value reads as online.
			if (streammetadata.getStatus() == 0)
				title =radio. getString(R.string.metadata_status_offline);
			else
				title =radio. getString(R.string.metadata_status_online);
			radio.trackInfoShoutcast = title + lineSeparator + radio.getString(R.string.metadata_current_listeners, streammetadata.getCurrentListeners(), streammetadata.getUniqueListeners()) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, streammetadata.getPeakListeners()) + lineSeparator + radio.getString(R.string.metadata_max_listeners, streammetadata.getMaxListeners()) + lineSeparator + radio.getString(R.string.metadata_bitrate, streammetadata.getBitrate());
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		// The task is forgotten only after every field is set, just before dialog 2 opens.
		radio.clearTrackInfoTask();
		radio.showDialog(2);
	}
}
