/*
 * Receives stream metadata for an item and shows it in dialog 2. With usable metadata, the current
 * song is appended to the title and the stream field gets a multi-line summary of status, listener
 * counts and bitrate. Otherwise only the item's title is shown and the stream field is empty. In
 * both cases artist, album and year are blanked and the description comes from the item.
 */
package com.mivorio.dev315366.app339868;

final class MetadataReadyListener implements MetadataListener2 {
    final Radio57112 radio;
    final AudioItem audioItem;

    MetadataReadyListener(Radio57112 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio57112.clearTrackInfoItem(this.radio);
        // Metadata counts as usable only when it is non-null and is not the very object returned
        // by StreamMetadata.empty(); this is an identity check, not equals.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getCurrentSong().length() > 0) {
                Radio57112 activity = this.radio;
                StringBuilder titleBuilder = new StringBuilder();
                // Example: title "Station" with song "Song" gives "Station", then a blank line,
                // then "Song", because the separator is appended twice.
                activity.trackInfoTitle = titleBuilder.append(this.audioItem.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getCurrentSong()).toString();
            } else {
                this.radio.trackInfoTitle = this.audioItem.getTitle();
            }

            StringBuilder infoBuilder = new StringBuilder();
            String status;
            // Any non-zero status reads as online; only 0 reads as offline.
            if (metadata.getStatus() != 0) {
                status = this.radio.getString(R.string.metadata_status_online);
            } else {
                status = this.radio.getString(R.string.metadata_status_offline);
            }

            // Five lines joined by the platform separator: status, current with unique listeners,
            // peak, maximum, then bitrate, each formatted from its own string resource.
            this.radio.trackInfoShoutcast = infoBuilder.append(status).append(lineSeparator).append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator).append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator).append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator).append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.radio.trackInfoTitle = this.audioItem.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio57112.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57112.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
