/*
 * Fills the activity's track-info fields from a track-info lookup for an item and shows dialog 2.
 * Title and description come from the item. Artist, album and year come from the lookup, or are
 * empty when it is null. The status text is always empty.
 */
package com.mivorio.dev315366.app339868;

final class FallbackInfoCallback implements TrackInfoListener {
    final Radio57120 radio;
    final AudioItem item;

    FallbackInfoCallback(Radio57120 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and track state cleared before any field is written.
        this.radio.removeDialog(3);
        Radio57120.clearTrackState(this.radio);
        this.radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        Radio57120.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57120.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
