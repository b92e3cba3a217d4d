/*
 * Turns a stream metadata result for one item into the track-info dialog text. It removes dialog 3
 * and clears the pending item, then fills the title and a multi-line status block from the
 * metadata. Artist, album and year are left blank and the description comes from the item. It
 * finally resets the scroll, sets showingTrackInfo, clears the track-info task and shows dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class StreamInfoListenerB implements MetadataListener2 {
    final Radio57122 activity;
    private final AudioItem item;

    StreamInfoListenerB(final Radio57122 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Radio57122.clearTrackInfoItem(this.activity);
        String lineSeparator;
        // Both null and the StreamMetadata.empty() instance, compared by identity, fall back to
        // the plain item title with an empty status block.
        if (trackMetadata == null || trackMetadata == StreamMetadata.empty()) {
            this.activity.trackTitle = this.item.getTitle();
            this.activity.trackShoutcast = "";
        }
        else {
            lineSeparator = System.getProperty("line.separator");
            // Example: item title "Station" and song title "Song" give "Station", two line
            // separators, then "Song"; an empty song title leaves only the item title.
            if (trackMetadata.getSongTitle().length() > 0) {
                this.activity.trackTitle = String.valueOf(this.item.getTitle()) + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
            }
            else {
                this.activity.trackTitle = this.item.getTitle();
            }
            // The status block has five lines joined by the platform line separator. The first is
            // offline when status is 0 and online for any other value. The others are current with
            // unique listeners, peak listeners, max listeners and bitrate, each from a format
            // string resource.
            this.activity.trackShoutcast = String.valueOf((trackMetadata.getStatus() == 0) ? this.activity.getString(R.string.metadata_status_offline) : this.activity.getString(R.string.metadata_status_online)) + lineSeparator + this.activity.getString(R.string.metadata_current_listeners, trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners()) + lineSeparator + this.activity.getString(R.string.metadata_peak_listeners, trackMetadata.getPeakListeners()) + lineSeparator + this.activity.getString(R.string.metadata_max_listeners, trackMetadata.getMaxListeners()) + lineSeparator + this.activity.getString(R.string.metadata_bitrate, trackMetadata.getBitrate());
        }
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackDescription = this.item.getDescription();
        Radio57122.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Radio57122.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
