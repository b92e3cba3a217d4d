package com.mivorio.dev315366.app339868;

/**
 * Fills the track details of the Radio57119 screen from a live stream's server status, then shows
 * dialog 2.
 */
final class StreamInfoListener implements MetadataListener2 {
    final Radio57119 radio;
    final AudioItem item;

    StreamInfoListener(Radio57119 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio57119.clearTrackState(this.radio);
        // Compared by reference against the shared empty instance. An empty result is treated like
        // null.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String lineSep = System.getProperty("line.separator");
            // The song now playing follows the item title after one blank line, for example
            // "Station" + sep + sep + "Song". An empty song title keeps the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                this.radio.trackTitle = item.getTitle();
            }
            StringBuilder status = new StringBuilder();
            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0) {
                status.append(this.radio.getString(R.string.metadata_status_online));
            } else {
                status.append(this.radio.getString(R.string.metadata_status_offline));
            }
            // Five lines: status, current/capacity listeners, peak, max and bitrate. There is no
            // trailing separator.
            status.append(lineSep);
            status.append(this.radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getListenerCapacity())));
            status.append(lineSep);
            status.append(this.radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())));
            status.append(lineSep);
            status.append(this.radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())));
            status.append(lineSep);
            status.append(this.radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())));
            this.radio.trackShoutcast = status.toString();
        } else {
            this.radio.trackTitle = item.getTitle();
            this.radio.trackShoutcast = "";
        }
        // Stream status carries no artist, album or year, so these are always cleared.
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackDescription = item.getDescription();
        Radio57119.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio57119.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
