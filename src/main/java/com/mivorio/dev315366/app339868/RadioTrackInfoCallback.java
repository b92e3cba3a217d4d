package com.mivorio.dev315366.app339868;

final class RadioTrackInfoCallback
  implements TrackInfoListener
{
  final Radio57117 radio;
  final AudioItem track;

  RadioTrackInfoCallback(Radio57117 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }
  
  /**
   * Fills the track info fields from the lookup result and shows dialog 2. A null result still
   * shows the dialog, with only the title and description set.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before any field changes.
    radio.removeDialog(3);
    Radio57117.clearTrackInfo(radio);
    radio.trackInfoTitle = track.getTitle();
    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = track.getDescription();
    Radio57117.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    Radio57117.resetTrackInfoLoader(radio);
    radio.showDialog(2);
  }
}
