/*
 * Receives stream metadata for an item, fills the Radio57107 track info fields and shows dialog 2
 * after removing dialog 3. The title always comes from the item; a non-empty song title is
 * appended below it after a blank line. Status, listener counts and bitrate become a multi-line
 * text. Artist, album and year are cleared, the description comes from the item and the scroll
 * position returns to the top.
 */
package com.mivorio.dev315366.app339868;

final class MetadataResultCallback implements MetadataListener2 {
	
	final Radio57107 radio;
	final AudioItem item;
	
	MetadataResultCallback(final Radio57107 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio57107.resetTrackInfoLoading(radio);
        // A null result and the shared empty instance both fall back to the item title with no
        // status text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins lines; two in a row leave a blank line between
            // station title and song title.
            final String line = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + line + line
                        + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; each figure is
            // formatted through its own string resource with integer arguments.
            radio.trackInfoShoutcast = ((metadata.getStatus() != 0) ? radio
                    .getString(R.string.metadata_status_online) : radio
                            .getString(R.string.metadata_status_offline)) + line
                            + radio.getString(R.string.metadata_current_listeners,
                                    Integer.valueOf(metadata.getCurrentListeners()),
                                    Integer.valueOf(metadata.getUniqueListeners())) + line
                                    + radio.getString(
                                            R.string.metadata_peak_listeners,
                                            Integer.valueOf(metadata.getPeakListeners())) + line
                                            + radio.getString(R.string.metadata_max_listeners,
                                                    Integer.valueOf(metadata.getMaxListeners())) + line
                                                    + radio.getString(R.string.metadata_bitrate,
                                                            Integer.valueOf(metadata.getBitrate()));
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag and fields are set before the task reference is cleared and dialog 2 is shown.
        radio.showingTrackInfo = true;
        Radio57107.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }	
}
