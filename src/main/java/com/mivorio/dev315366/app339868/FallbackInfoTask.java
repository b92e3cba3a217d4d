package com.mivorio.dev315366.app339868;

/**
 * Same result as the stream-info callback when no stream info is available: title, artist and
 * album are always empty.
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
        Radio57119.stopRefreshing(this.radio);
        radio.trackDescription = item.getDescription();
        radio.streamTitle = "";
        radio.streamArtist = "";
        radio.streamAlbum = "";
        radio.extraDetails = "";
        radio.itemDetails = item.getDetails();
        Radio57119.showTrackDetails(this.radio);
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }
}
