/*
 * Background task that checks the cache service's entry for each playlist item against storage and
 * playback state, then refreshes the list if anything changed. doInBackground walks
 * radio.playlist. With a bound audio service it fixes playable flags, stops stale PLAYING or
 * STREAMING entries, starts downloads for QUEUED items and copies the live player state onto the
 * current item. Without one it only fixes playable flags. It returns whether any flag or status
 * was written, and onPostExecute uses that result on the UI thread.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller, not by a constructor; doInBackground reads it without a null check,
     * so it must be set before execute.
     */
    Radio57107 radio;

    protected Object doInBackground(Object[] params) {
        AudioItem currentTrack;
        boolean serviceRunning;
        boolean updated = false;
        // With no playlist or no cache service nothing is checked and the result is false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
        } else {
            // Storage state is sampled once per run, so every item in this pass is judged against
            // the same snapshot.
            boolean storageAvailable = NetworkUtil.isExternalStorageAvailable();
            boolean storageMounted = NetworkUtil.isExternalStorageMounted();
            if (radio.audioService != null) {
                // True only when the service holds this same playlist; when it is false,
                // currentTrack and isCurrentItem never decide an outcome, because each later test
                // depends on serviceRunning.
                serviceRunning = radio.playlist.matches(radio.audioService.getPlaylist());
                if (serviceRunning) {
                    currentTrack = radio.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }
                int totalItems = radio.playlist.size();
                // Cancellation is checked before each item; writes already made stay, and the
                // cancelled check in onPostExecute stops the refresh.
                for (int j = 0; j < totalItems && !isCancelled(); j++) {
                    AudioItem cacheItem = radio.playlist.getItem(j);
                    if (cacheItem != null) {
                        String cacheKey = cacheItem.getUri();
                        boolean isCurrentItem = cacheItem.isSameAs(currentTrack);
                        if (radio.audioCacheService.contains(cacheKey)) {
                            CacheItem cachedStatus = radio.audioCacheService.get(cacheKey);
                            // A playable entry loses that flag when storage is unavailable or its
                            // file is no longer cached.
                            if (cachedStatus.isPlayable()) {
                                if (!storageAvailable) {
                                    radio.audioCacheService.setPlayable(cacheKey, false);
                                    updated = true;
                                } else if (!radio.isCached(cacheKey)) {
                                    radio.audioCacheService.setPlayable(cacheKey, false);
                                    updated = true;
                                }
                            }

                            CacheState cacheState = cachedStatus.getStatus();
                            // Only a QUEUED entry with storage mounted reaches the download
                            // branch; every other state goes to the stale-playback check. Example:
                            // an entry left STREAMING after the user moved to another track is
                            // reset to STOPPED.
                            if (!storageMounted || cacheState != CacheState.QUEUED) {
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    if (!serviceRunning || !isCurrentItem) {
                                        radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            } else if (cacheItem.isDownloadable() && !cacheItem.getSourceType().isLocal()) {
                                // Starting a download does not set updated, so on its own it
                                // triggers no list refresh.
                                radio.audioCacheService.download(cacheItem.getUri(), false, false);
                            }
                        }
                        // Sits outside the contains check and after the stop step, so the current
                        // item's final status always comes from the live player.
                        if (serviceRunning && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    // updated is set even when the status was already the same, so
                                    // each pass during playback or pause refreshes the list.
                                    updated = true;
                                } else {
                                    radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                int totalItems = radio.playlist.size();
                for (int j = 0; j < totalItems && !isCancelled(); j++) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        if (!radio.audioCacheService.contains(cacheKey)) {
                            continue;
                        }

                        CacheItem cacheItem = radio.audioCacheService.get(cacheKey);
                        if (!cacheItem.isPlayable()) {
                            continue;
                        }

                        if (!storageAvailable) {
                            radio.audioCacheService.setPlayable(cacheKey, false);
                            updated = true;
                        } else if (!radio.isCached(cacheKey)) {
                            radio.audioCacheService.setPlayable(cacheKey, false);
                            updated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        if (!this.isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
