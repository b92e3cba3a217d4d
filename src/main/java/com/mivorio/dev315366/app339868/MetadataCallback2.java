/*
 * Handles stream metadata for one AudioItem in a Radio57124 activity. It removes dialog 3, fills
 * the trackInfo fields and opens dialog 2. When real metadata arrives, the title is extended with
 * the song title and trackInfoShoutcast lists status, listeners, peak, maximum and bitrate on
 * separate lines. For null or empty metadata, the plain item title is used and the Shoutcast text
 * is empty. Artist, album and year are always emptied, and the description is taken from the item
 * in every case.
 */
package com.mivorio.dev315366.app339868;

final class MetadataCallback2 implements MetadataListener2 {
   final Radio57124 activity;
   final AudioItem item;

   MetadataCallback2(final Radio57124 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(final StreamMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.clearTrackInfo();
      // Reference comparison: only the exact object returned by empty() is treated as no metadata.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            StringBuilder title = new StringBuilder();
            // Example: Station with song Song yields Station, two separators, then Song, so a
            // blank line sits between them.
            this.activity.trackInfoTitle = title.append(this.item.getTitle()).append(newline).append(newline).append(metadata.getSongTitle()).toString();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         StringBuilder info = new StringBuilder();
         String status;
         // A status of 0 gives the offline text; every other value gives online.
         if(metadata.getStatus() != 0) {
            status = this.activity.getString(R.string.metadata_status_online);
         } else {
            status = this.activity.getString(R.string.metadata_status_offline);
         }

         StringBuilder withStatus = info.append(status).append(newline);
         // The first argument is the current listener count and the second the unique count.
         StringBuilder withCurrent = withStatus.append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline);
         StringBuilder withPeak = withCurrent.append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(newline);
         StringBuilder withMax = withPeak.append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(newline);
         // No separator follows the bitrate, so the text ends on that line.
         this.activity.trackInfoShoutcast = withMax.append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.resetTrackInfoScroll();
      // The flag is raised before clearTrackInfoTask and showDialog(2) run.
      this.activity.showingTrackInfo = true;
      this.activity.clearTrackInfoTask();
      this.activity.showDialog(2);
   }
}
