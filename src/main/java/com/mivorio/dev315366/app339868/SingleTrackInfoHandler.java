/*
 * Listener that turns a track info result into dialog 2. Title and description come from item,
 * artist, album and year come from the result, and the stream field is blanked. Dialog 3 is
 * removed and loading is reset first.
 */
package com.mivorio.dev315366.app339868;

final class SingleTrackInfoHandler implements TrackInfoListener {
    final Radio57107 radio;
    final AudioItem item;

    SingleTrackInfoHandler(Radio57107 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio57107.resetTrackInfoLoading(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result gives blank artist, album and year, so the dialog still opens.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        Radio57107.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
