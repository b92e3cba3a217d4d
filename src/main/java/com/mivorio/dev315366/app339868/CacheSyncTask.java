/*
 * Reconciles the cache service's per-track records with the Radio57106 playlist on a background
 * thread, then refreshes the list if anything changed. For each playlist item the cache service
 * knows, the cached mark is cleared when external storage is unavailable or isTrackCached reports
 * false. Queued downloads are restarted on mounted storage, and PLAYING or STREAMING states are
 * reset for tracks the playback service is not playing. When the playback service is bound and
 * holds this playlist, its current item gets STREAMING, PLAYING or PAUSED. doInBackground returns
 * a Boolean change flag that onPostExecute reads.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be assigned by the caller before execute, because doInBackground and onPostExecute
	 * dereference it without a null check.
	 */
	Radio57106 radio;
	
	CacheSyncTask() {}
	
    @Override
    protected final Object doInBackground(final Object[] args) {
        boolean changed = false;
        // Without a playlist or a bound cache service there is nothing to reconcile, so the task
        // reports no change.
        if (radio.playlist == null || radio.cacheService == null)
        	return new Boolean(changed);
        // Storage state is read once per run, so every item is judged against the same snapshot.
        final boolean sdCard = NetworkUtil.isExternalStorageAvailable();
        final boolean mounted = NetworkUtil.isExternalStorageMounted();
        if (radio.audioService != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // When the service plays another playlist, an empty item stands in as its current
            // item, and the isServicePlaylist checks below skip the state writes anyway.
            final boolean isServicePlaylist = radio.playlist.matches(servicePlaylist);
            final AudioItem serviceItem = isServicePlaylist ? radio.audioService
                    .getCurrentItem() : AudioItem.empty();
            final int len = radio.playlist.size();
            for (int i = 0; i < len; ++i) {
            	// Checked once per item; a cancelled task's early result goes to onCancelled,
            	// which does nothing, so the list is not refreshed.
            	if (isCancelled())
            		return new Boolean(changed);
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                    continue;
                final String name = item.getUri();
                final boolean audioItem = item.isSameAs(serviceItem);
                if (radio.cacheService.contains(name)) {
                    final CacheItem cacheItem = radio.cacheService.getItem(name);
                    if (cacheItem.isCached()) {
                        boolean inUse = false;
                        // When external storage is unavailable, inUse stays false and the cached
                        // mark is cleared.
                        if (sdCard) {
                            inUse = radio.isTrackCached(name);
                        }
                        if (!inUse) {
                            radio.cacheService.setCached(name, false);
                            changed = true;
                        }
                    }
                    final CacheState cacheState = cacheItem.getState();
                    // Downloads restart only on mounted storage, for downloadable non-local
                    // sources, and a restart does not count as a change.
                    if (mounted && cacheState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSourceType().isLocal()) {
                            radio.cacheService.startCaching(item.getUri(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                            && (!isServicePlaylist || !audioItem)) {
                        // Reached when a track shows PLAYING or STREAMING but is not the service's
                        // current item on this playlist, so the state would otherwise be stale.
                        radio.cacheService.setState(name, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Only the service's current item, on this same playlist, gets its live playback
                // state written.
                if (!isServicePlaylist || !audioItem) {
                    continue;
                }
                // Streaming takes precedence over plain playing; when the service is neither
                // playing nor paused, the stored state is left unchanged.
                if (radio.audioService.isPlaying()) {
                    if (radio.audioService.isStreaming()) {
                        radio.cacheService.setState(name, CacheState.STREAMING);
                        changed = true;
                    } else {
                        radio.cacheService.setState(name, CacheState.PLAYING);
                        changed = true;
                    }
                } else if (radio.audioService.isPaused()) {
                    radio.cacheService.setState(name, CacheState.PAUSED);
                    changed = true;
                }
            }
        } else {
            // With no playback service bound, only cached marks are reconciled and playback states
            // stay as they are.
            final int len = radio.playlist.size();
            for (int i = 0; i < len; ++i) {
            	if (isCancelled())
            		return new Boolean(changed);
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                    continue;
                final String name = item.getUri();
                if (radio.cacheService.contains(name)) {
                    if (radio.cacheService.getItem(name).isCached()) {
                        boolean inUse = false;
                        if (sdCard) {
                            inUse = radio.isTrackCached(name);
                        }
                        if (!inUse) {
                            radio.cacheService.setCached(name, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

	/**
	 * A cancelled run needs no UI work, so the list is left untouched.
	 */
	@Override
	protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean) result;
        // Only an uncancelled run that changed something redraws the rows through
        // notifyDataSetChanged.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }	
}
