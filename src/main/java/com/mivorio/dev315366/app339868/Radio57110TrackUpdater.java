/*
 * Runnable that opens dialog 2 for an item when no track details are available. It resets the
 * stored info and scroll and marks the info as showing.
 */
package com.mivorio.dev315366.app339868;

final class Radio57110TrackUpdater
  implements Runnable
{
  final Radio57110 radio;
  final AudioItem item;

  Radio57110TrackUpdater(Radio57110 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Shows dialog 2 with only the item's title and description, and every other field empty.
    this.radio.removeDialog(3);
    Radio57110.clearTrackInfo(this.radio);
    // Unlike the result callback, this clears the task reference before the fields are filled, not
    // just before the dialog opens.
    Radio57110.clearTrackInfoTask(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57110.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
