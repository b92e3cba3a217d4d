/*
 * Fills the track-info fields from a TrackInfo result for one item, removing dialog 3 first and
 * showing dialog 2 last. The title and description always come from the item, and the status text
 * is always empty. Artist, album and year are copied from the metadata, or blanked when it is
 * null. Scroll reset, showingTrackInfo and clearing the info task all happen before the dialog is
 * shown.
 */
package com.mivorio.dev315366.app339868;

final class TrackInfoListenerA implements InfoListener {
    final Radio57121 activity;
    private final AudioItem item;

    TrackInfoListenerA(final Radio57121 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo metadata) {
        this.activity.removeDialog(3);
        Radio57121.clearPendingTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Values from a non-null TrackInfo are copied exactly as its getters return them.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio57121.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Radio57121.clearInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
