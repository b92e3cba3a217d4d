package com.mivorio.dev315366.app339868;

/**
 * Runnable implementation to update the track info dialog with information for
 * a track with no metadata.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	private final Radio57114 radio;
	private final AudioItem item;
	
	TrackInfoUpdaterAlt(final Radio57114 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Removes dialog 3, blanks everything except title and description, and sets showingTrackInfo
	 * before showing dialog 2.
	 */
	@Override
	public final void run() {
	    this.radio.removeDialog(3);
		Radio57114.clearTrackInfoItem(this.radio);
		Radio57114.clearTrackInfoTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		// An item without metadata has no artist, album, year or stream details.
		this.radio.trackInfoArtist = ""; //$NON-NLS-1$
		this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
		this.radio.trackInfoYear = ""; //$NON-NLS-1$
		this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		this.radio.trackInfoDescription = this.item.getDescription();
        Radio57114.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
	}
}
