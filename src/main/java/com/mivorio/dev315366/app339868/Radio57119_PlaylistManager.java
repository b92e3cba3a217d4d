/*
 * Carries out playlist loading, expansion and saving as background work on a queue, announcing
 * each result by broadcast. Callers send a LOAD, EXPAND, SAVE or CANCEL action. The worker thread
 * handles the first three one by one in onHandleIntent. onStartCommand reacts to CANCEL
 * immediately on the main thread: it sets the cancelled flag and cancels whichever storage or
 * expander task exists. Each step stores a PlaylistStatus in a field and in private preferences,
 * which the static readers expose to pollers, while the static current playlist passes data
 * between steps: LOAD fills it, EXPAND consumes and replaces it, SAVE persists it.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57119_PlaylistManager extends IntentService {

	/**
	 * Most recent status of this instance, UNKNOWN until the first request. The error and
	 * not-loaded broadcasts copy its name, so status must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Storage task of the most recent load or save, replaced per call; volatile because the main
	 * thread reads it in onStartCommand and onDestroy while the worker thread writes it.
	 */
	private volatile PlaylistStorage playlistStorage;
	/**
	 * Expander from the most recent EXPAND request; it outlives that request, so a later LOAD can
	 * still detect its cancellation.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a CANCEL start request and never cleared in this class, so each intent this instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared across instances and with callers via the static accessors: written when a load or
	 * expansion succeeds, used as the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	
    public Radio57119_PlaylistManager() {
        super("Radio57119_PlaylistManager");
    }

    
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

    
	/**
	 * Reads the status that setStatus persisted, so any component can call it whether or not the
	 * service runs; with no key, UNKNOWN is returned. Values are written with name(), so valueOf
	 * restores the same constant.
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{
		PlaylistStatus status_ = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager", Context.MODE_PRIVATE );
		
		if( preferences != null && preferences.contains("STATUS") )
			status_ = PlaylistStatus.valueOf( preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
		
		return status_;
	}

	/**
	 * These predicates each reread the persisted status, so they reflect the latest setStatus call
	 * from any instance, even one already stopped.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isExpanding( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		
		return ( status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	
	@Override
    public void onCreate()
    {
        super.onCreate();
     }
    
    
	/**
	 * The storage task is cancelled only when no save is in progress, so teardown does not
	 * interrupt a write; a pending or running expander is always cancelled.
	 */
	@Override
    public void onDestroy()
    {
		// Clean up any resources that may be in use
		if( status != PlaylistStatus.SAVING && playlistStorage != null && ( playlistStorage.isPending() || playlistStorage.isRunning() ) )
			playlistStorage.state = TaskState.CANCELLED;
		
		if( playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning() ) )
			playlistExpander.cancel();
		
		super.onDestroy();
	}

	
	/**
	 * Executes on the worker thread, one intent at a time, choosing the branch by action string; a
	 * null intent or an unknown action is ignored.
	 */
	@Override
    protected void onHandleIntent( Intent intent )
    {
        if( intent != null )
        {
            final String action = intent.getAction();

            if( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.LOAD".equals( action ) )
            {
            	// LOADING is stored before the filename is validated, so pollers see the request
            	// as soon as handling begins.
            	setStatus( PlaylistStatus.LOADING );
            	
            	final String filename = intent.getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME" );
            	// Defaults to 86400000 ms, one day; passing 0 or less disables the age check in
            	// loadPlaylist.
            	final long max_age = intent.getLongExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
            	
            	// Without a usable filename the load stops here with ERROR_LOADING, before any
            	// storage task exists.
            	if( filename == null || "".equals(filename) )
            	{
            		setStatus( PlaylistStatus.ERROR_LOADING );
            		broadcastError( filename, null );

            		return;
            	}

            	// Load stored playlist -- may return null
            	Playlist playlist = loadPlaylist( filename, max_age );
            	
            	// Report cancellation if the manager or one of its tasks has been cancelled
            	if( cancelled ||
            			( playlistStorage != null && playlistStorage.isCancelled() ) ||
            			( playlistExpander != null && playlistExpander.isCancelled() ) )
            	{
        			// The cancellation test runs after the load and overrides its result, so a
        			// playlist read just before a CANCEL is dropped instead of becoming current.
        			// The expander test also covers one cancelled during a previous EXPAND.
        			setStatus( PlaylistStatus.CANCELLED_LOADING );
            		broadcastError( filename, null );
            	}
            	else
            	{
            		if( playlist != null )
            		{
            			// Create broadcast intent
            			if( playlist != null )
            			{
            				// The loaded playlist becomes current before the broadcast is sent, so
            				// receivers that call getCurrentPlaylist see it.
            				Intent broadcastIntent = new Intent();
            				broadcastIntent.setAction( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            				broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
            				
            				// Make this the current playlist
            				setCurrentPlaylist( playlist );
            				
            				broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename );
            				
            				sendBroadcast( broadcastIntent );
            			}
            		}
            		else
            		{
            			// Create intent to notify caller that the playlist was not loaded
        				Intent broadcastIntent = new Intent();
        				broadcastIntent.setAction( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
        				broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
        				// Receivers learn from the status why nothing was loaded: NOT_FOUND, STALE
        				// or ERROR_LOADING from loadPlaylist, FRESH if readPlaylist gave null, or
        				// LOADING still, if the storage task reported an error.
        				broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name() );
        				broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename );
        				
        				sendBroadcast( broadcastIntent );
            		}
            	}
            }
            else if( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.EXPAND".equals( action ) )
            {
            	// EXPAND reads the current playlist, so a LOAD normally runs first; without one
            	// the request ends in ERROR_EXPANDING with no id attached.
            	setStatus( PlaylistStatus.EXPANDING );
            	
            	final Playlist compressedPlaylist = currentPlaylist;
            	
            	if( compressedPlaylist != null )
            	{
            		final String compressedPlaylist_Id = compressedPlaylist.getId();
            		
                	// Each extra is the id of a string-array resource supplying one column of
                	// track data; all four arrays go to the expander at once.
                	int files_res_id = intent.getIntExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0 );
                	int titles_res_id = intent.getIntExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0 );
                	int descriptions_res_id = intent.getIntExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                	int track_types_res_id = intent.getIntExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
            		
                	// Check if this uncompressed playlist should be saved after it is expanded
                	final String filename = intent.getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME" );
                	// Only an empty filename is rejected at this point; a missing one with the
                	// flag set goes on to savePlaylist, which broadcasts ERROR_SAVING.
                	final boolean save_after_expanding = ( !"".equals(filename) &&
                		intent.getBooleanExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

                	
                	// Expand compressed playlists
            		Playlist playlist = null;
            		
                	// When CANCEL arrived before this point, nothing is built and the cancellation
                	// is reported with the compressed playlist's id.
                	if( cancelled )
                	{
            			setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            			broadcastError( null, compressedPlaylist.getId() );
                	}
                	else
                	{
        	        	if( compressedPlaylist != null )
        	        	{
        	        		Resources resources = getResources();
        	        		if( resources != null )
        	        		{
        	        			// Create expander
                    			playlistExpander = new PlaylistExpander( compressedPlaylist.getId(), compressedPlaylist.getName() );
                                if( playlistExpander != null )
                                {
        	                			// Get resources
        	        					String[] files = resources.getStringArray(files_res_id);
        	        					String[] titles = resources.getStringArray(titles_res_id);
        	        					String[] descriptions = resources.getStringArray(descriptions_res_id);
        	        					String[] track_types = resources.getStringArray(track_types_res_id);
        		        					                       					
        	        					// build() merges the description, image, link and tracks
        	        					// of the compressed playlist with the four resource
        	        					// arrays.
        	        					playlist =
        	        						playlistExpander.setDescription(compressedPlaylist.getDescription())
        	        							.setImageUrl(compressedPlaylist.getImageUrl())
        	        							.setLink(compressedPlaylist.getLink())
        	        							.setTracks(compressedPlaylist.getTracks())
        	        							.setResources( files, titles, descriptions, track_types )
        	        							.build();
                                }
        	        		}
        	        	}
                	}
                	
                	// The outcome is picked in order: an early cancellation was already reported,
                	// an expander cancelled during build() is reported here, a non-null result
                	// means success, and anything else becomes ERROR_EXPANDING.
                	if( status == PlaylistStatus.CANCELLED_EXPANDING )
                	{
                		// The cancellation has already been reported above
                	}
                	else if( playlistExpander != null && playlistExpander.isCancelled() )
                	{
                		// Expansion has been cancelled
                		setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                		
                		broadcastError( null, compressedPlaylist_Id );
                	}
                	else if( playlist != null )
            		{
                		// If the expanded playlist was not null, the expansion succeeded
            			setStatus( PlaylistStatus.EXPANDED );
                		
                		final Playlist expandedPlaylist = playlist;
            			
                		// Create broadcast intent
            			if( expandedPlaylist != null )
            			{
            				// The expanded playlist takes the place of the compressed one before
            				// broadcasting, so a later SAVE stores the expanded form.
            				Intent broadcastIntent = new Intent();
            				broadcastIntent.setAction( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            				broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
            				
            				// Make this the current playlist
            				setCurrentPlaylist( expandedPlaylist );
            				
            				// Receivers identify the result by playlist id; no filename is
            				// attached on this path.
            				broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );

            				// Any requested save follows this broadcast and moves the stored
            				// status on from EXPANDED to SAVED or ERROR_SAVING.
            				sendBroadcast( broadcastIntent );
            			}

            			// If requested, save the expanded play list to disk
            			if( save_after_expanding )
                    		savePlaylist( expandedPlaylist, filename );
            		}
            		else
            		{
            			setStatus( PlaylistStatus.ERROR_EXPANDING );
            			broadcastError( null, compressedPlaylist_Id );
            		}
            	}
            	else
            	{
        			setStatus( PlaylistStatus.ERROR_EXPANDING );
            		broadcastError( null, null );
            	}
            }
            else if( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.SAVE".equals( action ) )
            {
            	// SAVE persists whatever is current when the intent is handled; if nothing is
            	// current or the filename is empty, savePlaylist reports ERROR_SAVING.
            	setStatus( PlaylistStatus.SAVING );
            	
            	final Playlist playlist = currentPlaylist;
            	final String filename = intent.getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME" );
            	
            	// Save playlist
            	savePlaylist( playlist, filename );
            }
            else if( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.CANCEL".equals( action ) )
            {
            }
        }
    }

	
	/*
	 * Handles cancel requests as soon as they arrive, before they are queued
	 * */
	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
        // Called on the main thread when each start request arrives, before it is queued, so
        // CANCEL can reach a running task while an earlier intent is still in progress.
        if( intent != null )
        {
            final String action = intent.getAction();

            if( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.CANCEL".equals( action ) )
            {
            	// Set cancelled flag to true
			    cancelled = true;

			    // Interrupt Playlist loader, if it's running
	    		if( playlistStorage != null )
	    			playlistStorage.state = TaskState.CANCELLED;

	    		// Interrupt Playlist expander, if it's running
	    		if( playlistExpander != null )
	    			playlistExpander.cancel();

	    		// Tell service to stop itself
			    stopSelf();
            }
        }
		
	    // All intents, including CANCEL, are still handed on and queued; when CANCEL is later
	    // handled, its branch does nothing.
	    return super.onStartCommand( intent, flags, startId );
	}
	

	/**
	 * Yields null if the file is absent, stale or unreadable, or if the storage task was cancelled
	 * or reported an error.
	 */
	private Playlist loadPlaylist( final String filename, final long max_age )
	{
		Playlist playlist = null;
		
		// Read playlist from disk
    	playlistStorage = new PlaylistStorage();
        if( playlistStorage != null )
        {
        	try
        	{
            	// Taking the time before load keeps the loading time itself out of the computed
            	// age.
            	final long current_time = System.currentTimeMillis();
        		playlistStorage.load( this, filename );
        		
        		if( playlistStorage.isCancelled() || playlistStorage.hasError() )
        			return null;
        		
        		// Example: with max_age 3600000 and a timestamp 5000000 ms in the past, the age of
        		// 5000000 is over the limit, giving STALE. A future timestamp yields a negative
        		// age, also treated as stale.
        		if( max_age > 0 )
        		{
        			final long playlist_age = ( current_time - playlistStorage.timestamp );
        			if( playlist_age < 0 || playlist_age > max_age )
        			{
        				setStatus(PlaylistStatus.STALE);
        				return null;
        			}
        		}
        		
        		// The stored playlist is fresh enough, so read it
        		playlist = playlistStorage.readPlaylist( this );
        		
    			// FRESH is recorded even when readPlaylist returns null, and the caller then sends
    			// the not-loaded broadcast with that status.
    			setStatus(PlaylistStatus.FRESH);
        	}
        	catch( FileNotFoundException e )
    		{
        		// This catch must precede the IOException one, since FileNotFoundException is its
        		// subclass; that ordering yields NOT_FOUND rather than ERROR_LOADING.
        		setStatus(PlaylistStatus.NOT_FOUND);
    		}
        	catch( IOException e )
    		{
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
        }

        return playlist;
	}
	

	/**
	 * Saves the playlist, then sets SAVED and broadcasts the filename; invalid input or an
	 * IOException leads to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist( final Playlist playlist, final String filename )
	{
		// Cleared only once save() completes without throwing, so each other path is treated as
		// failure.
		boolean error = true;
		
		if( playlist != null &&
			filename != null && !"".equals( filename ) )
		{
			// Save playlist
        	setStatus( PlaylistStatus.SAVING );

        	playlistStorage = new PlaylistStorage( playlist );
        	
        	if( playlistStorage != null )
			{
    			try
    			{
				    // Store playlist
    				playlistStorage.save( this, filename );

    				error = false;

    				setStatus( PlaylistStatus.SAVED );

			        // Create and send a broadcast that the playlist has been saved
					Intent intent = new Intent();
					intent.setAction( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					intent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
					intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename );
					
					sendBroadcast( intent );
    			}
    			catch( IOException e )
    			{
    				e.printStackTrace();
    			}
			}
		}
    			
    	if( error )
    	{
    		// Broadcast error message
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
    	}

	}

	
	/**
	 * Sets the field and the private preferences in one step. commit() writes synchronously, so a
	 * broadcast sent afterwards is never seen before readStatus elsewhere can return the new
	 * value.
	 */
	private void setStatus( final PlaylistStatus status_ )
	{
		status = status_;

		SharedPreferences preferences = getSharedPreferences( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager", Context.MODE_PRIVATE );
		if( preferences != null )
		{
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null )
			{
		    	editor.putString( "STATUS", status_.name() );
		    	editor.commit();
			}
		}
	}

	
	/**
	 * The status name is always included; the filename and playlist id appear only when non-null,
	 * so receivers test which extra is present.
	 */
	private void broadcastError( final String filename, final String playlist_id )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( "com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.ERROR" );
		broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
		
		broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name() );
		
		if( filename != null )
			broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename );

		if( playlist_id != null )
			broadcastIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlist_id );
		
		sendBroadcast( broadcastIntent );
	}

	
    static void setCurrentPlaylist( Playlist currentPlaylist ) {
        Radio57119_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    

}
