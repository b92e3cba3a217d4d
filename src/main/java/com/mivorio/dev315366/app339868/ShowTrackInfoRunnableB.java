/*
 * Shows track info built only from the item, with no fetched metadata. It removes dialog 3 and
 * clears the pending item and track-info task. It then sets the title and description from the
 * item, blanks artist, album, year and status, resets the track-info scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class ShowTrackInfoRunnableB implements Runnable {
    final Radio57122 activity;
    private final AudioItem item;

    ShowTrackInfoRunnableB(final Radio57122 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio57122.clearTrackInfoItem(this.activity);
        // Here clearTrackInfoTask runs before the fields are set, while the info listeners call it
        // after the view update.
        Radio57122.clearTrackInfoTask(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        Radio57122.resetTrackInfoScroll(this.activity);
        // showingTrackInfo is set before showDialog(2), so the flag is already true when the
        // dialog is requested.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
