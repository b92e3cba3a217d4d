/*
 * Runs in the background to bring each playlist entry's cache record into line with storage and
 * with the player's current state. Then, on the UI thread, it refreshes the list only if something
 * changed and the task was not cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask
{

    /**
     * No constructor sets this, so it has to be assigned before execute.
     */
    Radio57127 radio;

    CacheSyncTask7()
    {
    }

    // Brings the cache entries in line with the playlist and the player state; yields whether any entry changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(radio.playlist != null && radio.cacheService != null)
        {
            // Storage state is read once per run, not once per entry.
            boolean storageAvailable = NetworkUtil.isExternalStorageAvailable();
            boolean storageMounted = NetworkUtil.isExternalStorageMounted();
            if(radio.audioService != null)
            {
                // Only when both sides hold the same playlist is the service's current item
                // compared. Otherwise AudioItem.empty() is the comparison target.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = radio.playlist.size();
                changed = false;
                // isCancelled is checked before each entry, so a cancel stops the loop between
                // entries; changes already made stay in place.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = radio.playlist.getItem(i);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        boolean isCurrent = entry.isSameAs(currentItem);
                        if(radio.cacheService.hasItem(url))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            if(cacheItem.isPlayable())
                            {
                                boolean fileExists;
                                // A playable entry whose file cannot be confirmed, or whose
                                // storage is unavailable, is marked not playable.
                                if(storageAvailable && Radio57127.isCached(radio, url))
                                    fileExists = true;
                                else
                                    fileExists = false;
                                if(!fileExists)
                                {
                                    radio.cacheService.setPlayable(url, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getStatus();
                            // A queued entry is downloaded only when storage is mounted and the
                            // source is downloadable and not local. A queued entry on unmounted
                            // storage also fails the else-if test below.
                            if(storageMounted && state == CacheState.QUEUED)
                            {
                                if(entry.isDownloadable() && !entry.getSourceType().isLocal())
                                    radio.cacheService.download(entry.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Example: after a switch to another track, the old entry still
                                // reading PLAYING or STREAMING is set to STOPPED.
                                radio.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status follows the service whether or not it had a
                        // cache record. A stopped service sets nothing.
                        if(samePlaylist && isCurrent)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Without an audio service, only the playability check runs.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = radio.playlist.getItem(i);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        if(radio.cacheService.hasItem(url))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            if(cacheItem.isPlayable())
                            {
                                boolean fileExists;
                                if(storageAvailable && Radio57127.isCached(radio, url))
                                    fileExists = true;
                                else
                                    fileExists = false;
                                if(!fileExists)
                                {
                                    radio.cacheService.setPlayable(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }

            }
        } else
        {
            // With no playlist or no cache service, nothing is checked and the result is false.
            if(radio.playlist != null)
            {
                AudioCacheService cacheService = radio.cacheService;
                changed = false;
            } else
            {
                changed = false;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // The adapter is refreshed on the UI thread, and only when entries changed and the task
        // was not cancelled.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
