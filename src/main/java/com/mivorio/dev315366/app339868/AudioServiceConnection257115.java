package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio57115's connection to AudioService, written after Radio57114's PlayerServiceConnection
 * (the name AudioServiceConnection2 is Radio57120's). Updates the service reference after
 * binding, and syncs the playlist between activity and service.
 */
final class AudioServiceConnection257115 
	implements ServiceConnection {
	
	private final Radio57115 radio;
	
	AudioServiceConnection257115(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName compName, final IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder)service).getTarget();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlayingUi();
        // The time blinks only when this activity's playlist is playing and the service is
        // paused.
        if ((this.radio.audioService != null) && this.radio.isPlayingPlaylist()
        	&& (this.radio.audioService.getState() == PlayerState.Paused)) {
        	this.radio.startProgressTicker();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
        	final Playlist currentPlaylist = this.radio.audioService.getPlaylist();
        	// An empty service takes the activity's playlist. Otherwise the activity adopts the
        	// service's list when canSyncFrom allows, and the adapter is repointed to it.
        	if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
        		this.radio.audioService.setPlaylist(this.radio.playlist);
        		this.radio.audioService.refreshPlaylist();
        		this.radio.audioService.setRepeatMode(RepeatMode.OFF);
        	} else if (this.radio.playlist.matches(currentPlaylist)) {
        		this.radio.playlist = currentPlaylist;
        		this.radio.audioService.refreshPlaylist();
        		this.radio.audioService.setRepeatMode(RepeatMode.OFF);
        		final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(currentPlaylist);
        		}
        	}
        	// A pending reload plays track 0 and clears the flag, and only when both playlist
        	// and service exist.
        	if (this.radio.playlistNeedsReload) {
	        	this.radio.playTrack(0);
	        	this.radio.playlistNeedsReload = false;
        	}
        }
    }
    
	@Override
    public final void onServiceDisconnected(final ComponentName compName) {
        // Only the flag is cleared here, so audioService still holds the old reference.
        this.radio.serviceConnected = false;
    }
}
