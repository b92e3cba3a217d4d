/*
 * Turns a stream metadata result into the radio's track info fields and shows dialog 2 after
 * closing dialog 3. Stream details become separate lines in trackInfoShoutcast; artist, album and
 * year are always blanked. The scroll and loader are reset and showingTrackInfo is set before the
 * dialog opens.
 */
package com.mivorio.dev315366.app339868;

final class RadioStreamInfoCallback
  implements MetadataListener2
{
  final Radio57117 radio;
  final AudioItem track;

  RadioStreamInfoCallback(Radio57117 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }
  
  /**
   * Builds the stream status text from the metadata. Empty metadata is handled like null, leaving
   * only the title and description.
   */
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    radio.removeDialog(3);
    Radio57117.clearTrackInfo(radio);
    // The check uses != against StreamMetadata.empty(), so it compares references and counts only
    // that same instance as empty.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String separator = System.getProperty("line.separator");
      if (metadata.getStreamTitle().length() > 0) {
        // e.g. title "Jazz FM" with stream title "Song" gives "Jazz FM", two line separators, then
        // "Song"; an empty stream title leaves the plain title.
        radio.trackInfoTitle = track.getTitle() + separator + separator + metadata.getStreamTitle();
      } else {
        radio.trackInfoTitle = track.getTitle();
      }
      StringBuilder builder = new StringBuilder();
      // Any nonzero online status reads as online, and 0 reads as offline.
      if (metadata.getOnlineStatus() != 0) {
        builder.append(radio.getString(R.string.metadata_status_online));
      } else {
        builder.append(radio.getString(R.string.metadata_status_offline));
      }
      builder.append(separator);
      // The counts are boxed as format arguments; the finished text has five lines joined by the
      // system separator, with no trailing separator.
      builder.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())));
      builder.append(separator);
      builder.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())));
      builder.append(separator);
      builder.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())));
      builder.append(separator);
      builder.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
      radio.trackInfoShoutcast = builder.toString();
    }
    else
    {
      radio.trackInfoTitle = track.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = track.getDescription();
    Radio57117.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    Radio57117.resetTrackInfoLoader(radio);
    radio.showDialog(2);
  }
}
