/*
 * Runs a radio-style track list whose play, pause and stop controls drive a separately running
 * AudioService through start intents, while AudioCacheService handles downloads and saved
 * positions. When track resources exist, onCreate asks the playlist manager service to load the
 * saved playlist and leaves installing it to broadcasts; otherwise it builds the playlist directly
 * from resources. onStart binds both services and registers three receivers that write player and
 * playlist events back into package-visible fields here, and onStop undoes each of these steps.
 * Shuffle and repeat choices persist in a named preferences file, and list scroll position
 * persists in the activity's own preferences.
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

public class Radio57123 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_PROGRESS = 3;

	/**
	 * Context-menu group id. onContextItemSelected switches on the group id, while the item id
	 * carries the row's adapter position.
	 */
	private static final int CONTEXT_TRACK_INFO = 6;

	/**
	 * Group ids for the remaining context actions. They must stay distinct from one another and
	 * from CONTEXT_TRACK_INFO, because they share one switch.
	 */
	private static final int CONTEXT_ITEM_RINGTONE = 1;
	private static final int CONTEXT_ITEM_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_ITEM_ALARM_SOUND = 3;
	private static final int CONTEXT_ITEM_SHARE = 4;
	private static final int CONTEXT_ITEM_PLAY = 14;
	private static final int CONTEXT_ITEM_PLAY_NEXT = 15;
	private static final int CONTEXT_ITEM_REWIND = 16;
	private static final int CONTEXT_ITEM_FAST_FORWARD = 17;
	private static final int CONTEXT_ITEM_RESET_POSITION = 18;
	private static final int CONTEXT_ITEM_DELETE = 19;
	private static final int CONTEXT_ITEM_DOWNLOAD = 11;
	private static final int CONTEXT_ITEM_DOWNLOAD_PLAY = 12;
	private static final int CONTEXT_ITEM_CANCEL_DOWNLOAD = 13;

	/**
	 * Name of the file that the manager service loads from and saves to.
	 */
	private static final String PLAYLIST_FILE = "Radio57123_playlist.json";
	/**
	 * Preferences file for PLAYLIST_MODE and REPEAT_MODE. The list scroll position goes to
	 * getPreferences instead.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app339868.AudioActivity";

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String ListState = "listState";
	private static final String GettingTrackInfo = "GettingTrackInfo";
	private static final String ShowingTrackInfo = "ShowingTrackInfo";
	private static final String TrackInfoTitle = "TrackInfoTitle";
	private static final String TrackInfoAlbum = "TrackInfoAlbum";
	private static final String TrackInfoArtist = "TrackInfoArtist";
	private static final String TrackInfoYear = "TrackInfoYear";
	private static final String TrackInfoShoutcast = "TrackInfoShoutcast";
	private static final String TrackInfoDescription = "TrackInfoDescription";
	private static final String TrackInfoScrollY = "TrackInfoScrollY";
	private static final String StartProgressWhenActionReady = "StartProgressWhenActionReady";
	private static final String NeedRefreshAction = "NeedRefreshAction";
	private static final String PlaylistIsExpandable = "PlaylistIsExpandable";
	private static final String StatusText = "StatusText";

	private static boolean debugMode = true;
	private static ThemeHelper themer = new ThemeHelper();

	private Radio57123$PlaylistManagerReceiver playlistReceiver;
	private CacheRefreshTask22 playlistLoader;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info fields that onPrepareDialog shows. An empty or null field hides its section, and
	 * all of them are saved across recreation.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Item whose track info is being fetched. It is saved in the bundle so a recreated activity
	 * can resume the fetch through the progress dialog.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, cancelled in onDestroy.
	 */
	TrackInfoTask itemTask;
	/**
	 * True when track resource arrays exist. It gates manager loads in onRestart and playlist
	 * saves in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList starts track 0 if the player is idle and then clears the
	 * flag.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show the spinner later.
	 */
	private boolean progressVisible;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean refreshActionNeeded;
	boolean showingRadioTrackInfo;
	/**
	 * Added to adapter positions to get playlist indices. It is private and assigned nowhere in
	 * this class, so it stays 0 and positions map one to one.
	 */
	private int listOffset;
	Playlist playlist;
	PendingOperation pendingOperation;
	SeekBar progressBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Mirrors the text last passed to setTrackTitle. The receivers compare it with no_track, and
	 * it is saved in the bundle.
	 */
	String statusText;
	AudioService audioService;
	private Radio57123$AudioServiceReceiver audioReceiver;
	/**
	 * True while the cache service is bound. onStop uses it to decide whether to unbind.
	 */
	boolean playerReady;
	AudioCacheService audioCacheService;
	private Radio57123$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in through ActionBarHelper.
	 */
	int themeId = -1;
	private SourceType streamType = SourceType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is true while the audio service is bound. bindPending stops onStart and
	 * playTrack from issuing a second bind while one is still outstanding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	// Ringtone
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * Share is offered per row in the context menu. Because shareOptionEnabled is false,
	 * onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareContextEnabled = true;
	private boolean shareOptionEnabled = false;

	boolean pendingRefresh = false;

	/**
	 * Posts reset runnables to the main thread when a metadata fetch cannot start.
	 */
	private final Handler uiHandler = new Handler();

	private int displayRotation = -1;

	/**
	 * The same connection objects must be passed to unbindService in onStop as were given to
	 * bindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * trackProgress is started by pauseTimeDisplay and stopped by resumeTimeDisplay.
	 * updateNowPlaying posts positionUpdater one second ahead while a track plays.
	 */
	ProgressTicker trackProgress = new ProgressTicker(new BlinkRunnable6(this));
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Builds share text such as "Song (Artist, Album, 1999)"; parts that are missing are dropped,
	 * so artist "A" and year "1999" give "Song (A, 1999)". If isUriShown is true, a space and
	 * the uri follow. An empty title uses the bare uri with no metadata. A null item gives an
	 * empty description. The result is always wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String describe;
		if (item != null) {
			describe = item.getTitle();
			if (describe != null && describe.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Commas appear only between the parts that are present, so an album alone gives
				// "Song (Album)".
				if (hasArtist || hasAlbum || hasYear) {
					describe += " (";
					if (hasArtist) {
						describe += artist;
						if (hasAlbum)
							describe += ", " + album;
						if (hasYear)
							describe += ", " + year;
					} else if (hasAlbum) {
						describe += album;
						if (hasYear)
							describe += ", " + year;
					} else if (hasYear) {
						describe += year;
					}
					describe += ")";
				}
				if (item.isUriShown()) {
					// The title is non-empty on this path, so the space is always added before the
					// uri.
					if (describe.length() > 0)
						describe += " ";
					describe += item.getUri();
				}
			} else {
				// With no title the uri stands alone whether or not isUriShown is set, and a
				// missing uri leaves an empty description.
				String nameTitle = item.getUri();
				if (nameTitle != null && nameTitle.length() > 0)
					describe = item.getUri();
				else
					describe = "";
			}
		} else {
			describe = "";
		}
		return getString(R.string.listening_to, describe);
	}

	/**
	 * Runs each check in turn (storage mounted, playlist loaded, row valid, item found, not a live
	 * stream, phone present for the ringtone type), and each failure shows a long toast. On
	 * success it starts SetRingtoneService with the item, the playlist folder and the type, and
	 * the result arrives as a broadcast.
	 */
	private void setRingtone(int rowNumber, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(rowNumber))
					item = playlist.getItem(rowNumber);
				if (item != null) {
					if (item.getSourceType().isLive()) {
						// getTypeLabel throws for any type other than the three RingtoneManager
						// types that the callers in this class pass.
						String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!(hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE))) {
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load PLAYLIST_FILE, passing timeout as the max-age extra. The
	 * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long timeout) {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.LOAD", null, this,
				Radio57123_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", timeout);
		startService(intent);
	}

	/**
	 * The first call creates the adapter over the current playlist; later calls swap the playlist
	 * into the existing adapter. It then restores the scroll position that savePosition stored,
	 * with 0 and 0 when none was saved.
	 */
	void refreshList(ListView list) {
		if (list == null)
			return;
		if (getListAdapter() == null) {
			PlaylistAdapter adapter;
			adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57123);

			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter;
			adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			// This restores through getListView rather than the list parameter, which onCreate and
			// the receiver pass as that same list.
			getListView().setSelectionFromTop(index, top);
		}

		if (needsListRefresh && playlist != null && audioService != null) {
			boolean sameCurrentPlaylist = playlist.matches(audioService.getPlaylist());
			// The list auto-plays from track 0 when the service is stopped, or when it is paused
			// on a different playlist. If the service is paused on this list, the paused track is
			// kept.
			if (audioService.isStopped() || (audioService.isPaused() && !sameCurrentPlaylist))
				playTrack(0);
			needsListRefresh = false;
		}
	}

	/**
	 * Applies the mode to both the activity's list and the service's list so the two agree,
	 * persists the mode name, and shows the message if it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist currentList = null;
		if (audioService != null)
			currentList = audioService.getPlaylist();
		if (currentList != null)
			currentList.setPlaylistMode(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The service gets the repeat mode through its own setter rather than through its playlist.
	 * The mode name is persisted so that onClick can cycle from it.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses a single Toast, so each message replaces the text of the previous one instead of
	 * stacking.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Playing is treated as false when the service plays
	 * another playlist, so play shows then.
	 */
	void updatePlayButtons(boolean playing) {
		playing = (playing && isPlayingPlaylist());
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if a cached copy of the given uri exists on disk.
	boolean isCached(String uri) {
		// The result is false while the cache service is unbound, because the cache path comes
		// from that service.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Makes index current in the activity's list, hands the list to the service with auto-play
	 * off, and starts the play action for that index. If the service is not yet bound, it binds
	 * and lets the connection refresh the display; otherwise it refreshes at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires that refreshList has already installed the adapter.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
			startService(audioIntent);
			// Clearing the cached view makes updateNowPlaying set the title again, because it sets
			// the title only while trackTitleView is null.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	// Hands the replacement playlist to the service, keeping the current track when the service plays the same list.
	void loadPlaylistIntoService(Playlist replacement) {
		if (audioService != null && replacement != null) {
			Playlist currentList = audioService.getPlaylist();
			if (currentList != null) {
				// If the service's list has the same contents as the activity's, the index
				// recovery is skipped. In the shown callers the replacement is the activity's
				// playlist itself.
				if (!currentList.contentEquals(playlist)) {
					// A service list that does not match the replacement is left in place
					// untouched.
					if (!currentList.matches(replacement))
						return;
					int index = currentList.getCurrentIndex();
					// The service list's index is kept when its item is the one actually playing.
					// Otherwise the playing item is looked up in the replacement, first as an item
					// and then by uri. For example, if a playing item with uri u sits at index 2
					// of the replacement, index becomes 2.
					if (index == -1 || !AudioItem.isSame(currentList.getItem(index), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							index = replacement.indexOf(nowPlaying);
							if (index == -1)
								index = replacement.indexOf(nowPlaying.getUri());
						} else {
							index = -1;
						}
					}
					// An index of -1, or any other invalid index, leaves the replacement's current
					// index as it was.
					if (replacement.isValidIndex(index))
						replacement.setCurrentIndex(index);
				}
				// Copies the player state so the replacement's rows can show whether the track is
				// playing or paused.
				replacement.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(replacement);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks the view up lazily and skips the text if the layout has no time_current view.
	 */
	void setTimeCurrent(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	private String getTypeLabel(int ringtoneType) {
		String label = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			// Callers in this class pass only the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the text is still saved and
		// compared by the receivers.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds an empty playlist shell at the asset path and makes it the manager's current
	 * playlist. It then asks the manager to fill it from the four resource arrays and to save it
	 * afterwards, showing the spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
	 * hides it. If the build returns null, it toasts and redisplays the current list instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57123_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).
				setPath("Radio57123/radio_playlist_339868_315366_57123").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaybackMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(getClass().getName()).
				build();
		if (newPlaylist != null) {
			Radio57123_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57123_track_files);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57123_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio57123_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio57123_track_types);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			String message = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(Radio57123.this, message, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * mode is null at the check, so the result comes from the activity's playlist if there is one,
	 * else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null)
				return playlist.getPlaylistMode();
			if (audioService != null)
				return audioService.getPlaylistMode();
			return PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset so refreshList can restore the scroll.
	 * For example, row 7 with its top at -35 is stored as listIndex 7 and listTop -35, which
	 * setSelectionFromTop(7, -35) brings back. It also stores the player state and the current
	 * track.
	 */
	private void savePosition() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View view = list.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// true if audio service is playing track from this playlist.
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the elapsed-time view has been found; otherwise it stops the ticker and
	 * makes the time visible.
	 */
	void resumeTimeDisplay() {
		if (trackProgress != null && timeCurrentView != null) {
			trackProgress.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE returns
		// false.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is empty or no_track, and appends the uri
	 * if the item shows it. Without a current service track it describes the playlist's current
	 * item, and it falls back to "listening to" the app title.
	 */
	private Intent createShareIntent() {
		String describe = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String songTitle = audioService.getNowPlayingText();
			if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
				describe = getString(R.string.listening_to, songTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (describe.length() > 0)
					describe += " ";
				describe += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			describe = describeItem(playlist.getCurrentItem());
		}
		if (describe.length() == 0)
			describe = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, describe);
		return sendIntent;
	}

	/**
	 * If the refresh item exists, its action view becomes the spinner and the pending flag is
	 * cleared. Otherwise the flag is set so that onCreateOptionsMenu shows the spinner once the
	 * menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else
			progressVisible = true;
	}

	void resetProgress() {
		if (progressBar == null)
			progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null)
			progressBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * The pending flag is cleared as well, so a later onCreateOptionsMenu will not bring the
	 * spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Acts only while the service plays this activity's playlist. The title is set only if
	 * trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows 0:00, and
	 * while playing positionUpdater is posted one second ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int duration = audioService.getPosition();
				if (duration != -1) {
					setTimeCurrent(TimeFormatter.format(duration));
				} else
					setTimeCurrent("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000 /* delayMillis */);
			} else {
				setTimeCurrent("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}

	/**
	 * The manager saves whatever is its current playlist, so setCurrentPlaylist must come before
	 * startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.SAVE", null, this,
				Radio57123_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio57123_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void pauseTimeDisplay() {
		if (trackProgress != null)
			trackProgress.start();
	}

	/*
	 * The helper classes call these members through the static methods below.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static boolean isCached(Radio57123 radio, String uri) {
		return radio.isCached(uri);
	}

	static void clearTrackInfoItem(Radio57123 radio) {
		radio.pendingItem = null;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static void resetTrackInfoScroll(Radio57123 radio) {
		radio.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Radio57123 radio) {
		radio.itemTask = null;
	}

	static void showElapsedTime(Radio57123 radio, String text) {
		radio.setTimeCurrent(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the activity's list to the service and starts it at the list's current index, or
	 * 0 without a list. Prev and next go through the service when it plays this list; otherwise
	 * they only move the list's selection and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		int id = v.getId();
		Intent intent;
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int offset = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", offset);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(audioIntent);
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent audioIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(audioIntent);
			} else {
				if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaybackMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		} else if (id == R.id.indicator_repeat_box) {
			// The current repeat mode is read from preferences rather than from the playlist,
			// defaulting to OFF. Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The group id picks the action, and the item id is the adapter position that
	 * onCreateContextMenu stored, shifted by listOffset. Every known group returns true even when
	 * its guard does nothing, while id -1 and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean callSuper = false;

		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;

			Intent intent;
			AudioItem audioItem;
			switch (item.getGroupId()) {
			case CONTEXT_ITEM_RINGTONE:
				if (ringtoneEnabled)
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_ITEM_NOTIFICATION_SOUND:
				if (notificationEnabled)
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_ITEM_ALARM_SOUND:
				if (alarmEnabled)
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXT_ITEM_SHARE:
				if (shareContextEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audItem = playlist.getItem(position);
						if (audItem != null) {
							String describe = describeItem(audItem);
							if (describe.length() == 0)
								describe = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, describe);
						} else {
							String message = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSourceType().isLive();
						pendingItem = audioItem;
						// onPrepareDialog reads pendingItem to start the fetch, so pendingItem
						// must be set before showDialog.
						showDialog(DIALOG_TRACK_PROGRESS);
					}
				}
				break;
			case CONTEXT_ITEM_PLAY:
			case CONTEXT_ITEM_PLAY_NEXT:
				playTrack(position);
				break;
			case CONTEXT_ITEM_REWIND:
				// Acts only when the row is the current track of the list the service is playing,
				// and then sends the pause action.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_ITEM_FAST_FORWARD:
				// Acts only when the row is the current track of the list the service is playing,
				// and then sends the stop action.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// For the playing row this rewinds the service; for any row it zeroes the cached
			// progress when the cache service is bound. The list is redrawn only if something
			// changed.
			case CONTEXT_ITEM_RESET_POSITION:
				if (audioService != null && playlist != null) {
					boolean needsReset = false;
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						needsReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						needsReset = true;
					}
					if (needsReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Live and non-downloadable items are skipped. A bound cache service is called
			// directly; otherwise a start intent carrying the uri reaches the service without a
			// binding.
			case CONTEXT_ITEM_DOWNLOAD:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else {
							intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_ITEM_DOWNLOAD_PLAY:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else {
							intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_ITEM_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service and has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_ITEM_DELETE:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				callSuper = true;
				break;
			}
		} else {
			callSuper = true;
		}
		if (callSuper) {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the radio controls into the stub, applies theme and background, and restores saved
	 * dialog and spinner state. It then either asks the manager to load the playlist or builds it
	 * directly from resources. The manager's answers arrive only after onStart registers the
	 * receivers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View inflatedControls = musicControls.inflate();
			if (inflatedControls == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If parsing fails, the title keeps its default text color.
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException iae) {
						// Keep the default text color.
					}
				}
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themer.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			BitmapLoader.loadBitmap(backgroundImage, this.getResources(), R.drawable.radio57123_background_image);

		// Tint backgroundImage.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);

		boolean playingBeforePause = false;
		if (savedInstanceState != null) {
			showingRadioTrackInfo = savedInstanceState.getBoolean(ShowingTrackInfo);
			pendingItem = savedInstanceState.getParcelable(GettingTrackInfo);
			// playingBeforePause is true when a track-info fetch was pending or the info dialog
			// was showing.
			playingBeforePause = pendingItem != null ? true : showingRadioTrackInfo;
			infoTitle = savedInstanceState.getString(TrackInfoTitle);
			infoAlbum = savedInstanceState.getString(TrackInfoAlbum);
			infoArtist = savedInstanceState.getString(TrackInfoArtist);
			infoYear = savedInstanceState.getString(TrackInfoYear);
			infoShoutcast = savedInstanceState.getString(TrackInfoShoutcast);
			infoDescription = savedInstanceState.getString(TrackInfoDescription);
			trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY, 0);
			statusText = savedInstanceState.getString(StatusText);
			if (statusText != null)
				setTrackTitle(statusText);
			progressVisible = savedInstanceState.getBoolean(StartProgressWhenActionReady);
			refreshActionNeeded = savedInstanceState.getBoolean(NeedRefreshAction);
			playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandable);
		}

		needsListRefresh = false;
		// When the manager is not already loading: if resource arrays exist, it loads the saved
		// file with a one-day max age, or 0 while track info was being restored. Otherwise it
		// builds the playlist from the arrays and lists it at once.
		if (!Radio57123_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.hasResources(this, R.array.Radio57123_track_types,
					R.array.Radio57123_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				long timeout = (86400000); // 1 day.
				if (showingRadioTrackInfo || playingBeforePause)
					timeout = 0;
				loadPlaylist(timeout);
			} else {
				playlist = new PlaylistExpander(this).setPath("Radio57123/radio_playlist_339868_315366_57123").
					setResources(this, R.array.Radio57123_track_files, R.array.Radio57123_track_titles,
					R.array.Radio57123_track_descriptions, R.array.Radio57123_track_types).
					setLoadMode(PlaylistLoadMode.AUTOMATIC).
					setPlaylistMode(getPlaybackMode()).
					setRepeatMode(RepeatMode.OFF).
					setOwner(getClass().getName()).
					build();
				refreshList(list);
			}
		} else {
			// A load is already running. A fresh start recomputes the flags that a saved bundle
			// would otherwise supply, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResources(this, R.array.Radio57123_track_types,
						R.array.Radio57123_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if (Radio57123_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Entries are added only for a valid row. Each stores info.position as its item id, which
	 * onContextItemSelected shifts by listOffset.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem item = playlist.getItem(listPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry additionally needs telephony, matching the check in setRingtone.
			if (ringtoneEnabled && hasTelephony())
				menu.add(CONTEXT_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(CONTEXT_ITEM_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(CONTEXT_ITEM_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareContextEnabled)
				menu.add(CONTEXT_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ERROR:
			return DialogFactory.create(this);

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).
				setOnCancelListener(new ResetFlagCancelListener(this)).
				create();
		// The fetch itself starts in onPrepareDialog. Cancelling the dialog goes to
		// CancelTaskListener22.
		case DIALOG_TRACK_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener22(this));
			return progressDialog;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track playing at that
	 * moment. The refresh item is kept only when refreshActionNeeded, and a spinner requested
	 * earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareOptionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService stopper = audioService;
		// Cancels a running metadata task so it does not report to a destroyed activity.
		if (itemTask != null) {
			itemTask.cancel(true);
			itemTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clears the background's drawables before dropping the view reference.
		if (backgroundImage != null) {
			// Quickly clear the image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset; // Offset only used when Adapter is paging.
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle cases apply the mode but leave handled false, so the item is still offered to
	 * ActionBarHelper and super. The repeat cases act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, Radio57123.this, audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			String message = getString(R.string.no_current_track);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Stores the scroll position that refreshList restores.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the five info sections from the saved fields, hiding the heading, rule and text of
		// any empty section.
		if (id == DIALOG_TRACK_INFO) {
			if (showingRadioTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (infoTitle != null && infoTitle.length() > 0)
						text.setText(infoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView section = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (section != null) {
						section.setText(infoArtist);
						section.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (section != null)
						section.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				section = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (section != null) {
						section.setText(infoAlbum);
						section.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (section != null)
						section.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				section = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (section != null) {
						section.setText(infoYear);
						section.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (section != null)
						section.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				section = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (section != null) {
						section.setText(infoShoutcast);
						section.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (section != null)
						section.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				section = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (section != null) {
						section.setText(infoDescription);
						section.setVisibility(View.VISIBLE);

						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the dialog has laid out its content.
							scroller.post(new ScrollToEndRunnable2(this, scroller));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (section != null)
						section.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_PROGRESS) {
			// Chooses a fetcher: a live item goes to LocalTrackInfoTask by uri, an asset to
			// MetadataTask over its file descriptor, and any other item to DownloadInfoTask by
			// uri. With no pending item, an error runnable is posted instead.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSourceType().isLive()) {
					pendingItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					LocalTrackInfoTask local = new LocalTrackInfoTask(callback);
					itemTask = local;
					local.execute(new String[] { item.getUri() });
				} else {
					pendingItem = item;
					StreamInfoCallback3 callback = new StreamInfoCallback3(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						itemTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String filePath = fileName;
							// The asset path is folder and uri joined by a slash, so folder music
							// and uri a.mp3 give music/a.mp3; without a folder the uri is used as
							// is.
							if (folder != null && !"".equals(folder))
								filePath = folder + "/" + fileName;
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and the
							// display reset is posted to the main thread.
							e.printStackTrace();
							itemTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								Runnable resetDisplay = new ResetDisplayRunnable(this, item);
								uiHandler.post(resetDisplay);
							}
						}
					} else {
						DownloadInfoTask task = new DownloadInfoTask(callback);
						itemTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					Runnable resetDisplay = new TrackErrorRunnable(this);
					uiHandler.post(resetDisplay);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the manager's stored status. EXPANDED triggers a fresh expand and SAVED a load
		// with a one-day max age; other statuses do nothing. valueOf throws if the status name has
		// no PlaylistStatus constant.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = PlaylistStatus.valueOf(Radio57123_PlaylistManager.readStatus(this).name());
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long MILLISECS_PER_DAY = (86400000);
				loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(ListState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the list state that onRestoreInstanceState kept, once, then drops it.
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
		// Reconciles the cache entries with the playlist and the player.
		if (playlistLoader != null)
			playlistLoader.cancel(true);
		playlistLoader = new CacheRefreshTask22();
		playlistLoader.activity = this;
		playlistLoader.execute();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(ListState, listState);
		if (pendingItem != null)
			outState.putParcelable(GettingTrackInfo, pendingItem);
		outState.putBoolean(ShowingTrackInfo, showingRadioTrackInfo);
		if (showingRadioTrackInfo && trackInfoView != null) {
			// The dialog's live scroll offset is captured only while it is showing; otherwise no
			// scroll value is written.
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TrackInfoScrollY, trackInfoScrollY);
			}
		}
		outState.putString(TrackInfoTitle, infoTitle);
		outState.putString(TrackInfoAlbum, infoAlbum);
		outState.putString(TrackInfoArtist, infoArtist);
		outState.putString(TrackInfoYear, infoYear);
		outState.putString(TrackInfoShoutcast, infoShoutcast);
		outState.putString(TrackInfoDescription, infoDescription);
		outState.putBoolean(StartProgressWhenActionReady, progressVisible);
		outState.putBoolean(NeedRefreshAction, refreshActionNeeded);
		outState.putBoolean(PlaylistIsExpandable, playlistExpandable);
		outState.putString(StatusText, statusText);
	}

	/**
	 * Binds the audio service with the START action unless it is already bound or a bind is
	 * pending, and binds the cache service unless it is ready. It registers each receiver only
	 * when its field is null, which onStop resets. updateNowPlaying does nothing until the audio
	 * connection supplies the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent audioIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// playerReady is set by the cache connection once connected.
		if (!playerReady)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register broadcast receiver.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio57123$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		// Register SetRingtoneReceiver.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57123$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		// Register PlaylistManagerReceiver.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio57123$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless a save is already running.
		if (playlistExpandable && !Radio57123_PlaylistManager.isSaving(this))
			savePlaylist();
		if (playlistLoader != null) {
			playlistLoader.cancel(true);
			playlistLoader = null;
		}

		// Unbinds only what is recorded as bound. Clearing bindPending lets the next onStart bind
		// again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (playerReady) {
			unbindService(cacheConnection);
			playerReady = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so they are looked up again, and updateNowPlaying sets the
		// title again.
		trackTitleView = null;
		progressBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService stopper = audioService;
	}

}
