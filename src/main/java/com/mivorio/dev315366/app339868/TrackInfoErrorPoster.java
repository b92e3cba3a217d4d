package com.mivorio.dev315366.app339868;

/**
 * Shows the item's own details on the Radio57118 screen when its file cannot be opened. Artist,
 * album and year are always empty.
 */
final class TrackInfoErrorPoster implements Runnable {
    final Radio57118 radio;
    final AudioItem item;

    TrackInfoErrorPoster(Radio57118 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio57118.DIALOG_GETTING_TRACK_INFO);
        Radio57118.clearTrackInfoItem(this.radio);
        Radio57118.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        Radio57118.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio57118.DIALOG_TRACK_INFO);
    }
}
