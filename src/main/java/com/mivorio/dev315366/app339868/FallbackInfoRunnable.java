package com.mivorio.dev315366.app339868;

/**
 * Shows the item's own details when no stream info is available. Artist, album and year are
 * always empty.
 */
final class FallbackInfoRunnable implements Runnable {
    final Radio57120 radio;
    final AudioItem item;

    FallbackInfoRunnable(Radio57120 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio57120.clearTrackState(this.radio);
        // Refreshing stops before the fields are filled, unlike in the info callback.
        Radio57120.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        Radio57120.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
