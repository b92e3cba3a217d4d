package com.mivorio.dev315366.app339868;

/**
 * Shows the item's own details when no stream info is available. Title, artist and album are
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
        Radio57120.stopRefreshing(this.radio);
        this.radio.trackDescription = item.getDescription();
        this.radio.streamTitle = "";
        this.radio.streamArtist = "";
        this.radio.streamAlbum = "";
        this.radio.extraDetails = "";
        this.radio.itemDetails = item.getDetails();
        Radio57120.showTrackDetails(this.radio);
        this.radio.trackInfoShowing = true;
        this.radio.showDialog(2);
    }
}
