/*
 * Runs a background pass that brings the cache service's per-item records in line with the
 * activity's playlist and reports whether any record was written. For each item, doInBackground
 * marks cached entries not playable when external storage is unavailable or isCached is false.
 * When storage is mounted it re-sends queued downloads. When an AudioService is bound, it moves
 * the PLAYING, STREAMING and PAUSED marks onto the item the service is on. onPostExecute then
 * redraws the list only if the pass reported a change and the task was not cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask
{
    /**
     * doInBackground and onPostExecute dereference this field without a null check, so it has to
     * be set before the task runs.
     */
    Radio57121 activity;
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            final boolean externalStorageAvailable = NetworkUtil.isExternalStorageAvailable();
            final boolean externalStorageMounted = NetworkUtil.isExternalStorageMounted();
            if (activity.audioService != null) {
                // The service's current item is used only when it is playing this same playlist;
                // otherwise AudioItem.empty() becomes the comparison target for isSameAs.
                final boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                final AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int count = activity.playlist.size();
                changed = false;
                // The loop also stops between items once the task is cancelled, returning whatever
                // changes were made up to that point.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        final String url = audioItem.getUri();
                        final boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(url)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // Example: a playable entry with storage available and isCached false
                            // is set not playable. With storage unavailable it is set not playable
                            // without isCached being called, because the || short-circuits.
                            if (cacheItem.isPlayable() && (!externalStorageAvailable || !Radio57121.isCached(activity, url))) {
                                activity.audioCacheService.setPlayable(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // On mounted storage a QUEUED entry always takes this branch, even
                            // when it is not downloadable or has a local source, so the stale
                            // PLAYING/STREAMING reset below is never checked for it.
                            if (externalStorageMounted && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSourceType().isLocal()) {
                                    activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A PLAYING or STREAMING mark on any item other than the service's
                                // current item in this playlist is reset to STOPPED.
                                activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item gets its live state: STREAMING or PLAYING
                        // while playing, PAUSED when paused, and in any other state no change.
                        // These writes set changed even if the status already matched, so while
                        // the service is playing or paused on a playlist item, every pass reports
                        // a change.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no AudioService bound, only the not-playable demotion runs and status marks
                // stay as they are.
                final int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        final String url = audioItem.getUri();
                        if (activity.audioCacheService.hasItem(url) && activity.audioCacheService.getItem(url).isPlayable() && (!externalStorageAvailable || !Radio57121.isCached(activity, url))) {
                            activity.audioCacheService.setPlayable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        if (!this.isCancelled() && changed) {
            // The cast requires the list adapter to extend BaseAdapter; a null adapter is skipped,
            // so nothing is redrawn.
            BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
