/*
 * Runnable that fills radio's track info fields from item alone and opens dialog 2. It first
 * removes dialog 3 and resets the loading state and task reference, so dialog 3 is gone before
 * dialog 2 opens. It also sets the scroll offset to zero so the text starts at the top.
 */
package com.mivorio.dev315366.app339868;

/**
 * Shows the info dialog with only the item's title and description. Every other field is blanked.
 */
final class MetadataClearRunnable implements Runnable {
    final Radio57107 radio;
    final AudioItem item;

    MetadataClearRunnable(Radio57107 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Radio57107.resetTrackInfoLoading(radio);
        Radio57107.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
