package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for messages relating to loading
 * an audio cache.  
 *
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * Fields of the service are read and written directly. A receiver registered without a Handler
     * runs on the main thread.
     */
    final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	/**
	 * Only results for service.loadingFile are applied. A late result from an earlier load
	 * therefore cannot replace the cache or the cache file name.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Check action
        final String action = intent.getAction();
        
        // Check if it was for the audio cache
        if ("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were loading
        	if (downloadUri != null && downloadUri.equals(service.loadingFile)) {
        		// Set new cache file name
        		service.cacheFileName = downloadUri;
        		// Loaded completed successfully
        		service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev315366.app339868.extra.AUDIO_CACHE");
        		// Check if pending file is being loaded
        		if (downloadUri.equals(service.pendingLoadFile)) {
        			// Cleared so that a later save result does not start this same load again.
        			service.pendingLoadFile = "";
        		}
        		// Assign listener
    			service.cache.setListener(new CacheLoadListener(this));
        		// Broadcast complete status
                service.broadcastLoaded(downloadUri);
        		// Mark loader as idle
        		service.loading = false;
        		// Clearing loadingFile lets loadCache accept this name again.
        		service.loadingFile = "";
        	}
        } else if ("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were loading
        	if (downloadUri != null && downloadUri.equals(service.loadingFile)) {
        		// Loading was cancelled
                service.broadcastCancelled(downloadUri);
        		// Mark loader as idle
        		service.loading = false;
        		service.loadingFile = "";
        	}
        } else if ("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were loading
        	if (downloadUri != null && downloadUri.equals(service.loadingFile)) {
        		// Loading failed
                service.broadcastError();
        		// Mark loader as idle
        		service.loading = false;
        		service.loadingFile = "";
        	}
        }
	}

}
