package com.mivorio.dev315366.app339868;

final class RadioTrackInfoFallback
  implements Runnable
{
  final Radio57117 radio;
  final AudioItem track;

  RadioTrackInfoFallback(Radio57117 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }
  
  /**
   * Same outcome as a null lookup result: title and description only, other fields blanked, then dialog 2.
   * Here the loader is reset before the fields are set.
   */
  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Radio57117.clearTrackInfo(radio);
    Radio57117.resetTrackInfoLoader(radio);
    radio.trackInfoTitle = track.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = track.getDescription();
    Radio57117.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
