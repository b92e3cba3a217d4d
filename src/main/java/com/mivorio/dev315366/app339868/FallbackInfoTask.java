package com.mivorio.dev315366.app339868;

/**
 * Same result as the stream-info callback when no stream info is available: artist, album and
 * year are always empty.
 */
final class FallbackInfoTask implements Runnable {
    final AudioItem item;
    final Radio57119 radio;

    FallbackInfoTask(Radio57119 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio57119.clearTrackState(this.radio);
        Radio57119.clearTrackInfoTask(this.radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio57119.resetTrackInfoScroll(this.radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
