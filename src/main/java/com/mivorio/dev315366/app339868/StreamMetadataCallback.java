/*
 * Fills the activity's track-info fields from stream metadata, falls back to the item's own title
 * when there is none, and then opens dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class StreamMetadataCallback
    implements MetadataListener2
{

    final Radio57128 radio;
    final AudioItem item;

    StreamMetadataCallback(Radio57128 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        Radio57128.clearTrackInfoItem(radio);
        // Null, or the empty instance (by identity), leaves only the item title and empty stream
        // text.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A song title is added after two line separators, for example "Station", blank line,
            // then "Song".
            if(metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Builds five lines: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak, max, then bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator).append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(separator).append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(separator).append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57128.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57128.clearTrackInfoTask(radio);
        // Every field is set, and the task reference cleared, before the dialog opens and reads
        // them.
        radio.showDialog(2);
    }
}
