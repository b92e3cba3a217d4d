/*
 * Takes TrackInfo for one AudioItem in a Radio57123 activity and shows dialog 2 with the item's
 * title and description. Artist, album and year come from the info, or are blanked when the info
 * is null, and the Shoutcast text is always blank.
 */
package com.mivorio.dev315366.app339868;

final class StreamInfoCallback3 implements InfoListener {
   final Radio57123 activity;
   final AudioItem item;

   StreamInfoCallback3(final Radio57123 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo info) {
      // Dialog 3 and the track-info item are cleared first; clearTrackInfoTask runs only after the
      // fields are filled.
      this.activity.removeDialog(3);
      Radio57123.clearTrackInfoItem(this.activity);
      this.activity.infoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.infoArtist = info.getArtist();
         this.activity.infoAlbum = info.getAlbum();
         this.activity.infoYear = info.getYear();
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      Radio57123.resetTrackInfoScroll(this.activity);
      this.activity.showingRadioTrackInfo = true;
      Radio57123.clearTrackInfoTask(this.activity);
      this.activity.showDialog(2);
   }
}
