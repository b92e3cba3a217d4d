package com.mivorio.dev315366.app339868;

/**
 * Radio57115's copy of Radio57114's TrackInfoUpdaterAlt (the name TrackInfoErrorNotifier is
 * Radio57120's): shows the track info dialog for a track whose metadata cannot be read.
 */
final class TrackInfoErrorNotifier57115 implements Runnable {
	private final Radio57115 radio;
	private final AudioItem item;
	
	TrackInfoErrorNotifier57115(final Radio57115 radio, final AudioItem item) {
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
		Radio57115.clearTrackInfoItem(this.radio);
		Radio57115.clearTrackInfoTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		// An item without metadata has no artist, album, year or stream details.
		this.radio.trackInfoArtist = ""; //$NON-NLS-1$
		this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
		this.radio.trackInfoYear = ""; //$NON-NLS-1$
		this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		this.radio.trackInfoDescription = this.item.getDescription();
        Radio57115.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
	}
}
