/*
 * Background pass that reconciles each playlist item's cache-service entry with the files on
 * storage and with the audio service's playback, then refreshes the list adapter if anything
 * changed. doInBackground clears cached flags whose files are gone, re-enqueues queued downloads
 * and corrects PLAYING, STREAMING and PAUSED states. onPostExecute then notifies the adapter on
 * the UI thread.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist items with the cached files and the
 * playback state of the service.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be assigned before execute; both doInBackground and onPostExecute dereference it
	 * without a null check.
	 */
	Radio57113 radio;
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
	    boolean result = false;
	    // Without a playlist or cache service the task returns false and the adapter is left
	    // alone.
	    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
	        final boolean canWrite = NetworkUtil.isExternalStorageAvailable();
	        final boolean mounted = NetworkUtil.isExternalStorageMounted();
	        if (this.radio.audioService != null) {
	            // Playback states are only trusted when the service is playing this same playlist;
	            // otherwise an empty placeholder stands in for the current item.
	            final boolean insideList = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
	            final AudioItem currentItem;						
	            if (insideList) {
	            	currentItem = this.radio.audioService.getCurrentItem();
	            } else {
	            	currentItem = AudioItem.empty();
	            }
	        	final int size = this.radio.playlist.size();
	        	for (int ix = 0; ix < size; ix++) {
	        	    if (this.isCancelled()) break;
	        	    final AudioItem item = this.radio.playlist.getItem(ix);
	        	    if (item != null) {
		        		final String itemId = item.getUri();
		        		final boolean current = item.isSameAs(currentItem);
		        		if (this.radio.audioCacheService.contains(itemId)) {
		        			final CacheItem cacheItem = this.radio.audioCacheService.get(itemId);
		        			if (cacheItem.isCached()) {
		        				// When external storage is not available, exists is false, so
		        				// every cached entry in the list is marked uncached.
		        				final boolean exists = canWrite ? Radio57113.cacheFileExists(this.radio, itemId) : false;					
		        				if (!exists) {
		        					this.radio.audioCacheService.setCached(itemId, false);
		        					result = true;
		        				}
		        			}
		        			final CacheState cacheState = cacheItem.getState();
		            		// A queued entry goes back to the cache service only while storage is
		            		// mounted and only for downloadable, non-local items; this does not
		            		// set result.
		            		if (mounted && cacheState == CacheState.QUEUED) {
		    					if (item.isDownloadable() && !item.getSourceType().isLocal()) {
		    						this.radio.audioCacheService.enqueue(item.getUri(), false, false);
		    					}
		            		} else if (cacheState == CacheState.PLAYING ||
			        				   cacheState == CacheState.STREAMING) {
			        			// A leftover PLAYING or STREAMING state on any item that is not
			        			// the service's current one becomes STOPPED; e.g. service
			        			// streaming item B while A still shows STREAMING gives A STOPPED
			        			// and B STREAMING.
			        			if (!insideList || !current) {
			        				this.radio.audioCacheService.setState(itemId, CacheState.STOPPED);
			        				result = true;
			        			}
			        		}
		        		}
			        	// Runs even when the cache service has no entry for the item, and sets
			        	// result whenever the service is playing or paused, even if the state
			        	// already matched, so the adapter refreshes on every such pass.
			        	if (insideList && current) {
			        		if (this.radio.audioService.isPlaying()) {
			        			if (this.radio.audioService.isStreaming()) {
			        				this.radio.audioCacheService.setState(itemId, CacheState.STREAMING);
			                        result = true;
			                    } else {
			                    	this.radio.audioCacheService.setState(itemId, CacheState.PLAYING);
			                        result = true;
			                    }
			        		} else if (this.radio.audioService.isPaused()) {
			        			this.radio.audioCacheService.setState(itemId, CacheState.PAUSED);
				                result = true;
				            }
			        	}
	        	    }
		        }
		    } else {
		    	// With no audio service only the file-existence check applies; playback states are
		    	// left as they are.
		    	final int size = this.radio.playlist.size();
		    	for (int ix = 0; ix < size; ix++) {
		    	    if (this.isCancelled()) break;
		    	    final AudioItem item = this.radio.playlist.getItem(ix);
		        	if (item != null) {
		    	    	final String itemId = item.getUri();
		            	if (this.radio.audioCacheService.contains(itemId)) {
		                	final CacheItem cacheItem = this.radio.audioCacheService.get(itemId);
		                    if (cacheItem.isCached()) {
		                        final boolean exists = canWrite ? Radio57113.cacheFileExists(this.radio, itemId) : false;
		                        if (!exists) {
		                            this.radio.audioCacheService.setCached(itemId, false);
		                            result = true;
		                        }
		                    }
		                }
		        	}
		        }
		    }
        }
        return new Boolean(result);
	}
	
	@Override
    protected final void onPostExecute(final Object result) {
		final boolean changed = ((Boolean)result).booleanValue();
		if (!this.isCancelled() && changed) {
	    	final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
	    	if (adapter != null) {
	    		adapter.notifyDataSetChanged();
	    	}
		}
	}
}
