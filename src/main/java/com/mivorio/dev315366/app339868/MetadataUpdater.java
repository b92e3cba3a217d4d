/*
 * When track info arrives, dialog 3 is removed and dialog 2 shown in its place. Before that, the
 * stored item is cleared and the activity's trackInfo fields are filled from the item and the
 * metadata. The scroll position is then reset, the showing flag set and the task reference
 * cleared.
 */
package com.mivorio.dev315366.app339868;

/**
 * Listener that updates the track info dialog with metadata information
 * for a local AudioItem.
 */
final class MetadataUpdater implements InfoListener {
	private final Radio57114 radio;
	private final AudioItem item;
	
	MetadataUpdater(final Radio57114 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo metaInfo) {
	    this.radio.removeDialog(3);
		Radio57114.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year blanked so values from
        // an earlier track do not remain.
        if (metaInfo != null) {
        	this.radio.trackInfoArtist = metaInfo.getArtist();
        	this.radio.trackInfoAlbum = metaInfo.getAlbum();
        	this.radio.trackInfoYear = metaInfo.getYear();            		
        } else {
        	this.radio.trackInfoArtist = ""; //$NON-NLS-1$
			this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
			this.radio.trackInfoYear = ""; //$NON-NLS-1$
        }
        this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio57114.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57114.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
	}
}
