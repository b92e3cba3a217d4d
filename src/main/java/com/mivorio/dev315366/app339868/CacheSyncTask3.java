/*
 * Brings the cache entries of the screen's playlist in line with storage and the audio service,
 * then redraws the list if anything changed. doInBackground walks each playlist item. It clears
 * stale cached marks, requeues queued downloads and sets playing, streaming, paused or stopped
 * states, then returns a Boolean saying whether any entry changed. onPostExecute reads that
 * Boolean on the main thread. The radio field must be assigned before execute, because every step
 * reads it.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    /**
     * Never assigned in this class, so the caller must set it; if it is null, doInBackground
     * throws on its first check.
     */
    Radio57112 radio;

    // Brings the cache states of the playlist items in line with the player and the storage
    @Override
    protected final Object doInBackground(Object[] params) {
        Boolean result;
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.cacheService;
            }

            // Without a playlist or a cache service there is nothing to sync, so false is returned
            // and the list is not redrawn.
            result = new Boolean(false);
            return result;
        } else {
            boolean storageAvailable = NetworkUtil.isExternalStorageAvailable();
            boolean storageMounted = NetworkUtil.isExternalStorageMounted();
            boolean samePlaylist;
            boolean changed;
            boolean isCurrent;
            if (this.radio.audioService != null) {
                // When the service holds a different playlist, currentItem becomes
                // AudioItem.empty(), so isSameAs compares each item against that empty item.
                samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                changed = false;
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int count = this.radio.playlist.size();

                AudioItem item;
                // The loop stops as soon as cancellation is requested, leaving later items
                // untouched; a cancelled task also skips the redraw in onPostExecute.
                for (int index = 0; index < count && !this.isCancelled(); ++index) {
                    item = this.radio.playlist.getItem(index);
                    String url;
                    if (item != null) {
                        url = item.getUri();
                        isCurrent = item.isSameAs(currentItem);
                        if (this.radio.cacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(url);
                            // A cached mark is kept only if storage is available and isCached
                            // holds for the url; otherwise it is dropped.
                            if (cacheItem.isCached() && !(storageAvailable && Radio57112.isCached(this.radio, url))) {
                                this.radio.cacheService.setCached(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A queued entry is requeued only while storage is mounted, and only
                            // for items that are downloadable and whose source is not local.
                            if (storageMounted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSourceType().isLocal()) {
                                    this.radio.cacheService.queueDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                changed = true;
                                this.radio.cacheService.setState(url, CacheState.STOPPED);
                            }
                        }

                        // The current item then takes the service's live state. When the service
                        // is neither playing nor paused, the state set above is left in place.
                        if (samePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    changed = true;
                                    this.radio.cacheService.setState(url, CacheState.PLAYING);
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                changed = true;
                                this.radio.cacheService.setState(url, CacheState.PAUSED);
                            }
                        }
                    }
                }
            } else {
                AudioItem item;
                int count = this.radio.playlist.size();
                changed = false;

                // With no audio service bound, only stale cached marks are cleared; play states
                // are left as they are.
                for (int index = 0; index < count && !this.isCancelled(); ++index) {
                    item = this.radio.playlist.getItem(index);
                    String url;
                    if (item != null) {
                        url = item.getUri();
                        if (this.radio.cacheService.contains(url) && this.radio.cacheService.getItem(url).isCached() && !(storageAvailable && Radio57112.isCached(this.radio, url))) {
                            changed = true;
                            this.radio.cacheService.setCached(url, false);
                        }
                    }
                }
            }

            result = new Boolean(changed);
            return result;
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Boolean changed = (Boolean)resultObject;
        // A null adapter means no list is attached, so there is nothing to redraw.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
