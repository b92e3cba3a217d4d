/*
 * Walks the Radio57125 playlist in the background and corrects each item's cache entry. A playable
 * entry loses that flag unless external storage is available and the activity reports the cache as
 * in use. A queued entry starts downloading when storage is mounted. Playing or streaming states
 * move to the item the AudioService is actually on. The task returns whether anything changed, and
 * onPostExecute refreshes the list adapter only in that case.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with storage and playback
final class RadioCacheSyncTask57125 extends AsyncTask
{
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        String s;
        // With no playlist or no cache service there is nothing to reconcile; false keeps the list
        // from redrawing.
        if (radio.playlist == null || radio.audioCacheService == null)
        {
            if (radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both storage checks are read once and reused for every item.
        boolean flag1 = NetworkUtil.isExternalStorageAvailable();
        boolean flag2 = NetworkUtil.isExternalStorageMounted();
        if (radio.audioService != null)
        {
            // The service's current item counts only when the service holds this same playlist;
            // otherwise each item is compared with AudioItem.empty().
            boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int i = radio.playlist.size();
            flag = false;
            // isCancelled() is checked before each item, so cancelling stops the loop between
            // items. Null entries are skipped.
            for (int j = 0; j < i && !isCancelled(); j++)
            {
                AudioItem audioitem1 = radio.playlist.getItem(j);
                if (audioitem1 == null)
                {
                    continue;
                }
                s = audioitem1.getUri();
                boolean flag4 = audioitem1.isSameAs(audioitem);
                if (radio.audioCacheService.hasItem(s))
                {
                    CacheItem cacheitem = radio.audioCacheService.getItem(s);
                    // Example: storage available and cache in use keeps the flag. Storage
                    // unavailable clears it even when the cache is in use.
                    if (cacheitem.isPlayable() && !(flag1 && Radio57125.isCacheInUse(radio, s)))
                    {
                        radio.audioCacheService.setPlayable(s, false);
                        flag = true;
                    }
                    CacheState cachestate = cacheitem.getState();
                    // A queued entry on mounted storage is downloaded only if the item allows it
                    // and its source is not local. A queued entry on unmounted storage is left as
                    // it is.
                    if (flag2 && cachestate == CacheState.QUEUED)
                    {
                        if (audioitem1.isDownloadable() && !audioitem1.getSourceType().isLocal())
                        {
                            radio.audioCacheService.download(audioitem1.getUri(), false, false);
                        }
                    } else
                    if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                    {
                        // A playing or streaming entry is stopped when the service is on another
                        // playlist or on a different item.
                        radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                        flag = true;
                    }
                }
                // This runs even when the item has no cache entry. Every status write sets the
                // change flag, even if the value is the same, so while playing the task always
                // reports a change. Other player states leave the status as set above.
                if (flag3 && flag4)
                {
                    if (radio.audioService.isPlaying())
                    {
                        if (radio.audioService.isStreaming())
                        {
                            radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                            flag = true;
                        } else
                        {
                            radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                            flag = true;
                        }
                    } else
                    if (radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                        flag = true;
                    }
                }
            }

        } else
        {
            // With no AudioService only playable flags are checked, using the same storage and
            // in-use rule; states are untouched.
            int k = radio.playlist.size();
            flag = false;
            for (int l = 0; l < k && !isCancelled(); l++)
            {
                AudioItem audioitem2 = radio.playlist.getItem(l);
                if (audioitem2 == null)
                {
                    continue;
                }
                s = audioitem2.getUri();
                if (radio.audioCacheService.hasItem(s) && radio.audioCacheService.getItem(s).isPlayable() && !(flag1 && Radio57125.isCacheInUse(radio, s)))
                {
                    radio.audioCacheService.setPlayable(s, false);
                    flag = true;
                }
            }

        }
        return new Boolean(flag);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Cancellation or a false result leaves the list as it is.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set before execute(), because doInBackground reads it immediately.
     */
    Radio57125 radio;
}
