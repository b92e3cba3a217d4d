/*
 * For one AudioItem in a Radio57123 activity, removes dialog 3, clears the track-info item and
 * task, and then shows dialog 2. Only the item's title and description are set; artist, album,
 * year and Shoutcast text are blanked.
 */
package com.mivorio.dev315366.app339868;

final class ResetDisplayRunnable implements Runnable {
   final Radio57123 activity;
   final AudioItem item;

   ResetDisplayRunnable(final Radio57123 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Radio57123.clearTrackInfoItem(this.activity);
      // clearTrackInfoTask runs here before the fields are filled, not after as in the metadata
      // callbacks.
      Radio57123.clearTrackInfoTask(this.activity);
      this.activity.infoTitle = this.item.getTitle();
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      Radio57123.resetTrackInfoScroll(this.activity);
      // The flag is raised before showDialog(2) opens the dialog.
      this.activity.showingRadioTrackInfo = true;
      this.activity.showDialog(2);
   }
}
