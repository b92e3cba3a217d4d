/*
 * Fills the Radio57106 track info fields from a looked-up TrackInfo and shows dialog 2 after
 * removing dialog 3. Title and description always come from the item; artist, album and year come
 * from the result, or become empty strings when the lookup returned null. Status text is cleared
 * and the scroll position reset.
 */
package com.mivorio.dev315366.app339868;

final class TrackInfoCallback implements TrackInfoListener {
	
	final Radio57106 radio;
	final AudioItem item;
	
	TrackInfoCallback(final Radio57106 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(3);
        Radio57106.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57106.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The task reference is cleared only once the fields are filled, just before the dialog is
        // shown.
        Radio57106.clearTrackInfoTask(radio);
        radio.showDialog(2);
	}
	
	
}
