/*
 * A list screen for a radio playlist that drives a bound audio service, a bound cache service and
 * a playlist manager service through intents and direct calls. onCreate either asks the playlist
 * manager to load a saved playlist, when the track resources allow expansion, or builds the
 * playlist in place. The manager's answers arrive at the playlist manager receiver, which stores
 * the result in the playlist field and syncs it to the service. onStart binds both services and
 * registers the three receivers, and onStop saves, unbinds and unregisters them, so these two must
 * stay paired. Shuffle and repeat modes are applied to the local and service playlists and stored
 * in shared preferences.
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

/**
 * Acts as the click listener for the controls; onCreate attaches it to the play, pause and stop
 * buttons it finds.
 */
public class Radio57117 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * DIALOG_TRACK_INFO_LOADING starts the track info lookup in onPrepareDialog, and
	 * DIALOG_TRACK_INFO shows the trackInfo fields.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_LOADING = 3;
	
	private static boolean autoStartEnabled = true;
	
	/**
	 * While true, the next refreshList with a bound service may start track 0. onCreate clears it
	 * and refreshList clears it again after one check.
	 */
	boolean playlistSyncPending;
	
	/**
	 * True when the track type and file resources exist. In that case the playlist is loaded,
	 * expanded and saved through the playlist manager instead of being built in place. It is kept
	 * across recreation in instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the progress should show but the refresh item does not exist yet;
	 * onCreateOptionsMenu applies it once the item is created.
	 */
	private boolean refreshProgressPending;
	
	private static ThemeHelper themeProvider = new ThemeHelper();
	
	/**
	 * -1 means the theme id has not been looked up yet.
	 */
	int themeId = -1;
	
	Playlist playlist;
	/**
	 * Replaced in onStart with the default play mode from the preferences.
	 */
	private SourceType streamSource = SourceType.STREAM;
	
	private ImageView backgroundImageView;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it to the list
	 * view.
	 */
	private Parcelable listState;
	/**
	 * The last text passed to setTrackTitle. The receiver compares it with the no-track string,
	 * and it is saved in instance state.
	 */
	String statusText;
	private boolean retainingInstance;
	
	private Toast statusToast = null;
	
	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * serviceConnected decides whether playTrack binds and whether onStop unbinds. bindRequested
	 * stops onStart from binding a second time while a bind is pending. onStop clears both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * No code in this class sets these flags, so with these values the context menu offers only
	 * track info and share.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	/**
	 * Cache sync task, replaced on every resume and cancelled in onStop.
	 */
	private StreamCacheSyncTask loadTask;
	
	// Receiver for intents from the playlist manager.
	private Radio57117$PlaylistManagerReceiver playlistManagerReceiver;
	
	private MenuItem refreshItem;
	
	AudioService audioService;
	/**
	 * Both connections receive this activity; the audio connection is used by every bindService
	 * and unbindService call for the audio service.
	 */
	private ServiceConnection audioServiceConnection = new RadioServiceConnection2(this);
	private Radio57117$AudioServiceReceiver audioServiceReceiver;
	
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
	
	private Radio57117$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * While false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareMenuEnabled = false;

	private int displayRotation = -1;
	/**
	 * Guards the cache service bind in onStart and the unbind in onStop. onStop clears it after
	 * unbinding.
	 */
	boolean cacheReady;

	boolean unusedFlag = false;

	/**
	 * Created with the activity on the main thread; onPrepareDialog posts the track info fallback
	 * and error toast through it.
	 */
	private final Handler handler = new Handler();
	
	// Handler for the position update during playback
	ProgressTicker positionTicker = new ProgressTicker(new BlinkRunnable4(this));
	
	/**
	 * updateNowPlaying posts this one second ahead on the time view while the service is playing.
	 */
	Runnable positionUpdater = new PlaybackProgressUpdater(this);

	// Items related to the track info dialog.

	boolean showingTrackInfo;
	private View trackInfoView;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The running track info lookup, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Vertical scroll offset of the track info text, saved so a recreated dialog reopens at the
	 * same place.
	 */
	int trackInfoScrollY;

	/**
	 * Added to list positions to turn them into playlist indexes. Nothing in this class changes it
	 * from 0, so list position and playlist index coincide.
	 */
	private int indexOffset;

	ArtworkLoadTask pendingTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
        // The radio controls are inflated into the stub. The buttons and title used below come
        // from that layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
        	// NO_ID keeps the id set in the inflated layout instead of replacing it with the
        	// stub's inflated id.
        	stub.setInflatedId(View.NO_ID);
        	View v = stub.inflate();
        	if (v == null) {
        		// Hide the stub so the missing controls take up no space.
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			// ColorParser throwing IllegalArgumentException is caught, so a bad color
        			// string never stops onCreate.
        			try {
        				trackTitle.setTextColor(ColorParser.parse("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				// Keep the default text color.
        			}
        		}
        	}
        }

		// Each button may already be cached. A listener is attached only when the layout contains
		// the button.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		if (themeId == -1)
		{
			// Get the theme ID.
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		// Initialize the ActionBar
		final ActionBar actionBar = getSupportActionBar();
		// A missing action bar skips all theming, and the rest of onCreate still runs.
		if (actionBar != null)
		{
			// Set the ActionBar color and background appropriately.
			ActionBarHelper.setup(actionBar, false, themeProvider.getStyle(this, "list"));
			
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView lv = getListView();
		
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		backgroundImageView = (ImageView)findViewById(R.id.background_image);
		if (backgroundImageView != null)
		{
			// The background bitmap is loaded only when the layout contains the image view;
			// onDestroy releases it again.
			BitmapLoader.loadBitmap(backgroundImageView, getResources(), R.drawable.radio57117_background_image);
		}
		
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB color: alpha 0x7f (about half) over grey 0x333333, laid over the background
			// image.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// True when the saved state held a pending lookup item or an open info dialog. The
		// playlist load then skips the age check.
		boolean showingTrackInfoRestored = false;
		
		if (savedInstanceState != null)
		{
			// Restores the track info dialog fields, the title text and the refresh flags written
			// by onSaveInstanceState under the same keys.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				showingTrackInfoRestored = true;
			}
			else if (showingTrackInfo)
			{
				showingTrackInfoRestored = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Shows the saved title at once, before the audio service has connected.
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		playlistSyncPending = false;
		
		// The manager not loading means this activity must choose how to obtain a playlist.
		if (!Radio57117_PlaylistManager.isLoading(this))
		{
			// The playlist manager has no playlist yet.
			playlistExpandable = Playlist.hasResources(
					this,
					R.array.Radio57117_track_types,
					R.array.Radio57117_track_files);
			if (playlistExpandable)
			{
				// Need the refresh action in this case.
				needRefreshAction = true;
				
				// Skip the age check while the track info dialog is showing or being restored.
				long age = 0;
				if (!showingTrackInfo && !showingTrackInfoRestored)
				{
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, passed to the manager as the
					// maximum age.
					age = 24 * 60 * 60 * 1000;
				}
					
				loadPlaylist(age);
			}
			else
			{
				// Without expandable resources the playlist is built here from the resource arrays
				// and shown at once, and no manager round trip takes place.
				playlist = (new PlaylistExpander(this))
						.setPath("Radio57117/radio_playlist_339868_315366_57117")
						.setResources(this,
								R.array.Radio57117_track_files,
								R.array.Radio57117_track_titles,
								R.array.Radio57117_track_descriptions,
								R.array.Radio57117_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				refreshList(lv);
			}
		}
		else
		{
			// Ask the playlist manager for its status.
			if (savedInstanceState == null)
			{
				playlistExpandable = 
					Playlist.hasResources(
							this,
							R.array.Radio57117_track_types,
							R.array.Radio57117_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running, for instance across a rotation, keeps the refresh
			// spinner showing.
			if (Radio57117_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Rotation of the default display at creation time.
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist. The answer returns to the
	 * receiver registered in onStart as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long age)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.action.LOAD", null, this, Radio57117_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57117_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}
	
	// This should NOT be called from a background thread!
	void refreshList(ListView lv)
	{
		// A null list view returns before the adapter or the saved position is touched.
		if (lv == null)
		{
			return;
		}
		// The first call creates the adapter, and later calls swap the current playlist into it.
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57117));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			// Position written by savePlaybackState. With no saved values it defaults to row 0 at
			// offset 0, the top of the list.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			// Restore the list position
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (playlistSyncPending && playlist != null && audioService != null)
		{
			// Track 0 is played when the service is idle, or when it is active on a different
			// playlist. A service already playing this playlist is left alone.
			boolean ourAudioOn = playlist.matches(audioService.getPlaylist());
			
			// Take over playback if the service is idle or busy with another playlist.
			if (audioService.isIdle() || (audioService.isActive() && !ourAudioOn))
			{
				playTrack(0);
			}
			
			// Cleared even when no track was started, so the pending sync is tried only once.
			playlistSyncPending = false;
		}
	}
	
	/**
	 * Applies the shuffle mode to the local playlist and the service's playlist, stores it in
	 * shared preferences under PLAYLIST_MODE, and shows msg when it is not empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		// The mode must be applied to the playlist that is currently in use.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist serverPlaylist = null;
		if (audioService != null)
		{
			serverPlaylist = audioService.getPlaylist();
		}
		if (serverPlaylist != null)
		{
			serverPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a read straight after sees the new mode.
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}
	
	/**
	 * The REPEAT_MODE value stored here is what the repeat toggle in onClick reads to choose the
	 * next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		
		// The mode must be applied to the service AND the "local" playlist.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}

	/**
	 * Empty or null labels show nothing.
	 */
	private void showToast(String label)
	{
		if (label == null || label.length() == 0)
		{
			return;
		}
		if (statusToast == null)
		{
			// A single Toast is reused for all status messages.
			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (statusToast != null)
		{
			// Reusing one Toast replaces the text of a message already showing instead of queueing
			// another.
			statusToast.setText(label);
			statusToast.show();
		}
	}
	
	/**
	 * Exactly one of play and pause is made visible when both buttons exist. Pause shows only when
	 * isPlaying is true and the service is on this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button is only shown while this playlist is playing in the service.
		boolean isPlayingHere = false;
		if (isPlaying && isServicePlayingThisPlaylist())
		{
			isPlayingHere = true;
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlayingHere)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlayingHere)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Sets the local current index, then sends the service a play intent that carries the index.
	 * If there is no adapter item or no service, only the local index changes.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		if (track == null)
		{
			return;
		}
		if (audioService == null)
		{
			return;
		}

		audioService.setPlaylist(playlist);
		audioService.refreshPlaylist();
		// Autoplay is turned off before the explicit play intent is sent.
		audioService.setAutoPlay(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position);
		startService(intent);
		
		// updateNowPlaying sets the title only while this view reference is null, so clearing it
		// makes the next refresh show the new track's title.
		trackTitleView = null;
		
		// Before the first connection the same play intent is also used to bind. Once connected,
		// the display is refreshed directly.
		if (!serviceConnected)
		{
			bindRequested = true;
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateNowPlaying();
		}
	}
	
	void setCurrentTime(String currentTime)
	{
		// The time view is looked up lazily and cached for later calls.
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(currentTime);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed()
    {
        // The tracker is told before super, while the activity has not begun finishing.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View v)
	{
		// Prev, next, shuffle and repeat ids are handled here too, in addition to the three
		// buttons wired up in onCreate.
		if (v == null)
		{
			return;
		}
		int id = v.getId();

		if (id == R.id.play)
		{
			// Start playing, handing this playlist to the service.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
				startService(svcIntent);
			}
			
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(svcIntent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(svcIntent);
			}
		}
		else if (id == R.id.prev)
		{
			// Move one track backward.
			if (isServicePlayingThisPlaylist())
			{
				Intent svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(svcIntent);
			}
			else if (playlist != null)
			{
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			// Move one track forward.
			if (isServicePlayingThisPlaylist())
			{
				Intent svcIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(svcIntent);
			}
			else if (playlist != null)
			{
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Any mode other than SEQUENTIAL counts as shuffled, so the toggle turns it back to
			// SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
			{
				// Turn shuffle on.
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			}
			else
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Switch between the different repeat modes.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (repeatMode)
			{
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}
	
	void setTrackTitle(String text)
	{
		// statusText is updated even when the title view is missing, so the text still reaches
		// instance state and the receiver's checks.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not live and, for the ringtone type, that the device has telephony. It then hands
	 * the item, folder and type to SetRingtoneService, whose outcome comes back to the ringtone
	 * receiver.
	 */
	private void setRingtoneFromItem(int position, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getSourceType().isLive())
					{
						// Can't set a live stream as a ringtone.
						Toast.makeText(
								Radio57117.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Devices without telephony can't have a ringtone.
						Toast.makeText(
								Radio57117.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent svcIntent = new Intent(Radio57117.this, SetRingtoneService.class);
						svcIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
						svcIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svcIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svcIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// No external storage, so the sound can't be set.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Publishes a playlist built without the track resources as the manager's current playlist. It
	 * then asks the manager to expand it from the four resource arrays and save it to the JSON
	 * file. The result returns to the receiver as PLAYLIST_EXPANDED or ERROR, and either ends the
	 * spinner shown here.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent(
				"com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio57117_PlaylistManager.class);

		Playlist dummyPlaylist = (new PlaylistExpander(this))
				.setPath("Radio57117/radio_playlist_339868_315366_57117")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		// If the builder returns null, the user sees a toast and the list is redrawn from the
		// current playlist.
		if (dummyPlaylist != null)
		{
			Radio57117_PlaylistManager.setCurrentPlaylist(dummyPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57117_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57117_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57117_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57117_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57117_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Menu item ids carry the list position set in onCreateContextMenu, and group ids pick the
		// action. An id of -1, or an unknown group, is passed to super.
		boolean callSuper = false;
		int position = item.getItemId();
		if (position != -1)
		{
			position += indexOffset;
			switch (item.getGroupId())
			{
			case 1: // Ringtone
			{
				if (ringtoneAllowed)
				{
					setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: // Notification sound
			{
				if (notificationAllowed)
				{
					setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: // Alarm sound
			{
				if (alarmAllowed)
				{
					setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: // Share
			{
				if (shareAllowed)
				{
					// Add the message and kick off the system share activity.
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// The share text is built from the item's title, artist, album and
							// track number.
							String txt = buildTrackDescription(audioItem);
							if (txt.length() == 0)
							{
								txt = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			}
			case 6: // Track info
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.getSourceType().isLive();
						trackInfoItem = audioItem;
						// onPrepareDialog starts the lookup for trackInfoItem when this dialog is
						// shown.
						showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;
			}
			case 11: // Download and play
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					// Only downloadable, non-live items are fetched. The bound cache service is
					// called directly, and otherwise an intent starts it.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive())
					{
						if (audioCacheService != null)
						{
							// The last argument matches the AUTOPLAY extra of the intent path:
							// true here, false for plain download.
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
							startService(svcIntent);
						}
					}
				}
				break;
			}
			case 12: // Download
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
							startService(svcIntent);
						}
					}
				}
				break;
			}
			case 13:
			{
				// Cancelling needs the bound cache service and has no intent fallback.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			case 14: // Play
			case 15:
			{
				// Groups 14 and 15 both play the selected track.
				playTrack(position);
				break;
			}
			case 16: // Pause
			{
				// Pause and stop act only when the service is on this playlist and the selected
				// row is its current track.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
				break;
			}
			case 17: // Stop
			{
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				break;
			}
			case 18: // Remove cached content
			{
				if (audioService != null && playlist != null)
				{
					boolean refreshList = false;
					// If the track is playing in the service, rewind it first.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						audioService.rewind();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						refreshList = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						refreshList = true;
					}
					
					// The list is redrawn only when progress was actually reset.
					if (refreshList)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: // Delete download
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							// A bound cache service deletes the file directly; otherwise a DELETE
							// intent starts the service for the same URI.
							audioCacheService.deleteCached(audioItem.getUri());
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							startService(svcIntent);
						}
					}
				}
				break;
			}
			default:
			{
				callSuper = true;
				break;
			}
			}
		}
		else
		{
			callSuper = true;
		}
		if (callSuper)
		{
			return super.onContextItemSelected(item);
		}
		else
		{
			// Returning true marks the selection as consumed so it is not handled again.
			return true;
		}
	}

	/**
	 * With a title the result is the title plus the non-empty artist, album and track number in
	 * parentheses, then the URI when isUriShown is set. For example, title Song, artist A, no
	 * album and track 3 give "Song (A, 3)". Without a title the URI alone is used, and the
	 * parentheses and flag are skipped. The result is always wrapped in the listening_to string.
	 */
	private String buildTrackDescription(AudioItem audioItem)
	{
		String trackName = "";
		if (audioItem != null)
		{
			trackName = audioItem.getTitle();
			if (trackName == null || trackName.length() <= 0)
			{
				String desc = audioItem.getUri();
				if (desc != null && desc.length() > 0)
				{
					trackName = audioItem.getUri();
				}
				else
				{
					trackName = "";
				}
			}
			else
			{
				// Append the artist, album and track details in parentheses.
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String track = audioItem.getTrackNumber();

				boolean hasArtist, hasAlbum, hasTrack;
				hasArtist = (artist != null && artist.length() > 0);
				hasAlbum = (album != null && album.length() > 0);
				hasTrack = (track != null && track.length() > 0);
				if (hasArtist || hasAlbum || hasTrack)
				{
					trackName += " (";
					if (hasArtist)
					{
						trackName += artist;
						if (hasAlbum)
						{
							trackName += (", " + album);
						}
						if (hasTrack)
						{
							trackName += (", " + track);
						}
					}
					else
					{
						if (hasAlbum)
						{
							trackName += album;
							if (hasTrack)
							{
								trackName += (", " + track);
							}
						}
						else
						{
							if (hasTrack)
							{
								trackName += track;
							}
						}
					}
					trackName += ")";
				}
				if (audioItem.isUriShown())
				{
					if (trackName.length() > 0)
					{
						trackName += " ";
					}
					trackName += audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackName);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu being registered only for the list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Item ids store the raw list position, because onContextItemSelected adds indexOffset
		// again.
		int position = info.position + indexOffset;
		// An invalid index adds no items. Track info appears only for a non-null item, and the
		// ringtone entry also needs telephony.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		// Each dialog is created once and reused by the activity, while onPrepareDialog runs
		// before every showing.
		Dialog dialog;
		switch (dialogId)
		{
            case DIALOG_LOADING:
            {
            	dialog = DialogFactory.create(this);
            	break;
            }
            
            case DIALOG_TRACK_INFO:
            {
            	// The dialog's contents are filled in by onPrepareDialog.
            	LayoutInflater factory = LayoutInflater.from(this);
            	// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
            	// can reach its child views.
            	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setTitle(R.string.track_info_dialog_title);
            	builder.setView(trackInfoView);
            	builder.setPositiveButton(android.R.string.ok, new LoadDismissClickListener(this));
            	builder.setOnCancelListener(new LoadCancelListener(this));
            	
        		dialog = builder.create();
            	break;
            }
            
            case DIALOG_TRACK_INFO_LOADING:
            {
                dialog =  new ProgressDialog(this);
       			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
       			((ProgressDialog)dialog).setIndeterminate(true);
       			
            	// Cancelling the progress dialog goes to a listener that receives this activity.
            	dialog.setOnCancelListener(new LoadTaskCancelListener(this));
                break;
            }
            
            default:
            {
            	dialog =  super.onCreateDialog(dialogId);
                break;
            }
            
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The radio menu is inflated first and the default menu appended after it. The share and
		// refresh items are then kept or removed.
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(com.mivorio.dev315366.app339868.R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				// Share choices are remembered in the named history file used by
				// ShareActionProvider.
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that the refresh item is
			// available.
			if (refreshProgressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			// Remove the refresh item.
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			int phoneType = telephonyManager.getPhoneType();
			// PHONE_TYPE_NONE marks a device without a phone radio, and any other type counts as
			// telephony.
			return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		else
		{
			// Assume telephony when the service is unavailable.
			return true;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		AudioService svc = audioService;
		
		if (trackInfoTask != null)
		{
			// The running lookup is cancelled so it does not report to a destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		// Clearing the service reference makes later checks treat the service as absent.
		this.audioService = null;
	
		if (backgroundImageView != null)
		{
			// Both drawables are dropped so the background bitmap is no longer referenced by this
			// view.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id)
	{
		int trackIndex = position + indexOffset;
		// A negative index is not played, but the click still reaches super.
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			// This item only shows a toast saying there is no current track.
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.share:
			{
				Intent shareIntent = createShareIntent();
				
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				handled = true;
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
				handled = true;
				break;
			}
			case R.id.refresh:
			{
				// The list position is saved before the expansion, so refreshList can restore it
				// once the new playlist arrives.
				savePlaybackState();
				// Refresh the playlist.
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				// The shuffle items stay unhandled after setting the mode, so they also reach
				// ActionBarHelper and super.
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				else
				{
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else
				{
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else
				{
					handled = false;
				}
				break;
			}
		}
		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		return (handled || super.onOptionsItemSelected(item));
	}
	
	/**
	 * The text comes from the first available source. The service's now-playing text is used
	 * unless it is empty or the no-track string, with the URI added when the item allows it. Next
	 * comes the local current item, and last a generic listening_to line with the screen title.
	 */
	private Intent createShareIntent()
	{
		Intent shareIntent;
		String trackDescription = "";

		// This branch needs only a current track in the service, whichever playlist it belongs to.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
			{
				trackDescription = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null)
			{
				if (audioItem.isUriShown())
				{
					if (trackDescription.length() > 0)
					{
						trackDescription += " ";
					}
					trackDescription += audioItem.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem audioItem = playlist.getCurrentItem();
			String trackName = buildTrackDescription(audioItem);
			if (trackName != null)
			{
				trackDescription = trackName;
			}
		}
		
		if (trackDescription.length() == 0)
		{
			trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return shareIntent;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		
		// The list position and player state are saved on every pause so refreshList can restore
		// them later.
		savePlaybackState();
		
		// Cleared here and set in onRetainNonConfigurationInstance.
		this.retainingInstance = false;
		
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		// Each of the five optional fields shows its heading, divider line and text when non-empty
		// and hides all three otherwise. The title falls back to the no-title string.
		if (dialogId == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					// Update all the text views.
					
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleTextView.setText(trackInfoTitle);
						}
						else
						{
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}
					
					
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}
					
					
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					
					
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							
							ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null)
							{
								// Scroll to the saved Y position.
								scrollview.post(new ScrollToPositionRunnable4(this, scrollview));
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (dialogId == DIALOG_TRACK_INFO_LOADING)
		{
			// Three lookup routes feed a callback. A live item uses LocalTrackInfoTask on its URI,
			// an asset uses MetadataTask on an asset file descriptor, and any other item uses
			// DownloadInfoTask on its URI.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null)
			{
				if (audioItem.getSourceType().isLive())
				{
					trackInfoItem = audioItem;
					RadioStreamInfoCallback callback = new RadioStreamInfoCallback(this, audioItem);
					LocalTrackInfoTask streamTask = new LocalTrackInfoTask(callback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { audioItem.getUri() });
				}
				else
				{
					trackInfoItem = audioItem;
					RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, audioItem);
					
					// Asset tracks are read through an asset file descriptor.
					if (audioItem.isAsset())
					{
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						try
						{
							String assetName = audioItem.getUri();
							String folderName = (playlist != null ? playlist.getFolder() : null);
							// A non-empty folder is prefixed to the asset name; folder f with URI
							// a.mp3 opens f/a.mp3.
							if (folderName != null && !"".equals(folderName))
							{
								assetName = folderName + "/" + assetName;
							}
							AssetFileDescriptor assetFD = this.getAssets().openFd(assetName);
							metadataTask.execute(new AssetFileDescriptor[] { assetFD });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new RadioTrackInfoFallback(this, audioItem));
							}
						}
					}
					else
					{
						DownloadInfoTask downloadTask = new DownloadInfoTask(callback);
						trackInfoTask = downloadTask;
						downloadTask.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else
			{
				// With no item to look up, an error toast is posted instead of starting a task.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToast5(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed on restart. An expanded status expands again, a
		// saved status reloads with a one-day age, and other statuses do nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57117_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is only held here, and onResume applies it to the list view.
		Parcelable p = savedInstanceState.getParcelable("listState");
		listState = p;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
		
		// Brings the cache entries in line with storage and playback; a running sync is replaced.
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
		loadTask = new StreamCacheSyncTask();
		// The task reaches this activity through its radio field, which must be set before
		// execute.
		loadTask.radio = this;
		loadTask.execute();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration-change restart; onPause clears it again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keys written here match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog shows. Otherwise onCreate reads
		// its default of 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null)
				{
					trackInfoScrollY = v.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);

		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
		
		streamSource = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is bound only once per start. bindRequested stays set until onStop
		// unbinds.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound next to the audio service; its connection requests the cache.
		if (!cacheReady)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, so a start-stop pair registers once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57117$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57117$SetRingtoneReceiver(this);
			registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57117$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Before the service connects this call changes nothing, because updateNowPlaying needs
		// the service.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Save the playlist unless the playlist manager reports it as saved.
		if (playlistExpandable)
		{
			// The playlist is saved on stop unless the manager is already saving it.
			if (!Radio57117_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbinding only after a connection, and resetting both flags, lets the next onStart bind
		// again.
		if (serviceConnected)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheReady)
		{
			unbindService(cacheServiceConnection);
			cacheReady = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached view references are dropped so they are looked up again after restart. A null
		// title view also lets updateNowPlaying set the title again.
		trackTitleView = null;
		seekBar = null;

		// Remove the progress item.
		hideRefreshProgress();

		// The tracker is notified last, after the services and receivers have been released.
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService svc = audioService;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, plus the player state and
	 * current index when a playlist exists. For example, row 5 scrolled 20 px up is saved as
	 * listIndex 5 and listTop -20.
	 */
	private void savePlaybackState()
	{
		// Save the current list position.
		int listIndex = getListView().getFirstVisiblePosition();
		
		// Also the offset of the top.
		int listTop = 0;
		View topView = getListView().getChildAt(0);
		if (topView != null)
		{
			listTop = topView.getTop();
		}
		
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Saves the "local" playlist through the playlist manager.
	 */
	final void savePlaylist()
	{
		// The playlist is placed in the manager's static slot before the intent starts, so the
		// manager finds it when it handles SAVE.
		Intent svcIntent = new Intent("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.action.SAVE", null, this, Radio57117_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57117_playlist.json");
		Radio57117_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svcIntent);
	}
	
	final boolean isServicePlayingThisPlaylist()
	{
		// True means the service holds a matching playlist, not that audio is playing.
		return (audioService != null && playlist != null &&
			playlist.matches(audioService.getPlaylist()));
	}
	
	final PlaylistMode getPlaylistMode()
	{
		// The mode comes from the local playlist, then the service, and defaults to sequential.
		PlaylistMode mode = null;
		// A null mode reported by the playlist or service is returned unchanged, and SEQUENTIAL
		// applies only when both are absent.
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	final void updateNowPlaying()
	{
		// Nothing changes unless the service is on this playlist.
		if (audioService != null && isServicePlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is set only when the title view has not been looked up yet, which
				// playTrack and onStop arrange by clearing it.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (pos != -1)
				{
					setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying())
				{
					// The progress updater is posted one second ahead, only while the service is
					// playing and the time view exists.
					if (timeCurrentView != null)
					{
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else
			{
				setCurrentTime("0:00");
			}
			// The play and pause buttons are set from the service's playing state even when it has
			// no current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	private void showRefreshProgress()
	{
		// Show the progress in the refresh item, or remember to once it exists.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		// The pending flag is cleared as well, so a menu created later does not bring the spinner
		// back.
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	boolean isCachedFile(String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and the file at its
		// cache path exists. The disk is checked on every call.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	void resetSeekBar()
	{
		// The seek bar is looked up lazily, and the time is set to 0:00 even when the layout has
		// no seek bar.
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	void restartPositionTicker()
	{
		// Stops the blinking only once the time view has been found, and makes that view visible.
		if (positionTicker != null && timeCurrentView != null)
		{
			positionTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void pausePositionTicker()
	{
		// Started for the paused state and stopped again by restartPositionTicker.
		if (positionTicker != null)
		{
			positionTicker.start();
		}
	}
	
	/**
	 * Hands a newly loaded playlist to the service, keeping the track that the service is playing.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// The service's current index is carried into the new playlist only when the
				// service playlist differs in content from the local one but matches the new one.
				// The index is reused when it still points at the service's current item.
				// Otherwise that item is searched in the new playlist by item, then by URI. For
				// example, a service index of -1 with the current item at position 4 of the new
				// list gives index 4.
				if (!servicePlaylist.contentEquals(playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						// A service on an unrelated playlist keeps it, and nothing is handed over.
						return;
					}
					int currentPosition = servicePlaylist.getCurrentIndex();
					if (currentPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentPosition), audioService.getCurrentItem()))
					{
						// Find the playing track in the new playlist.
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentPosition = newPlaylist.indexOf(audioItem);
							if (currentPosition == -1)
							{
								currentPosition = newPlaylist.indexOf(audioItem.getUri());
							}
						}
						else
						{
							currentPosition = -1;
						}
					}
					// An index that is not found, or is out of range, leaves the new playlist's
					// own index.
					if (newPlaylist.isValidIndex(currentPosition))
					{
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				// The new playlist takes the service's player state before the service receives
				// it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Repeat mode the service is given when the playlists are synced on connect.
	 */
	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}
	
	/**
	 * Clears the pending track info item once its lookup has reported.
	 */
	static void clearTrackInfo(Radio57117 radio)
	{
		radio.trackInfoItem = null;
	}
	
	/**
	 * A new track info text starts at the top of its scroll view.
	 */
	static void resetTrackInfoScroll(Radio57117 radio)
	{
		radio.trackInfoScrollY = 0;
	}
	
	/**
	 * Drops the finished (or cancelled) track info task.
	 */
	static void resetTrackInfoLoader(Radio57117 radio)
	{
		radio.trackInfoTask = null;
	}
}
