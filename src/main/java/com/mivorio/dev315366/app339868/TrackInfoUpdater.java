package com.mivorio.dev315366.app339868;

/**
 * Runnable implementation to update the track info dialog with information for
 * a track with no metadata.
 */
final class TrackInfoUpdater implements Runnable {
  private final Radio57113 radio;
  private final AudioItem item;
  
  TrackInfoUpdater(final Radio57113 radio, final AudioItem item) {
      this.radio = radio;
      this.item = item;
  }
  
  /**
   * Removes dialog 3 and fills the fields from the item's title and description only.
   * showingTrackInfo is set before dialog 2 is shown.
   */
  @Override
  public final void run() {
      this.radio.removeDialog(3);
      Radio57113.clearTrackInfoItem(this.radio);
      Radio57113.clearTrackInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // An item without metadata has no artist, album, year or stream details, so these are
      // blanked.
      this.radio.trackInfoArtist = ""; //$NON-NLS-1$
      this.radio.trackInfoAlbum = ""; //$NON-NLS-1$
      this.radio.trackInfoYear = ""; //$NON-NLS-1$
      this.radio.trackInfoShoutcast = ""; //$NON-NLS-1$
      this.radio.trackInfoDetails = this.item.getDescription();
      Radio57113.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
  }
}
