/*
 * Runs on a background thread and walks the radio's playlist, matching each item against its cache
 * entry and, when the audio service is bound, against the item that service is playing. The
 * UI-thread completion refreshes the list adapter only if the task was not cancelled and the pass
 * reported a change.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* Brings the cache entries of the playlist in line with storage and playback state; yields whether anything changed. */
final class LegacyStreamCacheSyncTask
  extends AsyncTask
{
  /**
   * Must be assigned before the task runs, because doInBackground reads it without a null check.
   */
  Radio57116 radio;
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Without a playlist or a cache service there is nothing to compare, so the result is false.
    if ((radio.playlist != null) && (radio.audioCacheService != null))
    {
      boolean storageAvailable = NetworkUtil.isExternalStorageAvailable();
      boolean storageMounted = NetworkUtil.isExternalStorageMounted();
      if (radio.audioService != null)
      {
        // The service's current item is used only when it plays this same playlist; otherwise the
        // empty item is compared instead.
        boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        changed = false;
        // isCancelled is checked on each step, so a cancel ends the pass early and changed keeps
        // what was set so far.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (radio.audioCacheService.hasItem(id))
            {
              CacheItem cacheItem = radio.audioCacheService.getItem(id);
              // A protected entry is marked unplayable unless storage is available and the file is
              // cached; e.g. protected with storage unavailable leads to setPlayable(false).
              if ((cacheItem.isProtected()) && (!(storageAvailable && radio.isCachedFile(id))))
              {
                radio.audioCacheService.setPlayable(id, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued entry starts downloading only when storage is mounted and the item is
              // downloadable and not local; starting a download does not set changed.
              if ((storageMounted) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getSourceType().isLocal())) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // An entry still marked PLAYING or STREAMING that is not the current item of this
                // playlist is reset to STOPPED.
                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            // This check sits outside hasItem, so it also runs for an item without a cache entry:
            // playing gives STREAMING or PLAYING by isStreaming, paused gives PAUSED, and any
            // other state sets nothing.
            if ((samePlaylist) && (isCurrent))
            {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no bound audio service only the protected-file check runs, and no playback status
        // is touched.
        int count = radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            if ((radio.audioCacheService.hasItem(id)) && (radio.audioCacheService.getItem(id).isProtected()) && (!(storageAvailable && radio.isCachedFile(id))))
            {
              radio.audioCacheService.setPlayable(id, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (radio.playlist != null)
      {
        AudioCacheService cacheService = radio.audioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object result)
  {
    // doInBackground returns a Boolean on every branch, so this cast holds.
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed))
    {
      // The adapter must be a BaseAdapter for the cast; a null adapter skips the refresh.
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
