/*
 * Receives the result of a track info lookup and shows it in dialog 2. The title and the details
 * text come from the item, artist, album and year come from the info, and the stream field is
 * always blanked.
 */
package com.mivorio.dev315366.app339868;

final class InfoReadyListenerV2 implements TrackInfoListener {
    final Radio57113 radio;
    final AudioItem audioItem;

    InfoReadyListenerV2(Radio57113 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and clearTrackInfoItem runs before any field is set.
        this.radio.removeDialog(3);
        Radio57113.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        // A null info still opens the dialog, with empty artist, album and year instead of a
        // failure.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDetails = this.audioItem.getDescription();
        Radio57113.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The task reference is cleared only after every field is filled, just before dialog 2 is
        // shown.
        Radio57113.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
