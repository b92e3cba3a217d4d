/*
 * Runs off the main thread over the playlist's items that the cache service knows. A cached item
 * is unmarked when external storage is unavailable or the item is not in use. With an audio
 * service bound, it also re-enqueues queued remote downloadable items on mounted storage and stops
 * stale playing or streaming marks. The current item gets its state from the service. A true
 * result makes onPostExecute refresh the list adapter.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player.
class CacheSyncTask6 extends AsyncTask
{
	
	/**
	 * Must be set before the task runs, since both the background step and onPostExecute read it.
	 */
	Radio57124 radio;

	protected Object doInBackground(Object[] params)
	{
		if (radio.playlist == null || radio.audioCacheService == null) {
			// Autoboxed to Boolean false, so the cast in onPostExecute still works and no refresh
			// follows.
			return false;
		}
		boolean storageAvailable = NetworkUtil.isExternalStorageAvailable();
		boolean storageMounted = NetworkUtil.isExternalStorageMounted();
		boolean noAudioService = radio.audioService == null;
		boolean changed = false;
		// With no audio service no item can be current, so only the cached flags are checked.
		if (noAudioService) {
			int count = radio.playlist.size();
			for (int index = 0; index < count && !isCancelled(); index++) {
				AudioItem item = radio.playlist.getItem(index);
				if (item == null)
					continue;
				String key = item.getUri();
				if (radio.audioCacheService.contains(key)) {
					// For example, with storage available, a cached item still in use stays cached
					// and one not in use is unmarked.
					if (radio.audioCacheService.getItem(key).isCached() && (!storageAvailable || !Radio57124.isItemInUse(radio, key))) {
						radio.audioCacheService.setCached(key, false);
						changed = true;
					}
				}
			}
		}
		else {
			boolean playingThisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
			AudioItem currentItem;
			boolean updated;
			// currentItem matters only when this playlist is playing; each later use of isCurrent
			// is paired with playingThisPlaylist.
			if (playingThisPlaylist)
				currentItem = radio.audioService.getCurrentItem();
			else
				currentItem = AudioItem.empty();
			updated = false;
			int count = radio.playlist.size();
			for (int index = 0; index < count && !isCancelled(); index++) {
				AudioItem item = radio.playlist.getItem(index);
				if (item == null)
					continue;
				String key = item.getUri();
				boolean isCurrent = item.isSameAs(currentItem);
				if (radio.audioCacheService.contains(key)) {
					CacheItem cacheitem = radio.audioCacheService.getItem(key);
					if (cacheitem.isCached() && (!storageAvailable || !Radio57124.isItemInUse(radio, key))) {
						radio.audioCacheService.setCached(key, false);
						updated = true;
					}
					CacheState cachestate = cacheitem.getState();
					if (storageMounted && cachestate == CacheState.QUEUED)
					{
						// The enqueue does not set updated, so on its own it causes no adapter
						// refresh.
						if (item.isDownloadable() && !item.getSourceType().isLocal())
							radio.audioCacheService.enqueue(item.getUri(), false, false);
					}
					else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
							&& (!playingThisPlaylist || !isCurrent))
					{
						// Reached only when the QUEUED branch did not apply, for a non-current
						// item or for any item while another playlist plays.
						radio.audioCacheService.setState(key, CacheState.STOPPED);
						updated = true;
					}
				}
				// The current item is marked even when the cache service held no entry for it.
				if (playingThisPlaylist && isCurrent) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setState(key, CacheState.STREAMING);
							updated = true;
						}
						else {
							radio.audioCacheService.setState(key, CacheState.PLAYING);
							updated = true;
						}
					}
					else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setState(key, CacheState.PAUSED);
						updated = true;
					}
				}
			}

			changed = updated;
		}
		return new Boolean(changed);
	}

	protected void onCancelled()
	{
	}

	protected void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// A cancelled task leaves the list untouched even when changes were made.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
