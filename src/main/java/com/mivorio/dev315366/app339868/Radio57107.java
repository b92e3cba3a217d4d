/*
 * Runs the radio playlist screen: it lists the tracks, plays them through a bound AudioService,
 * handles the list's context menu actions and keeps the shuffle and repeat settings. The playlist
 * comes from the playlist manager service, which is asked either to load a saved JSON copy or to
 * expand one from resource arrays; its replies arrive through Radio57107$PlaylistManagerReceiver,
 * while Radio57107$AudioServiceReceiver mirrors playback state into the views. onStart binds the
 * audio and cache services and registers the receivers; onStop saves the playlist, unbinds and
 * unregisters. The service-dependent fields are only meaningful between those two calls. Playback
 * commands go to the service as intents for its play, pause, stop, skip and previous actions.
 */
package com.mivorio.dev315366.app339868;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio57107 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstRunFlag = true;
	/**
	 * Shared by every instance; onCreate asks it for the action bar style of the list screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ALERT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_SINGLE_TRACK_INFO = 3;

	/**
	 * Cached lookups of the control views; each is fetched again with findViewById when it is
	 * null.
	 */
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Package-visible so the receivers can read it. Most controls check it for null first;
	 * onDestroy clears it.
	 */
	AudioService audioService;
	private Radio57107$AudioServiceReceiver audioServiceReceiver;
	/**
	 * True while the cache service is bound. onStart binds only when it is false, and onStop
	 * unbinds and clears it.
	 */
	boolean serviceBound;
	/**
	 * The binding callback object for the audio service: onStart and playTrack pass it to
	 * bindService, and onStop passes it to unbindService.
	 */
	private ServiceConnection audioConnection = new RadioPlaybackConnectionTwo( this );
	/**
	 * The bound cache service, or null. The cache actions in onContextItemSelected then fall back
	 * to starting the service with an intent; cancelling a download has no such fallback.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new RadioCacheConnectionTwo( this );
	
	private Radio57107$SetRingtoneReceiver setRingtoneReceiver;
	private Radio57107$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * The playlist shown in the list. The playlist manager's results replace it, and
	 * Playlist.matches compares it with the service's playlist to decide whether the controls act
	 * on the service.
	 */
	Playlist playlist;
	/**
	 * True when the track resource arrays exist. In that case the playlist goes through the
	 * manager: it is loaded or expanded at start and saved on stop.
	 */
	private boolean playlistExpandable;
	/**
	 * -1 until onCreate reads the theme id; onStart reapplies it to the action bar.
	 */
	int themeIndex = -1;
	
	private SourceType sourceType = SourceType.STREAM;
	
	private View trackInfoView;
	/**
	 * trackInfoTask is a CacheRefreshTask; onResume replaces it each time and onStop cancels it.
	 */
	DownloadTask playlistTask;
	private CacheRefreshTask trackInfoTask;
	private Toast toast = null;
	/**
	 * When set, the next updateList may start track 0. onCreate clears it, and updateList clears
	 * it after acting on it.
	 */
	boolean pendingSync;
	
	/**
	 * bindingStarted keeps onStart from binding again while a bind is still outstanding. onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindingStarted = false;
	
	/**
	 * These flags gate both the context menu entries and their handlers. All of them start false
	 * except shareContextEnabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareMenuVisible = false;
	
	boolean suppressUpdates = false;
	
	/**
	 * onPrepareDialog posts its clearing and error runnables here, so they run after dialog
	 * preparation has returned.
	 */
	private final Handler uiHandler = new Handler();
	
	// Progress
	SeekBar seekBar;
	/**
	 * Looked up lazily by setElapsedText. The receivers also use it as the view the progress timer
	 * makes visible again.
	 */
	TextView timeCurrentView;
	/**
	 * Started while the service is paused and stopped in the other states, by the receivers.
	 */
	ProgressTicker progressTimer = new ProgressTicker( new BlinkRunnableTwo( this ) );
	/**
	 * updateNowPlaying posts it one second later while the service is playing.
	 */
	Runnable positionUpdater = new ProgressRunnableTwo( this );
	
	private ImageView backgroundImage;
	
	/**
	 * The running track info lookup, if any; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoLoader;
	boolean showingTrackInfo;
	/**
	 * The item whose info the single-track dialog looks up. It is saved under GettingTrackInfo so
	 * the lookup can resume after recreation.
	 */
	AudioItem pendingTrackItem;
	private MenuItem refreshItem;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show refresh progress that was made before the refresh menu item
	 * existed. onCreateOptionsMenu applies it.
	 */
	private boolean progressPending;
	private boolean retainingConfig;
	/**
	 * List scroll state from onSaveInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	
	// Added to list positions to get playlist indexes
	private int positionOffset;
	
	/**
	 * The last text passed to setTrackTitle. It is kept so it survives recreation and can be
	 * compared with the no-track string.
	 */
	String statusText;
	private int lastRotation = -1;
	
	// Track info dialog state
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's description. onSaveInstanceState saves it, and it is
	 * reapplied after layout when the dialog is prepared.
	 */
	int trackInfoScrollY;
	
	/**
	 * Builds the listening-to text for an item: the title, then whichever of genre, artist and
	 * album are non-empty in parentheses joined by commas, then the URI when the item shows it.
	 * Example: title T, no genre, artist A and album B give "T (A, B)". An item without a title
	 * uses only its URI. A null item passes an empty argument to the listening_to format.
	 */
	private String buildTrackDescription( AudioItem audioItem ) {
		String ret = "";

		if ( audioItem != null ) {
			ret = audioItem.getTitle();
			if ( ret != null && ret.length() > 0 ) {
				String genre = audioItem.getGenre();
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				
				if ( hasGenre || hasArtist || hasAlbum ) {
					ret = ret + " ("; 
					if ( hasGenre ) {
						ret = ret + genre;
						if ( hasArtist ) {
							ret = ret + ", " + artist;
						}
						if ( hasAlbum ) {
							ret = ret + ", " + album;
						}
					} else if ( hasArtist ) {
						ret = ret + artist;
						if ( hasAlbum ) {
							ret = ret + ", " + album;
						}
					} else if ( hasAlbum ) {
						ret = ret + album;
					}
					ret = ret + ")";
				}
				// The URI is appended only in the titled branch; titleless items already use the
				// URI as their whole text.
				if ( audioItem.isUriShown() ) {
					if ( ret.length() > 0 ) {
						ret = ret + " ";
					}
					ret = ret + audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if ( url != null && url.length() > 0 ) {
					ret = audioItem.getUri();
				} else {
					ret = "";
				}
			}
		}
		ret = getString( R.string.listening_to, ret );
		return ret;
	}
	
	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
	 * source is not live, and, for a ringtone, the device has a phone. The first failed check
	 * shows its toast and stops. If every check passes, SetRingtoneService receives the item, the
	 * playlist's folder and the sound type.
	 */
	private void setAsRingtone( int index, int ringtoneType ) {
		
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			if ( playlist != null ) {
				AudioItem audioItem = null;
				if ( playlist.isValidIndex( index ) ) {
					audioItem = playlist.getItem( index );
				}
				if ( audioItem != null ) {
					if ( audioItem.getSourceType().isLive() ) {
						// getSoundTypeName throws for any type other than the three
						// RingtoneManager types, so callers pass only those.
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getSoundTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();
					} else if ( !isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						// A ringtone can't be set on a device without a phone
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					} else {
						// Let a service set the sound
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", audioItem );
						intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						startService( intent );
					}
				} else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			} else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		} else {
			// External storage is not available
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getSoundTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();
		}
	}
	
	/**
	 * Starts the playlist manager's LOAD action for the JSON playlist file, with maxAge as the
	 * MAX_AGE_MILLISECS extra. Radio57107$PlaylistManagerReceiver handles the reply:
	 * PLAYLIST_LOADED installs the playlist, and PLAYLIST_NOT_LOADED leads to expandPlaylist.
	 */
	private void loadPlaylist( long maxAge ) {
		// Load playlist using help from Playlist Manager
		Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.action.LOAD", null, Radio57107.this, Radio57107_PlaylistManager.class );
		serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57107_playlist.json" );
		serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( serviceIntent );
	}
	
	/**
	 * Binds the current playlist to the list. The first call creates a PlaylistAdapter; later
	 * calls swap the playlist into the existing adapter. It then restores the scroll position
	 * saved by savePlaybackState and, when pendingSync is set, may start track 0. A null view
	 * makes the whole call a no-op.
	 */
	void updateList( ListView view ) {
		if ( view != null ) {
			
			if ( getListAdapter() == null ) {
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio57107 ) );
				
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}

			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if ( prefs != null ) {
				// Set list position
				int index = prefs.getInt( "listIndex", 0 );
				int top = prefs.getInt( "listTop", 0 ); 
				// listIndex and listTop default to 0, so with nothing saved the list opens at the
				// top.
				getListView().setSelectionFromTop( index, top );
			}
			
			
			if ( pendingSync && playlist != null && audioService != null ) {
				// Start the first track if the service is idle, or paused
				// on a playlist other than ours
				boolean track = playlist.matches( audioService.getPlaylist() );
				// Example: a service paused on another playlist gives track false, so track 0
				// starts; a service paused on this playlist keeps its place. pendingSync is
				// cleared either way, so this runs at most once per request.
				if ( audioService.isIdle() || ( audioService.isPaused() && !track ) ) {
					playTrack(0);
				}
				pendingSync = false;
			}
			
		}
	}
	
	/**
	 * Hands newPlaylist to the service and carries over the service's current track and player
	 * state. If the service had no playlist, the new one is set without copying any state. The
	 * track is kept by the service's index when that index still points at the service's current
	 * item; otherwise it is found by item, then by URI. An index that is not valid in the new list
	 * leaves the new list's current index as it was.
	 */
	void syncServicePlaylist( Playlist newPlaylist ) {
		if ( audioService != null && newPlaylist != null ) {
			Playlist serviceList = audioService.getPlaylist();
			if ( serviceList != null ) {
				if ( !serviceList.matches( playlist ) ) {
					// The service is on a playlist unrelated to both the old and the new one, so
					// the method returns without calling setPlaylist.
					if ( !serviceList.matches( newPlaylist ) ) {
						return;
					}
					int trackIndex = serviceList.getCurrentIndex();
					
					// Find matching track in the new list
					if ( trackIndex == -1
						|| !AudioItem.isSame( serviceList.getItem( trackIndex ), audioService.getCurrentItem() ) ) {
						// First try matching by AudioItem, then by URI
						AudioItem serviceItem = audioService.getCurrentItem();
						if ( serviceItem != null ) {
							trackIndex = newPlaylist.indexOf( serviceItem );
							// URI matching is the fallback when the item object itself is not
							// found in the new list.
							if ( trackIndex == -1 ) {
								trackIndex = newPlaylist.indexOf( serviceItem.getUri() );
							}
						} else {
							trackIndex = -1;
						}
					}
					
					if ( newPlaylist.isValidIndex( trackIndex ) ) {
						newPlaylist.setCurrentIndex( trackIndex );
					}
				}
				newPlaylist.setPlayerState( audioService.getState() );
			}
			audioService.setPlaylist( newPlaylist );
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * True only when the cache service is bound, uri is non-empty, and a file exists at the path
	 * the cache service reports for it.
	 */
	boolean isCached( String uri ) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File( audioCacheService.getCachedFilePath( uri ) ).exists();
	}
	
	/**
	 * orderId must be non-null because name() is called on it. A null or empty message shows no
	 * toast.
	 */
	private void setPlaybackOrder( PlaybackOrder orderId, String toastMessage ) {
		// Update our playlist, the service's playlist and the saved preference
		if ( playlist != null ) {
			playlist.setPlaybackOrder( orderId );
		}
		
		Playlist serviceList = null;
		if ( audioService != null ) {
			serviceList = audioService.getPlaylist();
		}
		
		if ( serviceList != null ) {
			serviceList.setPlaybackOrder( orderId );
		}
		
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev315366.app339868.AudioActivity",
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( "PLAYLIST_MODE", orderId.name() );
				// commit writes synchronously, so the value is on disk before the method returns.
				editor.commit();
			}
		}
		
		if ( toastMessage != null && toastMessage.length() > 0 ) {
			showToast( toastMessage );
		}
	}
	
	/**
	 * Follows the same pattern as setPlaybackOrder, but the service takes the mode directly. The
	 * REPEAT_MODE value written here is what the repeat box in onClick reads to choose the next
	 * mode.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String toastMessage ) {
		if ( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		
		if ( playlist != null ) {
			playlist.setRepeatMode( repeatMode );
		}
		
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev315366.app339868.AudioActivity",
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}
		
		if ( toastMessage != null && toastMessage.length() > 0 ) {
			showToast( toastMessage );
		}
	}
	
	/**
	 * A single Toast is reused, so quick successive changes replace the shown text instead of
	 * queueing separate toasts.
	 */
	private void showToast( String toastMessage ) {
		if ( toastMessage != null && toastMessage.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( toastMessage );
				toast.show();
			}
		}
	}
	
	/**
	 * Shows pause and hides play only when playing is true and the service is on this playlist;
	 * every other case shows play and hides pause. The buttons are looked up lazily because the
	 * fields may still be unset.
	 */
	void updatePlayButtons( boolean playing ) {
		boolean updateService = ( playing && isServicePlayingThisPlaylist() );
		
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			if ( updateService ) {
				playButton.setVisibility( View.GONE );
			} else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( updateService ) {
				pauseButton.setVisibility( View.VISIBLE );
			} else {
				pauseButton.setVisibility( View.GONE );
			}
		}
		
	}
	
	/**
	 * Makes position the playlist's current index, points the service at this playlist and starts
	 * the service's play action with TRACK_INDEX. If the service is not connected yet, it is also
	 * bound; if it is connected, the now-playing views are refreshed at once. getListAdapter must
	 * already be set, and when the service is null only the index changes.
	 */
	void playTrack( int position ) {
		if ( playlist != null ) {
			playlist.setCurrentIndex( position );
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem( position );
		if ( item != null ) {
			// Add/update info to intent for playback service
			if ( audioService != null ) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay( false );
				
				Intent serviceIntent = new Intent( audioService.getPlayAction(), null,
						Radio57107.this, audioService.getClass() );
				serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position );
				
				startService( serviceIntent );
				
				// Clearing the cached title view makes the next updateNowPlaying rewrite the
				// title, because it only sets the title while this field is null.
				trackTitleView = null;
				if ( !serviceConnected ) {
					bindingStarted = true;
					bindService( serviceIntent, audioConnection, Context.BIND_AUTO_CREATE );
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Looks up the time view once and reuses it; if the view is missing, the call does nothing.
	 */
	void setElapsedText( String text ) {
		if ( timeCurrentView == null ) {
			timeCurrentView = (TextView) findViewById( R.id.time_current );
		}
		if ( timeCurrentView != null ) {
			timeCurrentView.setText( text );
		}
	}

	/** The helper classes set the time text through this. */
	static void updateTimeText( Radio57107 radio, String text ) {
		radio.setElapsedText( text );
	}

	/** Drops the item whose track info is being looked up. */
	static void resetTrackInfoLoading( Radio57107 radio ) {
		radio.pendingTrackItem = null;
	}

	/** Drops the finished or cancelled track info lookup. */
	static void clearTrackInfoTask( Radio57107 radio ) {
		radio.trackInfoLoader = null;
	}

	/** The repeat mode the service connections hand to AudioService. */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException, which
	 * would propagate out of setAsRingtone.
	 */
	private String getSoundTypeName( int soundType ) {
		String ret;
		
		switch( soundType ) {
		case RingtoneManager.TYPE_RINGTONE:
			ret = getString( R.string.ringtone );
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ret = getString( R.string.notification_sound );
			break;
		case RingtoneManager.TYPE_ALARM:
			ret = getString( R.string.alarm_sound );
			break;
		default:
			throw new IllegalArgumentException( "Invalid type: " + soundType );
		}
		
		return ret;
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so the text is still saved in
	 * onSaveInstanceState.
	 */
	void setTrackTitle( String text ) {
		statusText = text;
		
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}

		if ( trackTitleView != null ) {
			trackTitleView.setText( text );
		}
	}
	
	/**
	 * Builds a playlist with this screen's path, order and owner, publishes it as the manager's
	 * current playlist, then asks the manager to expand the resource arrays into it and save the
	 * result. Completion arrives as PLAYLIST_EXPANDED or an ERROR_EXPANDING error; both hide the
	 * progress shown here. If build returns null, a toast appears and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57107_PlaylistManager.class );
		PlaylistExpander expander = new PlaylistExpander( Radio57107.this );
		Playlist oldPlaylist = expander.setPath( "Radio57107/radio_playlist_339868_315366_57107" ).setLoadMode( PlaylistLoadMode.AUTOMATIC )
				.setPlaybackOrder( getPlaybackOrder() ).setRepeatMode( RepeatMode.OFF ).setOwner( getClass().getName() ).build();
		
		if ( oldPlaylist != null ) {
			Radio57107_PlaylistManager.setCurrentPlaylist( oldPlaylist );
			
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57107_track_files );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57107_track_titles );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57107_track_descriptions );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57107_track_types );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57107_playlist.json" );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( serviceIntent );
			
			// Turn on progress indicator if available
			showRefreshProgress();
		} else {
			Toast.makeText( Radio57107.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			updateList( getListView() );
		}
	}
	
	/**
	 * The playlist's order, else the service's, else SEQUENTIAL.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder ret = null;
		
		// Fall back to the playlist's or service's order when no fixed order is set
		if ( ret == null ) {
			if ( playlist != null ) {
				ret = playlist.getPlaybackOrder();
			} else if ( audioService != null) {
				ret = audioService.getPlaybackOrder();
			} else {
				ret = PlaybackOrder.SEQUENTIAL;
			}
		}
		
		return ret;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so updateList can restore the same scroll;
	 * top is 0 when no row is laid out. With a playlist, its player state name and current index
	 * are saved too.
	 */
	private void savePlaybackState() {
		// Save scroll position
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if ( prefs != null ) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if ( editor != null ) {
        		// Save list position
        		editor.putInt( "listIndex", index );
        		editor.putInt( "listTop", top );
        		
        		// Save current playlist state if one exists
        		if ( playlist != null ) {
        			// getPlayerState must be non-null here, because name() is called on it.
        			editor.putString( "playerState", playlist.getPlayerState().name() );
        			editor.putInt( "currentTrack", playlist.getCurrentIndex() );
        		}
        		
        		editor.commit();
        	}
        }
	}
	
	/**
	 * False when either the service or the playlist is null; otherwise Playlist.matches against
	 * the service's playlist decides, and that playlist may itself be null.
	 */
	final boolean isServicePlayingThisPlaylist() {
		return ( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) );
	}
	
	private boolean isPhoneAvailable() {
		
		// True unless the device reports that it has no phone
		TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		return ( tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text (unless it is the no-track
	 * string) plus the URI when shown; then the description of the playlist's current item; then
	 * the listening-to text with the screen title. The service branch runs whenever the service
	 * has a current track, whatever playlist it is on. The result is always a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		Intent intent = null;
		
		// Build share description based on what's playing
		String current = "";
		
		if ( audioService != null && audioService.hasCurrentTrack() ) {
			String nowPlaying = audioService.getNowPlayingText();
			if ( nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals( getString( R.string.no_track ) ) ) {
				current = getString( R.string.listening_to, nowPlaying );
			}
			AudioItem item = audioService.getCurrentItem();
			if ( item != null && item.isUriShown() ) {
				if ( current.length() > 0 ) {
					current = current + " ";
				}
				current = current + item.getUri();
			}
		} else if ( playlist != null ) {
			int index = playlist.getCurrentIndex();
			if ( index != -1 ) {
				current = buildTrackDescription( playlist.getCurrentItem() );
			}
		}
		
		if ( current.length() == 0 ) {
			current = getString( R.string.listening_to, ActionBarHelper.getTitle( this, themeIndex ) );
		}
		
		intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_TEXT, current );
		
		return intent;
	}
	
	/**
	 * Before onCreateOptionsMenu has created the refresh item, the request is remembered in
	 * progressPending and replayed there.
	 */
	private void showRefreshProgress() {
		if ( refreshItem != null ) {
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears a pending request, so a later menu creation does not show progress for work that
	 * has already finished.
	 */
	final void hideRefreshProgress() {
		if ( refreshItem != null ) {
			refreshItem.setActionView( null );
		}
		progressPending = false;
	}
	
	/**
	 * Refreshes the title, elapsed time and buttons from the service, but only when it plays this
	 * playlist. The title is written only if the title view has not been looked up yet. A position
	 * of -1 shows 0:00. While the service is playing, positionUpdater is posted to run one second
	 * later.
	 */
	final void updateNowPlaying() {
		if ( audioService != null && isServicePlayingThisPlaylist() ) {
			
			if ( audioService.hasCurrentTrack() ) {
				
				// Set now playing text
				if ( trackTitleView == null ) {
					setTrackTitle( audioService.getNowPlayingText() );
				}

				// Update time
				int pos = audioService.getPosition();
				if ( pos != -1 ) {
					setElapsedText( TimeFormatter.format( pos ) );
				} else {
					setElapsedText( "0:00" );
				}
				
				if ( audioService.isPlaying() ) {
					// Update again in one second
					if ( timeCurrentView != null ) {
						timeCurrentView.postDelayed( positionUpdater, 1000 );
					}
				}
			} else {
				setElapsedText( "0:00" );
			}
			
			updatePlayButtons( audioService.isPlaying() );
		}
	}
	
	/**
	 * Publishes this playlist as the manager's current one and then starts the manager's SAVE
	 * action for the JSON file.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.action.SAVE", null, Radio57107.this, Radio57107_PlaylistManager.class );
		serviceIntent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57107_playlist.json" );
		Radio57107_PlaylistManager.setCurrentPlaylist( playlist );
		startService( serviceIntent );
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed( this );
		super.onBackPressed();
	}


	/**
	 * Routes the control buttons. Play, pause and stop go to the service as intents and are
	 * ignored while it is null. Prev and next go to the service only when it plays this playlist;
	 * otherwise they move this playlist's current index and redraw the list. The shuffle and
	 * repeat boxes toggle those settings.
	 */
	@Override
	public void onClick( View v ) {
		if ( v != null ) {
			int id = v.getId();
			
			if ( id == R.id.play ) {
				if ( audioService != null ) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					// Start service in case it's not running
					Intent serviceIntent = new Intent( audioService.getPlayAction(), null,
							Radio57107.this, audioService.getClass() );
					// Resumes from this playlist's current index, or from 0 without a playlist.
					serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.TRACK_INDEX", ( playlist != null ? playlist.getCurrentIndex() : 0 ) );
					serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3 );
					
					startService( serviceIntent );
				}
				
			} else if ( id == R.id.pause ) {
				
				if ( audioService != null ) {
					startService( new Intent( audioService.getPauseAction(), null,
							Radio57107.this, audioService.getClass() ) );
				}
				
			} else if ( id == R.id.stop ) {
				
				if ( audioService != null ) {
					startService( new Intent( audioService.getStopAction(),
							null, Radio57107.this, audioService.getClass() ) );
				}
				
			}  else if ( id == R.id.prev ) {

				// Let the service pick the previous track when it's playing this playlist,
				// otherwise move within our own playlist
				if ( isServicePlayingThisPlaylist() ) {
					Intent serviceIntent = new Intent( audioService.getPreviousAction(), null,
							Radio57107.this, audioService.getClass() );
					startService( serviceIntent );
				} else if ( playlist != null ) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
				
			} else if ( id == R.id.next ) {
				
				if ( isServicePlayingThisPlaylist() ) {
					Intent serviceIntent = new Intent( audioService.getSkipAction(), null,
							Radio57107.this, audioService.getClass() );
					startService( serviceIntent );
				} else if ( playlist != null ) {
					playlist.advance( AdvanceReason.MANUAL );
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
				
			} else if ( id == R.id.indicator_shuffle_box ) {

				// Any order other than SEQUENTIAL counts as shuffle being on, so the box switches
				// it back to SEQUENTIAL.
				if ( getPlaybackOrder() == PlaybackOrder.SEQUENTIAL ) {
					setPlaybackOrder( PlaybackOrder.SHUFFLE, "Shuffle is on." ); 
				} else {
					setPlaybackOrder( PlaybackOrder.SEQUENTIAL, "Shuffle is off." );
				}

			} else if ( id == R.id.indicator_repeat_box ) {
				// Cycle from the saved repeat mode to the next one
				SharedPreferences repeatPrefs = getSharedPreferences( "com.mivorio.dev315366.app339868.AudioActivity",
						Context.MODE_PRIVATE );
				// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, starting from
				// the saved mode, which defaults to OFF. A saved name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode newValue = RepeatMode.valueOf( repeatPrefs.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
				switch( newValue ) {
				case OFF:
					setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
					break;
				case ONE_TRACK:
					setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
					break;
				case ALL_TRACKS:
					setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The menu item id holds the list position and the group id holds the action; adding
	 * positionOffset turns the position into a playlist index. Unknown groups and an id of -1 go
	 * to the superclass. Every handled group returns true, even when its flag is off or its checks
	 * fail.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean ret = false;
		
		int id = item.getItemId();
		if ( id != -1 ) {
			int index = positionOffset + id; 

			switch( item.getGroupId() ) {
			// The group numbers match the ones onCreateContextMenu passes to menu.add.
			case 1: // Set as ringtone
				if ( ringtoneEnabled ) {
					setAsRingtone( index, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			case 2: // Set as notification sound
				if ( notificationSoundEnabled ) {
					setAsRingtone( index, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			case 3: // Set as alarm sound
				if ( alarmSoundEnabled ) {
					setAsRingtone( index, RingtoneManager.TYPE_ALARM );
				}
				break;
			case 4: // Share
				if ( shareContextEnabled ) {
					Intent intent = null;

					if ( playlist != null ) {
						// A null item shows the could-not-get-item toast and no share intent is
						// started.
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							String desc = buildTrackDescription( audioItem );
							
							if ( desc.length() == 0 ) {
								desc = getString( R.string.listening_to, ActionBarHelper.getTitle( this, themeIndex ) );
							}
							
							intent = new Intent( Intent.ACTION_SEND );
							intent.setType( "text/plain" );
							intent.putExtra( Intent.EXTRA_TEXT, desc );
						} else {
							Toast.makeText( Radio57107.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
					} else {
						Toast.makeText( Radio57107.this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}

					if ( intent != null ) {
						startActivity( intent );
					}
				}
				break;
			case 6: // Get info
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( index );
					if ( audioItem != null ) {
						if ( audioItem.getSourceType().isLive() ) {
							
							// The item is stored before showDialog so onPrepareDialog can choose
							// the lookup task for it.
							pendingTrackItem = audioItem;
							showDialog( DIALOG_SINGLE_TRACK_INFO );
							
						} else {
							
							pendingTrackItem = audioItem;
							showDialog( DIALOG_SINGLE_TRACK_INFO );
							
						}
					}
				}
				break;
			case 11: // Cache track and autoplay
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( index );
					// Only downloadable, non-live items are cached. With the cache service bound
					// it is called directly; otherwise an intent starts the service with AUTOPLAY
					// set to true.
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive() ) {
						// Start service
						if ( audioCacheService != null ) {
							audioCacheService.download( audioItem.getUri(), false, true );
						} else {
							Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class );
							serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri() );
							serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.AUTOPLAY", true );
							startService( serviceIntent );
						}
					}
				}
				break;
			case 12: // Cache track
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( index );
					// Same as group 11, except that playback does not start automatically after
					// caching.
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive() ) {
						// Start service
						if ( audioCacheService != null ) {
							audioCacheService.download( audioItem.getUri(), false, false );
						} else {
							Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class );
							serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri() );
							serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.AUTOPLAY", false );
							startService( serviceIntent );
						}
					}
				}
				break;
			case 13: // Cancel cache
				// Cancelling needs the bound cache service; without it nothing happens.
				if ( playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem( index );
					if ( audioItem != null ) {
						audioCacheService.cancelDownload( audioItem.getUri() );
					}
				}
				break;
			case 14: // Play
				playTrack( index );
				break;
			case 15: // Play
				playTrack( index );
				break;
				
				
			case 16: // Pause
				if ( audioService != null && playlist != null ) {
					// Pause and stop act only when this row is the service's current track on this
					// same playlist; otherwise the item does nothing.
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
						// The list is the same and the track matches service's current
						// track, so we can pause it
						audioService.refreshPlaylist();
						audioService.setAutoPlay( false );
						startService( new Intent( audioService.getPauseAction(), null,
								Radio57107.this, audioService.getClass() ) );
					}
				}
				break;
			case 17: // Stop
				if ( audioService != null && playlist != null ) {
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
						// The list is the same and the track matches service's current
						// track, so we can stop it
						audioService.refreshPlaylist();
						audioService.setAutoPlay( false );
						startService( new Intent( audioService.getStopAction(), null,
								Radio57107.this, audioService.getClass() ) );
					}
				}
				break;
			// If this item is the service's current track, that track is rewound. Cached progress
			// is set to 0 whenever the cache service is bound. The row is redrawn only if one of
			// these happened.
			case 18: // Reset track
				if ( audioService != null && playlist != null ) {
					boolean listUpdated = false;
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
						// The list is the same and the track matches service's current
						// track, so rewind it first
						audioService.refreshPlaylist();
						audioService.setAutoPlay( false );
						audioService.rewind();
						
						if ( audioCacheService != null ) {
							// Reset the cached progress
							audioCacheService.setProgress( playlist.getItemUri( index ), 0 );
						}
						listUpdated = true;
					} else if ( audioCacheService != null ) {
						// Reset the cached progress
						audioCacheService.setProgress( playlist.getItemUri( index ), 0 );
						listUpdated = true;
					}
					if ( listUpdated ) {
						// Relayout item
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete cached file
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( index );
					if ( audioItem != null ) {
						// Deleting falls back to the cache service's DELETE intent when the
						// service is not bound.
						if ( audioCacheService != null ) {
							audioCacheService.deleteCached( audioItem.getUri() );
						} else {
							Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class );
							serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri() );
							startService( serviceIntent );
						}
					}
				}
				break;
				
			default:
				return super.onContextItemSelected( item );
			}
			ret = true;
		} else {
			ret = super.onContextItemSelected( item );
		}
		
		return ret;
	}
	
	/**
	 * Builds the screen: inflates the controls, wires the buttons, themes the action bar, restores
	 * dialog and title state, then obtains the playlist. If the manager is idle, an expandable
	 * playlist is loaded, with the reply arriving as a broadcast; otherwise the playlist is built
	 * from resources here and shown at once. If the manager is already busy, its reply fills the
	 * list later.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.audio_list );
		
		// Inflate the radio controls
		ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
		if ( stub != null ) {
        	stub.setLayoutResource( R.layout.radio_controls );
        	// With View.NO_ID, the inflated layout keeps its own id rather than taking a new
        	// one.
        	stub.setInflatedId( View.NO_ID );
        	View view = stub.inflate();
        	if ( view == null ) {
        		stub.setVisibility( View.GONE );
        	} else {
        		// Set track title text color
        		TextView titleView = (TextView) view.findViewById( R.id.track_title );
        		if ( titleView != null ) {
        			try {
        				// If the color string fails to parse, the layout's own color is kept.
        				titleView.setTextColor( ColorParser.parse( "#bebebe" ) );
        			} catch( IllegalArgumentException ex ) {
        				// Bad value
        			}
        		}
        	}
		}
		
        playButton = (ImageButton) findViewById( R.id.play );
        if ( playButton != null ) {
        	playButton.setOnClickListener( this );
        }
        pauseButton = (ImageButton) findViewById( R.id.pause );
        if ( pauseButton != null ) {
        	pauseButton.setOnClickListener( this );
        }
        stopButton = (ImageButton) findViewById( R.id.stop );
        if ( stopButton != null ) {
        	stopButton.setOnClickListener( this );
        }
        
        
        if ( themeIndex == -1 ) {
			themeIndex = ActionBarHelper.getThemeId( this );
        }

        // Initialize action bar
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            // Configure the action bar style
        	ActionBarHelper.setup( actionBar, false, themeHelper.getStyle( this, "list" ) );
            
            // Set theme
        	ActionBarHelper.applyTheme( this, actionBar, themeIndex );
        }
        
        // Make context menu available
        ListView listView = getListView();
        registerForContextMenu( listView );
		
        backgroundImage = (ImageView) findViewById( R.id.background_image );
        if ( backgroundImage != null ) {
        	BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57107_background_image);
        }
        
        View backgroundFrosting = findViewById( R.id.background_frosting );
        if ( backgroundFrosting != null ) {
        	backgroundFrosting.setBackgroundColor( 0x7F333333 );
        }
        
        // Update with restored state if it exists
        boolean trackInfoPending;
        if ( savedInstanceState != null ) {
        	showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
        	
        	pendingTrackItem = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" );
        	// A pending lookup counts as showing track info; either one makes the load below use a
        	// max age of 0 instead of one day.
        	trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;

        	trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
        	trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
        	trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
        	trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
        	trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
        	trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
        	trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 ); 
        	
        	statusText = savedInstanceState.getString( "StatusText" );
        	if ( statusText != null ) {
        		// Puts the title from before recreation back into the title view.
        		setTrackTitle( statusText );
        	}
        	
        	progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
        	needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
        	playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        } else {
        	trackInfoPending = false;
        }
        
    	// Cleared so updateList never auto-plays during this creation unless something sets the
    	// flag later.
    	pendingSync = false;
        
        // Load or build the playlist unless the playlist manager is already loading it
    	boolean playlistLoading = Radio57107_PlaylistManager.isLoading( this );
        if ( !playlistLoading ) {
        	playlistExpandable = Playlist.hasResources(
		    		this,
		    		R.array.Radio57107_track_types,
		    		R.array.Radio57107_track_files );
        	
        	if ( playlistExpandable ) {
        		// Will update List View when playlist is set
        		needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, which is one day.
				loadPlaylist( !showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000 : 0 );
        		
        	} else {
        		
                // Expand
        		PlaylistExpander expander = new PlaylistExpander( Radio57107.this );
        		// Without the resource check passing, the playlist is built here synchronously and
        		// shown at once, with no round trip through the manager.
        		playlist = expander.setPath( "Radio57107/radio_playlist_339868_315366_57107" ).setResources( this,
        				R.array.Radio57107_track_files,
        				R.array.Radio57107_track_titles,
        				R.array.Radio57107_track_descriptions,
        				R.array.Radio57107_track_types ).setLoadMode( PlaylistLoadMode.AUTOMATIC ).setPlaybackOrder( getPlaybackOrder() )
        				.setRepeatMode( RepeatMode.OFF ).setOwner( getClass().getName() ).build();
        		updateList( listView );
        	}
        	
        } else {
        	// Only check expandability when not restoring state
        	if ( savedInstanceState == null ) {
        		// A restored state already carries these two flags, so they are recomputed only on
        		// a fresh start.
        		needRefreshAction = playlistExpandable = Playlist.hasResources(
			    		this,
			    		R.array.Radio57107_track_types,
			    		R.array.Radio57107_track_files );
        	}

        	// If playlist is loading it will auto update list view when it's finished
    		if ( Radio57107_PlaylistManager.isExpanding( this ) ) {
	    		// Turn on progress indicator if available
	    		showRefreshProgress();
    		}
        }
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        ActivityTracker.onCreate( this );
        ActivityTracker2.onCreate( this );

        // Records the display rotation at creation time.
        Display display = ( (WindowManager) getSystemService( WINDOW_SERVICE ) ).getDefaultDisplay();
        if ( display != null ) {
        	lastRotation = display.getRotation();
        }

	}
	
	/**
	 * Each entry uses its group id as the action and the list position as its item id;
	 * onContextItemSelected reads both back. Nothing is added for an index outside the playlist.
	 * The info entry needs a non-null item, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );

		// menuInfo is an AdapterContextMenuInfo
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = adapterMenuInfo.position + positionOffset;
		if ( playlist != null && playlist.isValidIndex( index ) ) {
			AudioItem audioItem = playlist.getItem( index );

			if ( audioItem != null ) {
				menu.setHeaderTitle( audioItem.getTitle() );
				
				// This item will be shown regardless of cached state
	            menu.add( 6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info );

			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			
			
			if ( ringtoneEnabled && isPhoneAvailable() ) {
				menu.add( 1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone );
			}
			if ( notificationSoundEnabled ) {
				menu.add( 2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound );
			}
			if ( alarmSoundEnabled ) {
				menu.add( 3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound );
			}
			if ( shareContextEnabled ) {
				menu.add( 4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share );
			}
			
		}
	}
	
	/**
	 * Managed dialogs are created once per id and then reused; the content that changes with each
	 * showing is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog( int whichDialog ) {
		Dialog dialog;
		
		switch( whichDialog ) {
		case DIALOG_ALERT:
			dialog = DialogFactory.create( this );
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from( this );
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and its scroll view.
			trackInfoView = factory.inflate( R.layout.audio_track_info, null );
			
			dialog = new AlertDialog.Builder( this )
				.setTitle( R.string.track_info_dialog_title )
				.setView( trackInfoView )
				.setPositiveButton( android.R.string.ok, new ResetLoadingOnClick( this ) )
				.setOnCancelListener( new ResetLoadingOnCancel( this ) )
				.create();
			
			break;
		case DIALOG_SINGLE_TRACK_INFO:
			// Use progress dialog
			ProgressDialog progressDialog = new ProgressDialog( this );
			dialog = progressDialog;
			String message = getString( R.string.getting_track_info );
			progressDialog.setMessage( message );
			progressDialog.setIndeterminate( true );
			// Cancelling the progress dialog runs CancelTrackInfoOnCancel with this activity.
			progressDialog.setOnCancelListener( new CancelTrackInfoOnCancel( this ) );
			break;
		default:
			dialog = super.onCreateDialog( whichDialog );
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The share item is kept only when shareMenuVisible is set, and its provider gets the current
	 * share intent. The refresh item is kept only when needRefreshAction is set. A progress
	 * request made earlier is applied here, now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate( R.menu.radio_list_options_menu, menu );

        // Attach a share intent when the share action is enabled
        if ( shareMenuVisible ) {
            MenuItem item = menu.findItem( R.id.share );
            if ( item != null ) {
            	ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
            	actionProvider.setShareHistoryFileName( "share_history.xml" );
            	actionProvider.setShareIntent( createShareIntent() );
            }
        } else {
        	menu.removeItem( R.id.share );
        }
        
        // Add refresh button if the playlist can be refreshed
        inflater.inflate( R.menu.default_options_menu, menu );
        if ( needRefreshAction ) {
            refreshItem = menu.findItem( R.id.refresh );
            if ( progressPending ) {
            	showRefreshProgress();
            }
        } else {
        	refreshItem = null;
            menu.removeItem( R.id.refresh );
        }
        
        return super.onCreateOptionsMenu( menu );
	}
	
	/**
	 * Cancels any track info lookup and drops the service, the pending item and the background
	 * image. The image's drawables are cleared so the view no longer holds the bitmap.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy( this );
		super.onDestroy();
		AudioService previousService = audioService;
		
		if ( trackInfoLoader != null ) {
			trackInfoLoader.cancel( true );
			trackInfoLoader = null;
		}

		
		pendingTrackItem = null;
		audioService = null;
		
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick( ListView listView, View clickedView, int position, long id ) {
		
		// Play selected track
		int index = positionOffset + position;
		if ( index >= 0 ) {
			playTrack( index );
		}
		
		super.onListItemClick( listView, clickedView, position, id );

	}
	
	/**
	 * Items handled here return true. The shuffle items set the order but leave handled false, so
	 * they also pass to ActionBarHelper and then the superclass. The repeat items count as handled
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;
		
		switch( item.getItemId() ) {
		case R.id.stop:
			if ( audioService != null ) {
				startService( new Intent( audioService.getStopAction(),
						null, Radio57107.this, audioService.getClass() ) );
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it when the expanded
			// list arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// Share based on what's playing
			startActivity( createShareIntent() );
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaybackOrder( PlaybackOrder.SHUFFLE, null );
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder( PlaybackOrder.SEQUENTIAL, null );
			break;
		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if ( playlist != null ) {
				AudioService currentService = audioService;
			}
			Toast.makeText( Radio57107.this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
			break;
		}
		
		// Check action bar for button pushes
		if ( !handled ) {
			handled = ActionBarHelper.handleOptionsItem( this, item );
		}
		
		if ( !handled ) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Saves scroll position and playback state each time the screen leaves the foreground, and
	 * clears retainingConfig.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause( this );
		super.onPause();
		
		savePlaybackState();
		
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each field's heading, line and text are shown when the field is
	 * non-empty and hidden otherwise; an empty title shows the no-title string instead. For the
	 * single-track dialog, the lookup task depends on the pending item: live items use
	 * LocalTrackInfoTask, assets use MetadataTask on the asset file, and others use
	 * DownloadInfoTask on the URI.
	 */
	@Override
	protected void onPrepareDialog( int whichDialog, Dialog dialog ) {
		super.onPrepareDialog( whichDialog, dialog );
		
		switch( whichDialog ) {
		case DIALOG_TRACK_INFO:
			
			if ( showingTrackInfo ) {
				if ( trackInfoView != null ) {
					TextView titleText = (TextView) trackInfoView.findViewById( R.id.title_text );
					if ( titleText != null ) {
						if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
							titleText.setText( trackInfoTitle );
						} else {
							titleText.setText( getString( R.string.track_has_no_title ) );
						}
					}
					View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
					View artistLine = trackInfoView.findViewById( R.id.artist_line );
					TextView artistText = (TextView) trackInfoView.findViewById( R.id.artist_text );
					if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
						if ( artistHeading != null ) {
							artistHeading.setVisibility( View.VISIBLE );
						}
						if ( artistLine != null ) {
							artistLine.setVisibility( View.VISIBLE );
						}
						if ( artistText != null ) {
							artistText.setText( trackInfoArtist );
							artistText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( artistHeading != null ) {
							artistHeading.setVisibility( View.GONE );
						}
						if ( artistLine != null ) {
							artistLine.setVisibility( View.GONE );
						}
						if ( artistText != null ) {
							artistText.setVisibility( View.GONE );
						}
					}
					View albumHeading = trackInfoView.findViewById( R.id.album_heading );
					View albumLine = trackInfoView.findViewById( R.id.album_line );
					TextView albumText = (TextView) trackInfoView.findViewById( R.id.album_text );
					if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
						if ( albumHeading != null ) {
							albumHeading.setVisibility( View.VISIBLE );
						}
						if ( albumLine != null ) {
							albumLine.setVisibility( View.VISIBLE );
						}
						if ( albumText != null ) {
							albumText.setText( trackInfoAlbum );
							albumText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( albumHeading != null ) {
							albumHeading.setVisibility( View.GONE );
						}
						if ( albumLine != null ) {
							albumLine.setVisibility( View.GONE );
						}
						if ( albumText != null ) {
							albumText.setVisibility( View.GONE );
						}
					}
					View yearHeading = trackInfoView.findViewById( R.id.year_heading );
					View yearLine = trackInfoView.findViewById( R.id.year_line );
					TextView yearText = (TextView) trackInfoView.findViewById( R.id.year_text );
					if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
						if ( yearHeading != null ) {
							yearHeading.setVisibility( View.VISIBLE );
						}
						if ( yearLine != null ) {
							yearLine.setVisibility( View.VISIBLE );
						}
						if ( yearText != null ) {
							yearText.setText( trackInfoYear );
							yearText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( yearHeading != null ) {
							yearHeading.setVisibility( View.GONE );
						}
						if ( yearLine != null ) {
							yearLine.setVisibility( View.GONE );
						}
						if ( yearText != null ) {
							yearText.setVisibility( View.GONE );
						}
					}
					View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
					View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
					if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
						if ( shoutcastHeading != null ) {
							shoutcastHeading.setVisibility( View.VISIBLE );
						}
						if ( shoutcastLine != null ) {
							shoutcastLine.setVisibility( View.VISIBLE );
						}
						if ( shoutcastText != null ) {
							shoutcastText.setText( trackInfoShoutcast );
							shoutcastText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( shoutcastHeading != null ) {
							shoutcastHeading.setVisibility( View.GONE );
						}
						if ( shoutcastLine != null ) {
							shoutcastLine.setVisibility( View.GONE );
						}
						if ( shoutcastText != null ) {
							shoutcastText.setVisibility( View.GONE );
						}
					}
					View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
					View descriptionLine = trackInfoView.findViewById( R.id.description_line );
					TextView descriptionText = (TextView) trackInfoView.findViewById( R.id.description_text );
					if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
						if ( descriptionHeading != null ) {
							descriptionHeading.setVisibility( View.VISIBLE );
						}
						if ( descriptionLine != null ) {
							descriptionLine.setVisibility( View.VISIBLE );
						}
						if ( descriptionText != null ) {
							descriptionText.setText( trackInfoDescription );
							descriptionText.setVisibility( View.VISIBLE );

							// Scroll to position once it's laid out
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
							if ( scrollView != null ) {
								scrollView.post( new ScrollToPositionRunnable( this, scrollView ) );
							}
						}
					} else {
						if ( descriptionHeading != null ) {
							descriptionHeading.setVisibility( View.GONE );
						}
						if ( descriptionLine != null ) {
							descriptionLine.setVisibility( View.GONE );
						}
						if ( descriptionText != null ) {
							descriptionText.setVisibility( View.GONE );
						}
					}
				}
			}
			
			break;
		case DIALOG_SINGLE_TRACK_INFO:
			if ( pendingTrackItem != null ) {
				AudioItem audioItem = pendingTrackItem;
				if ( audioItem.getSourceType().isLive() ) {
					
					pendingTrackItem = audioItem;
					MetadataResultCallback callback = new MetadataResultCallback( this, audioItem );
					LocalTrackInfoTask task = new LocalTrackInfoTask( callback );
					trackInfoLoader = task;
					String url = audioItem.getUri();
					task.execute( url );
					
				} else {

					// Start local metadata task if local
					pendingTrackItem = audioItem;
					SingleTrackInfoHandler handler = new SingleTrackInfoHandler( Radio57107.this, audioItem );
					if ( audioItem.isAsset() ) {
						
						MetadataTask localTask = new MetadataTask( handler );
						trackInfoLoader = localTask;

						// From asset
						try {
							String from = audioItem.getUri();
					        // Asset paths are relative to the playlist's audio folder: folder
					        // "audio" and URI "a.mp3" open "audio/a.mp3". Without a playlist
					        // the URI is used as is.
					        String audioFolder = playlist != null ? playlist.getFolder() : null;
					        if ( audioFolder != null && !"".equals( audioFolder ) ) {
					        	from = audioFolder + "/" + from; 
					        }

							// openFd throws IOException when the asset cannot be opened. The catch
							// then drops the task and the item and posts MetadataClearRunnable for
							// that item.
							AssetFileDescriptor afd = getAssets().openFd( from );
							localTask.execute( afd );
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if ( uiHandler != null ) {
								uiHandler.post( new MetadataClearRunnable( this, audioItem ) );
							}
						}
						
					} else {
						
						DownloadInfoTask remoteTask = new DownloadInfoTask( handler );
						trackInfoLoader = remoteTask;
						
						// From URL
						String url = audioItem.getUri();
						remoteTask.execute( url );
						
					}
				}
			} else {
				// Without a pending item, no lookup starts and an error toast is posted instead.
				if ( uiHandler != null ) {
					uiHandler.post( new TrackInfoErrorToast( this ) );
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
        return super.onPrepareOptionsMenu( menu );
	}
	
	/**
	 * For an expandable playlist, the manager's saved status decides what happens: EXPANDED
	 * expands again, SAVED reloads with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if ( playlistExpandable ) {
			ActivityTracker.onRestart();

			// Expand again or reload based on the saved status
	        PlaylistStatus playlistStatus = Radio57107_PlaylistManager.readStatus( this );
	        if ( playlistStatus == PlaylistStatus.EXPANDED ) {
	        	expandPlaylist();
	        } else if ( playlistStatus == PlaylistStatus.SAVED ){
	        	loadPlaylist( 24*60*60*1000 );
	        }
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		
	    // Kept until onResume, which applies it to the list.
	    listState = savedInstanceState.getParcelable( "listState" );
	}
	
	/**
	 * Restores the list scroll once, then cancels any running CacheRefreshTask and starts a new
	 * one bound to this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if ( listState != null ) {
	    	getListView().onRestoreInstanceState( listState );
	    	listState = null;
	    }
		ActivityTracker.onResume( this );

		if ( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
		}
		trackInfoTask = new CacheRefreshTask();
		trackInfoTask.radio = this;
		trackInfoTask.execute();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys written here are read back in onCreate and onRestoreInstanceState. The scroll
	 * offset is refreshed only while the info dialog is showing; otherwise the last stored value
	 * is saved.
	 */
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );
		
	    listState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable( "listState", listState );

	    if ( pendingTrackItem != null ) {
			savedInstanceState.putParcelable( "GettingTrackInfo", pendingTrackItem );
		}
	    
	    savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
	    if ( showingTrackInfo && trackInfoView != null ) {
			View view = trackInfoView.findViewById( R.id.scrollview );
			if ( view != null ) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
		savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
		savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
		savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
		savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );

		savedInstanceState.putBoolean( "StartProgressWhenActionReady", progressPending );
	    savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );
	    savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
	    savedInstanceState.putString( "StatusText", statusText );

	}
    
	/**
	 * Binds the audio and cache services and registers the three receivers unless that is already
	 * done, then refreshes the now-playing views. Each receiver field doubles as a registered flag
	 * that onStop resets.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyTheme( actionBar, themeIndex );

		sourceType = PodcastPreferences.getDefaultPlayMode( this );
		
		// Bind to the audio service unless already bound or binding
		if ( !serviceConnected && !bindingStarted ) {
			// Set before bindService so that another onStart before the connection completes does
			// not bind a second time.
			bindingStarted = true;
			
			Intent serviceIntent = new Intent( "com.mivorio.dev315366.app339868.audio.action.START", null, Radio57107.this,
					AudioService.class );
			serviceIntent.putExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3 );
			bindService( serviceIntent, audioConnection, Context.BIND_AUTO_CREATE );
		}

		if ( !serviceBound ) {
			bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection,
					Context.BIND_AUTO_CREATE );
		}

		
		if ( audioServiceReceiver == null ) {
			
			final IntentFilter filter = new IntentFilter();
			filter.addAction( "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Radio57107$AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, filter );
			}
		}
		
		if ( setRingtoneReceiver == null ) {
			
			final IntentFilter filter = new IntentFilter();
			filter.addAction( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET" );
			filter.addAction( "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			setRingtoneReceiver = new Radio57107$SetRingtoneReceiver( this );
			if ( setRingtoneReceiver != null ) {
				registerReceiver( setRingtoneReceiver, filter );
			}
		}
		
		if ( playlistManagerReceiver == null ) {
			
			final IntentFilter filter = new IntentFilter();
			filter.addAction( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new Radio57107$PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null ) {
				registerReceiver( playlistManagerReceiver, filter );
			}
		}

		// If the service is not bound yet, this does nothing and the views keep their current
		// text.
		updateNowPlaying();

	}
	
	/**
	 * Reverses onStart: saves an expandable playlist unless a save is already running, cancels the
	 * cache refresh task, unbinds both services, unregisters the receivers, and hides refresh
	 * progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless it's already being saved
		if ( playlistExpandable
				&& !Radio57107_PlaylistManager.isSaving( this ) ) {
			savePlaylist();
		}
		
		if ( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		
		if ( serviceConnected ) {
			unbindService( audioConnection );
			serviceConnected = false;
			bindingStarted = false;
		}

		if ( serviceBound ) {
			unbindService( cacheServiceConnection );
			serviceBound = false;
		}
		
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		
		if ( setRingtoneReceiver != null ) {
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		
		if ( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		
		// Cleared so setTrackTitle and the receivers' Stopped handler look the views up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		ActivityTracker.onStop( this );
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
	
}
