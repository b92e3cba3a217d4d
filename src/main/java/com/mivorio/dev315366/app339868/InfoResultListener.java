package com.mivorio.dev315366.app339868;

/**
 * Fills the track details of the Radio57118 screen from a file's tags, then shows the track info
 * dialog.
 */
final class InfoResultListener implements TrackInfoListener {
    final Radio57118 radio;
    final AudioItem item;

    InfoResultListener(Radio57118 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(Radio57118.DIALOG_GETTING_TRACK_INFO);
        Radio57118.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = item.getTitle();
        // A null trackInfo gives empty strings, so the fields are never left null.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Files carry no stream status.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        Radio57118.resetTrackInfoScroll(this.radio);
        // Set before the dialog is shown. The dialog's listeners reset it when it closes.
        this.radio.showingTrackInfo = true;
        Radio57118.clearTrackInfoTask(this.radio);
        this.radio.showDialog(Radio57118.DIALOG_TRACK_INFO);
    }
}
