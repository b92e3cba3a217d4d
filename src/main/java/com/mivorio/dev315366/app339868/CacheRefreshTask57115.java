/*
 * Walks the screen's playlist and, for each URI the cache service holds, clears its cached mark
 * when the file is not found, re-enqueues queued remote items, and sets entries marked playing or
 * streaming to STOPPED unless they are the service's current item. With a bound service, the
 * current item of a matching playlist is then marked PLAYING, STREAMING or PAUSED. The returned
 * flag tells onPostExecute whether any mark was written, and only then is the list adapter
 * refreshed.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio57115's copy of Radio57114's CacheRefreshTaskAlt: syncs the cache states of the playlist
 * items with the cached files and the playback state of the service. The screen keeps it in its
 * TrackInfoTask2 field, which onStop cancels.
 */
final class CacheRefreshTask57115 extends AsyncTask<Object, Object, Object> implements TrackInfoTask2 {
	/**
	 * No constructor sets it, so the screen must assign it before execute().
	 */
	Radio57115 radio;
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
	    boolean result = false;
	    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
	        final boolean canWrite = NetworkUtil.isExternalStorageAvailable();
	        final boolean mounted = NetworkUtil.isExternalStorageMounted();
	        if (this.radio.audioService != null) {
	            // With a non-matching playlist, items are compared against AudioItem.empty(), and
	            // insideList being false keeps every current-item rule below from applying.
	            final boolean insideList = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
	            final AudioItem currentItem;						
	            if (insideList) {
	            	currentItem = this.radio.audioService.getCurrentItem();
	            } else {
	            	currentItem = AudioItem.empty();
	            }
	        	final int size = this.radio.playlist.size();
	        	for (int ix = 0; ix < size; ix++) {
	        	    // A cancel from onStop ends the pass at the next item; marks already written
	        	    // stay.
	        	    if (this.isCancelled()) break;
	        	    final AudioItem item = this.radio.playlist.getItem(ix);
	        	    if (item != null) {
		        		final String itemId = item.getUri();
		        		final boolean current = item.isSameAs(currentItem);
		        		if (this.radio.audioCacheService.contains(itemId)) {
		        			final CacheItem cacheItem = this.radio.audioCacheService.get(itemId);
		        			if (cacheItem.isCached()) {
		        				// Without write access the file counts as missing, so a cached
		        				// item checked while storage is unavailable loses its cached mark
		        				// even if its file is present.
		        				final boolean exists = canWrite ? this.radio.isCached(itemId) : false;					
		        				if (!exists) {
		        					this.radio.audioCacheService.setCached(itemId, false);
		        					result = true;
		        				}
		        			}
		        			final CacheState cacheState = cacheItem.getState();
		            		// Queued items are re-enqueued only while storage is mounted and only
		            		// for downloadable, non-local sources; otherwise a queued entry is
		            		// left as is.
		            		if (mounted && cacheState == CacheState.QUEUED) {
		    					if (item.isDownloadable() && !item.getSourceType().isLocal()) {
		    						this.radio.audioCacheService.enqueue(item.getUri(), false, false);
		    					}
		            		} else if (cacheState == CacheState.PLAYING ||
			        				   cacheState == CacheState.STREAMING) {
			        			// A playing or streaming mark survives only on the service's
			        			// current item of a matching playlist.
			        			if (!insideList || !current) {
			        				this.radio.audioCacheService.setState(itemId, CacheState.STOPPED);
			        				result = true;
			        			}
			        		}
		        		}
			        	// Runs whether or not the cache holds the URI, and sets result whenever
			        	// the service is playing or paused, so the adapter refreshes on each such
			        	// pass even if the mark was already right.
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
		    	// With no bound service, only the cached marks are checked; playback states stay
		    	// as stored.
		    	final int size = this.radio.playlist.size();
		    	for (int ix = 0; ix < size; ix++) {
		    	    if (this.isCancelled()) break;
		    	    final AudioItem item = this.radio.playlist.getItem(ix);
		        	if (item != null) {
		    	    	final String itemId = item.getUri();
		            	if (this.radio.audioCacheService.contains(itemId)) {
		                	final CacheItem cacheItem = this.radio.audioCacheService.get(itemId);
		                    if (cacheItem.isCached()) {
		                        final boolean exists = canWrite ? this.radio.isCached(itemId) : false;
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
		// onPostExecute runs on the UI thread; a cancelled task or a pass that wrote nothing
		// leaves the list as it is.
		final boolean changed = ((Boolean)result).booleanValue();
		if (!this.isCancelled() && changed) {
	    	final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
	    	if (adapter != null) {
	    		adapter.notifyDataSetChanged();
	    	}
		}
	}
}
