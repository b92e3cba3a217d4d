/*
 * Runs a background pass for a Radio57122 activity that brings each playlist item's cacheService
 * entry in line with storage and playback. It clears the playable mark where storage is unreadable
 * or isCached fails, and starts downloads for queued remote items. Stale PLAYING or STREAMING
 * marks become STOPPED, and the service's current item is marked STREAMING, PLAYING or PAUSED.
 * onPostExecute redraws the list adapter only when the returned Boolean is true and the task was
 * not cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
   /**
    * Set by the caller before execute; doInBackground dereferences it directly.
    */
   Radio57122 activity;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // After cancellation the adapter is not notified, even when some entries were already
      // changed.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
            return;
         }
      }

   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // A missing playlist or cache service gives false with no work done.
      if (this.activity.playlist != null && this.activity.cacheService != null) {
         // Both storage checks are read once, before the loop, and reused for every item.
         boolean storageReadable = NetworkUtil.isExternalStorageAvailable();
         boolean storageWritable = NetworkUtil.isExternalStorageMounted();
         if (this.activity.audioService != null) {
            // When the activity's playlist differs from the service's, AudioItem.empty() is
            // compared against and isCurrentPlaylist blocks every status update for current items.
            boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if (isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;
            // Checking isCancelled on each pass lets cancel end the loop between items; earlier
            // changes stay made.
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem audioItem = this.activity.playlist.getItem(i);
               if (audioItem != null) {
                  String url = audioItem.getUri();
                  boolean isCurrentItem = audioItem.isSameAs(currentItem);
                  if (this.activity.cacheService.hasItem(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     // A playable entry is demoted when storage is unreadable or isCached
                     // returns false for its URL.
                     if (cacheItem.isPlayable() && !(storageReadable && Radio57122.isCached(this.activity, url))) {
                        this.activity.cacheService.setPlayable(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Storage that is not writable sends a QUEUED entry to the else-if, which it
                     // cannot match, so nothing happens.
                     if (storageWritable && state == CacheState.QUEUED) {
                        // Only remote, downloadable items are fetched, and a download alone leaves
                        // changed unset.
                        if (audioItem.isDownloadable() && !audioItem.getSourceType().isLocal()) {
                           this.activity.cacheService.download(audioItem.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Applied whether or not cacheService had an entry for url. A stopped service
                  // sets no status.
                  if (isCurrentPlaylist && isCurrentItem) {
                     if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service, only demotion of entries that are no longer cached is
            // done.
            int count = this.activity.playlist.size();
            changed = false;
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem audioItem = this.activity.playlist.getItem(i);
               if (audioItem != null) {
                  String url = audioItem.getUri();
                  if (this.activity.cacheService.hasItem(url) && this.activity.cacheService.getItem(url).isPlayable() && !(storageReadable && Radio57122.isCached(this.activity, url))) {
                     this.activity.cacheService.setPlayable(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // Wrapped in a Boolean to pass through the raw AsyncTask result type.
      return new Boolean(changed);
   }
}
