package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for messages relating to saving
 * an audio cache.  
 *
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Fields of the service are read and written directly. This receiver runs on the main thread
     * because it is registered without a Handler.
     */
    final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	/**
	 * Only results for service.savingFile are applied. SAVED, CANCELLED and ERROR all set the
	 * saver idle and start any pending load, so a failed or cancelled save of the old cache still
	 * moves on to the requested one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Check action
        final String action = intent.getAction();
        
        // Check if it was for the audio cache
        if ("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were saving
        	if (downloadUri != null && downloadUri.equals(service.savingFile)) {
        		// Saved completed successfully
                service.broadcastSaved(downloadUri);
        		// Mark saver as idle
        		service.saving = false;
        		// savingFile is cleared before the pending load starts.
        		service.savingFile = "";
        		// Check if a pending load file is queued
        		if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
        			// loadCache clears pendingLoadFile only when it actually starts the load. It
        			// returns early when that file is already loading, so the next line clears it
        			// in every case.
        			service.loadCache(service.pendingLoadFile);
        			service.pendingLoadFile = "";
        		}
        	}
        } else if ("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were saving
        	if (downloadUri != null && downloadUri.equals(service.savingFile)) {
        		// Saving was cancelled
                service.broadcastCancelled(downloadUri);
        		// Mark saver as idle
        		service.saving = false;
        		service.savingFile = "";
        		// Check if a pending load file is queued
        		if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
        			service.loadCache(service.pendingLoadFile);
        			service.pendingLoadFile = "";
        		}
        	}
        } else if ("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        	// Fetch the file name
        	String downloadUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        	// Only accept it if it is the file we were saving
        	if (downloadUri != null && downloadUri.equals(service.savingFile)) {
        		// Saving failed
                service.broadcastError();
        		// Mark saver as idle
        		service.saving = false;
        		service.savingFile = "";
        		// Check if a pending load file is queued
        		if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
        			service.loadCache(service.pendingLoadFile);
        			service.pendingLoadFile = "";
        		}
        	}
        }
	}

}
