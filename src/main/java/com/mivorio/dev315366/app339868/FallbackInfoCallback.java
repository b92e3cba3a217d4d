package com.mivorio.dev315366.app339868;

/**
 * Fills the track-details fields from basic stream info, then shows dialog 2.
 */
final class FallbackInfoCallback implements TrackInfoListener {
    final Radio57120 radio;
    final AudioItem item;

    FallbackInfoCallback(Radio57120 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio57120.clearTrackState(this.radio);
        this.radio.trackDescription = item.getDescription();
        // A null trackInfo gives empty strings, so the fields are never left null.
        if (trackInfo != null) {
            this.radio.streamTitle = trackInfo.getTitle();
            this.radio.streamArtist = trackInfo.getArtist();
            this.radio.streamAlbum = trackInfo.getAlbum();
        } else {
            this.radio.streamTitle = "";
            this.radio.streamArtist = "";
            this.radio.streamAlbum = "";
        }
        this.radio.extraDetails = "";
        this.radio.itemDetails = item.getDetails();
        Radio57120.showTrackDetails(this.radio);
        // Set before showDialog(2). The dismiss handlers reset it when the dialog closes.
        this.radio.trackInfoShowing = true;
        Radio57120.stopRefreshing(this.radio);
        this.radio.showDialog(2);
    }
}
