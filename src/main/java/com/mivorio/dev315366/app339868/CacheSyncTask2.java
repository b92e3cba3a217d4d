package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with storage availability and
 * the player's current item. It returns whether anything changed, so the list is redrawn only when
 * needed.
 */
final class CacheSyncTask2 extends AsyncTask {
	Radio57108 radio;
	
	@Override protected Object doInBackground(Object[] params) {
		// If we've somehow been called in a bad state, just bail.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return new Boolean(false);
		}
		
		boolean changes = false;
		// Both storage flags are read once before the loop, so every item in one pass is judged
		// against the same storage state.
		boolean extmountPresent = NetworkUtil.isExternalStorageAvailable();
		boolean extmountWritable = NetworkUtil.isExternalStorageMounted();
		
		// Check for track changes and player state.
		if (radio.audioService != null) {
			// Current item of the service, or an empty item when another playlist is active.
			AudioItem currentItem = null;
			// When another playlist is active, currentItem becomes an empty item, so sameFile is
			// false for every entry here.
			boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
			if (playlistActive) {
				currentItem = radio.audioService.getCurrentItem();
			} else {
				currentItem = AudioItem.empty();
			}
			
			// Loop through all items in the playlist.
			int count = radio.playlist.size();
			for (int index = 0; index < count; ++index) { 
				// Stop looping if we're no longer running.
				if (isCancelled()) {
					break;
				}
				AudioItem item = radio.playlist.getItem(index);
				if (item != null) {
					// Check status of the file we're evaluating.
					String fileName = item.getUri();
					boolean sameFile = item.isSameAs(currentItem);
					// Try and get the cached file's status.
					if (radio.audioCacheService.hasItem(fileName)) {
						CacheItem file = radio.audioCacheService.getItem(fileName);
						// Check if we can no longer play cache file.
						if (file.isPlayable()) {
							// A playable entry loses that flag when external storage is absent or
							// the file is not cache-protected. This task never sets the flag back
							// to true.
							boolean unavailable = !extmountPresent || !radio.isFileCached(fileName);
							if (unavailable) {
								radio.audioCacheService.setPlayable(fileName, false);
								changes = true;
							}
						}
						
						// Check for inconsistent status.
						CacheState state = file.getState();
						// A queued entry is re-queued only while storage is writable and the item
						// is cacheable but not yet cached. Re-queuing is not counted as a change.
						if (extmountWritable && state == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSourceType().isLocal()) {
								// Re-queue item.
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// A playing or streaming mark on anything other than this playlist's
							// current item is reset to stopped.
							if (!playlistActive || !sameFile) {
								radio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
								changes = true;
							}
						}
					}
					
					// Only adjust this status indicator if the playlist match up.
					if (playlistActive && sameFile) {
						// Sync up player state.
						if (radio.audioService.isPlaying()) {
							// Streaming is tested inside isPlaying, so a streaming item gets
							// STREAMING rather than PLAYING.
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
								changes = true;
							} else {
								radio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
								changes = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
							changes = true;
						}
					}
				}
			}
		} else {
			// Without the audio service only the playable flag is checked, and play states are
			// left untouched.
			int count = radio.playlist.size();
			for (int index = 0; index < count; ++index) { 
				// Stop looping if we're no longer running.
				if (isCancelled()) {
					break;
				}

				AudioItem item = radio.playlist.getItem(index);
				if (item != null) {
					// Check status of the file we're evaluating.
					String fileName = item.getUri();
					// Try and get the cached file's status.
					if (radio.audioCacheService.hasItem(fileName)) {
						CacheItem file = radio.audioCacheService.getItem(fileName);
						// Check if we can no longer play cache file.
						if (file.isPlayable()) {
							boolean unavailable = !extmountPresent || !radio.isFileCached(fileName);
							if (unavailable) {
								radio.audioCacheService.setPlayable(fileName, false);
								changes = true;
							}
						}
					}					
				}
			}
		}
				
		return new Boolean(changes);
	}

	/**
	 * A cancelled task never refreshes the list, even if changes were found.
	 */
	@Override protected void onPostExecute(Object object) {
		Boolean changes = (Boolean) object;
		if (!isCancelled() && changes) {
			BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter(); 
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
		return;
	}
}
