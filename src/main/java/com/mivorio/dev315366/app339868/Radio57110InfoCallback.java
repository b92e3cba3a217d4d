/*
 * Receives a track-info result for one item and shows it. It removes dialog 3 and resets the
 * stored info, takes title and description from the item and artist, album and year from the
 * result, and leaves the Shoutcast text empty. It then resets the scroll, marks the info as
 * showing and opens dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class Radio57110InfoCallback
  implements TrackInfoListener
{
  final Radio57110 radio;
  final AudioItem item;

  Radio57110InfoCallback(Radio57110 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    Radio57110.clearTrackInfo(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still shows dialog 2 with title and description, and artist, album and year
    // are set empty.
    if (trackInfo != null)
    {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57110.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio57110.clearTrackInfoTask(this.radio);
    this.radio.showDialog(2);
  }
}
