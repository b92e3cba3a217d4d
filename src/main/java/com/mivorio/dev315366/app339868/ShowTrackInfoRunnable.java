/*
 * Shows track info built only from the item, with no fetched metadata. It removes dialog 3 and
 * clears the pending item and info task. It then sets the title and description from the item,
 * blanks artist, album, year and status, resets the track-info scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class ShowTrackInfoRunnable implements Runnable {
    final Radio57121 activity;
    private final AudioItem item;

    ShowTrackInfoRunnable(final Radio57121 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio57121.clearPendingTrackInfoItem(this.activity);
        // Here clearInfoTask runs before the fields are set, while the info listeners call it
        // after the view update.
        Radio57121.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio57121.resetTrackInfoScroll(this.activity);
        // showingTrackInfo is set before showDialog(2); CancelFlagListener2 and
        // ClearFlagClickListener clear it again when that dialog is cancelled or clicked.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
