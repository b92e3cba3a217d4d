/*
 * Fills the track-info fields from a TrackInfo result for one item, removing dialog 3 first and
 * showing dialog 2 last. The title and description always come from the item, and the status text
 * is always empty. Artist, album and year are copied from the metadata, or blanked when it is
 * null. Scroll reset, showingTrackInfo and clearing the track-info task all happen before the
 * dialog is shown.
 */
package com.mivorio.dev315366.app339868;

final class TrackInfoListenerB implements InfoListener {
    final Radio57122 activity;
    private final AudioItem item;

    TrackInfoListenerB(final Radio57122 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo metadata) {
        this.activity.removeDialog(3);
        Radio57122.clearTrackInfoItem(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        if (metadata != null) {
            this.activity.trackArtist = metadata.getArtist();
            this.activity.trackAlbum = metadata.getAlbum();
            this.activity.trackYear = metadata.getYear();
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        Radio57122.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Radio57122.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
