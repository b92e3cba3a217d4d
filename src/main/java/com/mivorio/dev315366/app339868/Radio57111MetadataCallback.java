/*
 * Turns stream metadata for one item into the track info shown in dialog 2: the title gains the
 * current song, and the Shoutcast text lists status, listener counts and bitrate. Artist, album
 * and year are always blanked and the description comes from the item. Dialog 3 is removed, info
 * and scroll are reset, and the task reference is cleared before the dialog opens.
 */
package com.mivorio.dev315366.app339868;

final class Radio57111MetadataCallback
  implements MetadataListener2
{
  final Radio57111 radio;
  final AudioItem item;

  Radio57111MetadataCallback(Radio57111 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    this.radio.removeDialog(3);
    Radio57111.clearTrackInfo(this.radio);
    // The empty check compares references, so only the exact instance returned by empty() takes
    // the else branch.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String separator = System.getProperty("line.separator");
      // Example: title "Station" and song "Song" with a newline separator give "Station", a blank
      // line, then "Song"; an empty song leaves the title alone.
      if (metadata.getCurrentSong().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + separator + separator + metadata.getCurrentSong());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String status;
      // Any nonzero status counts as online.
      if (metadata.getStatus() != 0)
        status = this.radio.getString(R.string.metadata_status_online);
      else
        status = this.radio.getString(R.string.metadata_status_offline);
      this.radio.trackInfoShoutcast = (status + separator
          + this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + separator
          + this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + separator
          + this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + separator
          + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57111.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio57111.clearTrackInfoTask(this.radio);
    this.radio.showDialog(2);
  }
}
