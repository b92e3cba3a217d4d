package com.mivorio.dev315366.app339868;

/**
 * Radio57115's copy of Radio57114's MetadataUpdater (the name TrackInfoUpdater is Radio57113's):
 * updates the track info dialog with the metadata of an asset or remote AudioItem.
 */
final class TrackInfoUpdater57115 implements InfoListener {
	private final Radio57115 radio;
	private final AudioItem item;
	
	TrackInfoUpdater57115(final Radio57115 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Removes dialog 3 and fills the fields from the metadata. showingTrackInfo is set before
	 * dialog 2 is shown.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo metaInfo) {
	    this.radio.removeDialog(3);
		Radio57115.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // With a null TrackInfo only title and description remain, and artist, album and year are
        // blanked.
        if (metaInfo != null) {
        	this.radio.trackInfoArtist = metaInfo.getArtist();
        	this.radio.trackInfoAlbum = metaInfo.getAlbum();
        	this.radio.trackInfoYear = metaInfo.getYear();            		
        } else {
        	this.radio.trackInfoArtist = ""; //$NON-NLS-1$
			this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
			this.radio.trackInfoYear = ""; //$NON-NLS-1$
        }
        // These items never carry stream details, so this field is always empty.
        this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio57115.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57115.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
	}
}
