/*
 * Shows dialog 2 for an item with only its title and description, after removing dialog 3 and
 * resetting track info state and the task reference. Artist, album, year and status text become
 * empty strings, and the scroll position is reset before showingTrackInfo is set.
 */
package com.mivorio.dev315366.app339868;

final class ShowInfoRunnable implements Runnable {
	
	final Radio57106 radio;
	final AudioItem item;
	
	ShowInfoRunnable(final Radio57106 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
        radio.removeDialog(3);
        Radio57106.resetTrackInfo(radio);
        Radio57106.clearTrackInfoTask(radio);
        // Fields are set after resetTrackInfo, so that call cannot overwrite them.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57106.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
