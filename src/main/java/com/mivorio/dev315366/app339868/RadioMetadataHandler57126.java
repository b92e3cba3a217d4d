/*
 * Turns stream metadata for one AudioItem into the Radio57126 track-info text. When a song is
 * playing, the title gains the song name. The shoutcast field gets a status and listener summary,
 * and artist, album and year are cleared. It ends by removing dialog 3 and showing dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class RadioMetadataHandler57126 implements MetadataListener2
{

    RadioMetadataHandler57126(Radio57126 radio57126, AudioItem audioitem)
    {
        radio = radio57126;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        Radio57126.clearTrackInfoItem(radio);
        // Null and the shared empty metadata, compared by reference, both fall back to the bare
        // item title with no statistics.
        if (streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // Lines are joined with the platform's line separator.
            String s = System.getProperty("line.separator");
            if (streammetadata.getSongTitle().length() > 0)
            {
                // Example: item title T and song S give T, a blank line, then S. An empty song
                // title leaves T alone.
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines. The first reads offline for status 0 and online for any other
            // value. The others give current and unique listeners, peak, max and bitrate, each
            // formatted by its string resource.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(s).append(radio.getString(R.string.metadata_current_listeners,
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            )).append(s).append(radio.getString(R.string.metadata_peak_listeners,
                Integer.valueOf(streammetadata.getPeakListeners())
            )).append(s).append(radio.getString(R.string.metadata_max_listeners,
                Integer.valueOf(streammetadata.getMaxListeners())
            )).append(s).append(radio.getString(R.string.metadata_bitrate,
                Integer.valueOf(streammetadata.getBitrate())
            )).toString();
        }
        // Metadata carries no artist, album or year, so these are emptied rather than kept from an
        // earlier track.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57126.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57126.resetTrackInfoState(radio);
        radio.showDialog(2);
    }

    final Radio57126 radio;
    final AudioItem item;
}
