/*
 * Listener that turns stream metadata into dialog 2's fields after removing dialog 3. The title
 * always starts with item's title. With usable metadata, the song title and a five-line server
 * summary are added. Artist, album and year are always blank.
 */
package com.mivorio.dev315366.app339868;

final class StreamInfoResultHandler implements MetadataListener2 {
    final Radio57108 radio;
    final AudioItem item;

    StreamInfoResultHandler(Radio57108 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata streamMetadata) {
        this.radio.removeDialog(3);
        Radio57108.resetTrackInfoLoading(radio);
        // The empty check is by identity, so only null or the very instance returned by
        // StreamMetadata.empty() counts as no data.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String line = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: station title Station A and song Song B give Station A, two line
                // separators, then Song B; an empty song title leaves only Station A.
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(line).append(line).append(streamMetadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online.
            String status = streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            String currentListeners = radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()));
            String peakListeners = radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()));
            String maxListeners = radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()));
            String serverBitrate = radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
            // The status, listeners, peak, maximum and bitrate lines are joined by the separator,
            // with none after the last.
            radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(line).append(currentListeners).append(line).append(peakListeners).append(line).append(maxListeners).append(line).append(serverBitrate).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57108.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57108.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
