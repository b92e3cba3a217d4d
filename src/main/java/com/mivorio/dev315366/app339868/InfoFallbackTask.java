/*
 * Shows the track info dialog built only from the item's title and description. It removes dialog
 * 3, clears the pending item and task, blanks the artist, album, year and stream fields, resets
 * the scroll and then shows dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class InfoFallbackTask implements Runnable {
    final Radio57112 radio;
    final AudioItem audioItem;

    InfoFallbackTask(Radio57112 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio57112.clearTrackInfoItem(this.radio);
        // Here clearTrackInfoTask runs before the fields are set, not after resetTrackInfoScroll.
        Radio57112.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio57112.resetTrackInfoScroll(this.radio);
        // The flag is set before showDialog(2) is called, so it is already true while that call
        // runs.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
