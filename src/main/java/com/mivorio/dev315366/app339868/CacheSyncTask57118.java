/*
 * Walks the screen's playlist and, for each URI the cache service holds, clears the cached flag
 * when the file cannot be confirmed, queues downloads for queued remote items, and sets entries
 * marked playing or streaming to STOPPED unless they belong to the current item. When AudioService
 * is bound and plays this playlist, its current item then gets STREAMING, PLAYING or PAUSED. Every
 * write sets the returned flag, and onPostExecute uses it on the UI thread to refresh the list
 * adapter.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, syncs the cache service's per-URL flags and states with the Radio57118
 * screen's playlist and player. The radio field must be assigned before execute(), because the
 * constructor leaves it null. The screen keeps it as its BackgroundTask, which onStop cancels.
 */
final class CacheSyncTask57118 extends AsyncTask implements BackgroundTask {
    Radio57118 radio;

    CacheSyncTask57118() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemsChanged = false;
        // Storage state is read once per pass, so a change during the loop is not seen until the
        // next run.
        boolean available = false;
        boolean mounted = false;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            available = NetworkUtil.isExternalStorageAvailable();
            mounted = NetworkUtil.isExternalStorageMounted();
            int count;
            int i;
            if (radio.audioService != null) {
                // When the playlists do not match, currentPlayingItem is AudioItem.empty() and
                // inPlaylistCheck stays false, so no item gets the current-item treatment below.
                boolean inPlaylistCheck = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentPlayingItem = inPlaylistCheck ? radio.audioService.getCurrentItem() : AudioItem.empty();
                itemsChanged = false;
                count = radio.playlist.size();
                i = 0;
                while (true) {
                    // The loop ends at the last index or at the first check after cancellation;
                    // writes made earlier stay.
                    if (i >= count || isCancelled()) {
                        break;
                    }
                    AudioItem playlistItem = radio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String url = playlistItem.getUri();
                        boolean isCurrentItem = playlistItem.isSameAs(currentPlayingItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // safeToUnmount starts true and is kept when storage is
                                // unavailable, so e.g. with available false the cached flag is
                                // cleared without any file check; only available storage with the
                                // file found keeps it.
                                boolean safeToUnmount = true;
                                if (available) {
                                    if (Radio57118.isCached(radio, url)) {
                                        safeToUnmount = false;
                                    } else {
                                        safeToUnmount = true;
                                    }
                                }
                                if (safeToUnmount) {
                                    radio.audioCacheService.setCached(url, false);
                                    itemsChanged = true;
                                }
                            }
                            // The state comes from the item fetched before setCached, so this pass
                            // decides on the state read at that moment.
                            CacheState cacheState = cacheItem.getState();
                            // Only while storage is mounted, and only for downloadable non-local
                            // items; a queued entry otherwise stays queued.
                            if (mounted && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isDownloadable() && !playlistItem.getSourceType().isLocal()) {
                                    radio.audioCacheService.queueDownload(playlistItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Every playing or streaming entry is stopped except the current
                                // item of a matching playlist.
                                boolean shouldStop = true;
                                if (inPlaylistCheck && isCurrentItem) {
                                    shouldStop = false;
                                }
                                if (shouldStop) {
                                    radio.audioCacheService.setState(url, CacheState.STOPPED);
                                    itemsChanged = true;
                                }
                            }
                        }
                        // Runs even for URIs the cache does not hold, and marks itemsChanged
                        // whenever the service plays or pauses, so such passes always refresh the
                        // adapter.
                        if (inPlaylistCheck && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    itemsChanged = true;
                                } else {
                                    radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    itemsChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(url, CacheState.PAUSED);
                                itemsChanged = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no bound service, only cached flags are checked; stored playback states are
                // left alone.
                itemsChanged = false;
                count = radio.playlist.size();
                i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem playlistItem = radio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String url = playlistItem.getUri();
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean safeToUnmount = true;
                                if (available) {
                                    if (Radio57118.isCached(radio, url)) {
                                        safeToUnmount = false;
                                    } else {
                                        safeToUnmount = true;
                                    }
                                }
                                if (safeToUnmount) {
                                    radio.audioCacheService.setCached(url, false);
                                    itemsChanged = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
        // The flag is true only when this pass wrote a cached flag or a state.
        return Boolean.valueOf(itemsChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean itemsChanged = (Boolean) result;
        // The Boolean is unboxed here; a cancelled task skips the refresh even when items changed.
        if (!isCancelled() && itemsChanged) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
