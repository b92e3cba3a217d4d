/*
 * When stream metadata arrives, removes dialog 3 and fills the activity's trackInfo fields with a
 * title and a multi-line stream summary. It then resets the scroll, sets the showing flag, clears
 * the task reference and shows dialog 2. Artist, album and year are always blanked on this path.
 */
package com.mivorio.dev315366.app339868;

/**
 * Listener that updates the track info dialog with information for
 * a streamed AudioItem.
 */
final class StreamInfoUpdaterAlt implements MetadataListener2 {
	private final Radio57115 radio;
	private final AudioItem item;
	
	StreamInfoUpdaterAlt(final Radio57115 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata metadata) {
	    this.radio.removeDialog(3);
		Radio57115.clearTrackInfoItem(this.radio);
        // The empty check is a reference comparison with the shared StreamMetadata.empty()
        // instance; either case falls back to the plain item title with no stream details.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
        	final String crlf = System.getProperty("line.separator"); //$NON-NLS-1$
        	final StringBuilder metaTitle = new StringBuilder();
        	// With a current track the title stacks both around a blank line, e.g. item title Jazz
        	// Hour and track Song A give Jazz Hour, two line separators, then Song A.
        	if (metadata.getCurrentTrack().length() > 0) {
	        	metaTitle.append(this.item.getTitle());
	        	metaTitle.append(crlf);
	        	metaTitle.append(crlf);
	        	metaTitle.append(metadata.getCurrentTrack());
        		this.radio.trackInfoTitle = metaTitle.toString();
        	} else {
        		this.radio.trackInfoTitle = this.item.getTitle();
        	}
        	final StringBuilder metaDetails = new StringBuilder();
        	// Any non-zero status reads as online, zero as offline.
        	final String baseStatus = (metadata.getStatus() != 0) 
					? this.radio.getString(R.string.metadata_status_online)
                    : this.radio.getString(R.string.metadata_status_offline);
			metaDetails.append(baseStatus);
			metaDetails.append(crlf);
        	// The details are five lines joined by the platform line separator: status, then
        	// current and unique listeners in one format string, then peak, max and bitrate, with
        	// no separator after the last.
        	final String baseCurrent = this.radio.getString(R.string.metadata_current_listeners, 
        			Integer.valueOf(metadata.getCurrentListeners()),
        					      Integer.valueOf(metadata.getUniqueListeners()));
			metaDetails.append(baseCurrent);
        	metaDetails.append(crlf);
			final String basePeak = this.radio.getString(R.string.metadata_peak_listeners, 
					Integer.valueOf(metadata.getPeakListeners()));
        	metaDetails.append(basePeak);
        	metaDetails.append(crlf);
			final String baseMax = this.radio.getString(R.string.metadata_max_listeners, 
					Integer.valueOf(metadata.getMaxListeners()));
        	metaDetails.append(baseMax);
        	metaDetails.append(crlf);
			final String baseBit = this.radio.getString(R.string.metadata_bitrate, 
					Integer.valueOf(metadata.getBitrate()));
        	metaDetails.append(baseBit);
        	this.radio.trackInfoShoutcast = metaDetails.toString();
        } else {
        	this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		this.radio.trackInfoArtist = ""; //$NON-NLS-1$
		this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
		this.radio.trackInfoYear = ""; //$NON-NLS-1$
		this.radio.trackInfoDescription = this.item.getDescription();
        Radio57115.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57115.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
	}
}
