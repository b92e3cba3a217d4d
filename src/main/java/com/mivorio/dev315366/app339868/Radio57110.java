/*
 * Runs a list screen for a fixed set of radio tracks. It shows the playlist and drives an
 * AudioService for play, pause, stop, skip, shuffle and repeat, and offers per-row actions for
 * sharing, track info, sound settings, downloads and cache progress. onStart binds the playback
 * and cache services and registers three receivers, which call back into package-private methods
 * such as setTrackTitle, updatePlayPause and updatePlaybackState; onStop undoes all of it. The
 * playlist is either built in onCreate from resource arrays or, when it is expandable, loaded or
 * expanded by Radio57110_PlaylistManager, which returns it through its static current playlist and
 * a broadcast. The list position and the shuffle and repeat choices are kept in preferences.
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

public class Radio57110 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Ids for the managed dialogs. onCreateDialog builds each dialog once. onPrepareDialog
	 * refreshes SHOW_TRACK_INFO_DIALOG and starts the lookup for GETTING_TRACK_INFO_DIALOG each
	 * time one is shown.
	 */
	private static final int STATUS_DIALOG = 0;
	private static final int SHOW_TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Context menu group ids. onContextItemSelected picks its action by group, while the item id
	 * carries the tapped row position, to which it adds listOffset.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAYLIST = 14;
	private static final int MENU_GROUP_PLAYBACK = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

	/**
	 * The playlist manager uses this file name both to load the stored playlist in requestPlaylist
	 * and to write it in savePlaylistFile.
	 */
	private static final String INTENT_FILENAME = "Radio57110_playlist.json";
	/**
	 * Named preferences that hold PLAYLIST_MODE and REPEAT_MODE. The list scroll position goes to
	 * getPreferences instead, which is a separate per-activity file.
	 */
	private static final String PREFERENCES_FILE = "com.mivorio.dev315366.app339868.AudioActivity";
	
	/**
	 * Keys in the saved-instance bundle, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Track details for the info dialog. onPrepareDialog reads them, and they survive recreation
	 * through the instance bundle; the scroll offset is saved only while the dialog is open.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Static, so one helper serves every instance of the screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 marks the theme as unresolved, and onCreate looks it up only in that case. onStart, the
	 * share fallback and the action bar setup then use the result.
	 */
	int themeId = -1;
	private SourceType sourceType = SourceType.STREAM;

	private static boolean initialFlag = true;
	/**
	 * True when the playlist comes through the playlist manager rather than straight from
	 * resources. It decides whether onRestart reloads the playlist and whether onStop saves the
	 * playlist file.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
	 * so that later resumes keep the current scroll.
	 */
	private Parcelable listState;

	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * The refresh action item, which stays null until onCreateOptionsMenu finds it. When it is
	 * missing, showRefreshing sets startProgressWhenActionReady instead, and the menu code starts
	 * the spinner later.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenActionReady;
	private boolean needRefreshAction;

	/**
	 * The playlist the screen shows. The playlist receiver replaces it after a load or an
	 * expansion, and isPlayingPlaylist compares it with the service's playlist to decide whether
	 * playback broadcasts apply.
	 */
	Playlist playlist;
	PendingTask pendingTask;
	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the playback
	 * receiver compares it with the no-track string before blanking the title.
	 */
	String statusText;
	private Toast toast = null;

	/**
	 * Null until the playback connection supplies the service and again after onDestroy, so it is
	 * checked before each use.
	 */
	AudioService audioService;
	AudioItem trackInfoItem; // Item for which track info is being retrieved
	private Radio57110$AudioServiceReceiver audioServiceReceiver;
	private Radio57110$SetRingtoneReceiver setRingtoneReceiver;
	private Radio57110$PlaylistManagerReceiver playlistManagerReceiver;
	TrackInfoTask trackInfoTask;
	private Radio57110CacheTask cacheTask;
	AudioCacheService audioCacheService;
	private ImageView backgroundImage;
	/**
	 * binding is raised before bindService, so a second onStart does not bind again while the
	 * first connection is still pending. onStop clears both flags after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	/**
	 * Holds the value bindService returned. A failed bind is therefore retried on the next
	 * onStart, and only a successful one is undone in onStop.
	 */
	private boolean cacheBound = false;
	private View infoView;

	/**
	 * Feature switches checked both when the context menu is built and when an item is chosen. As
	 * initialised, sharing is the only one turned on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * True while the track info dialog is up. It is saved in onSaveInstanceState and used in
	 * onCreate to bypass the one-day age limit on the stored playlist.
	 */
	boolean showingTrackInfo;
	
	boolean audioCacheEnabled = false;
	/**
	 * Cleared in onCreate. When it is set, the next updateListView with a bound service may start
	 * track 0 once and then clears it again.
	 */
	boolean pendingAutoStart;
	boolean resumeEnabled;
	
	/**
	 * Created along with the activity, so posted runnables run on the thread that built it.
	 * onPrepareDialog uses it to report lookup failures.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation captured at the end of onCreate. It stays -1 if no display was
	 * returned.
	 */
	private int rotation = -1;
	
	/**
	 * Builds the sentence used to share an item. It takes the title, then whichever of artist,
	 * album and year are present, joined by commas inside one pair of parentheses, then the URI
	 * when the item asks for it. With no title, the URI alone is used and the extras are skipped.
	 * For example, title Song, artist A, no album and year 1999 give Song (A, 1999) before
	 * formatting. The result always goes through the listening_to string, even for a null item.
	 */
	private String describeItem(AudioItem audioItem) {
		String title = "";
		if (audioItem != null) {
			title = audioItem.getTitle();
			if (title == null || !(title.length() > 0)) {
				String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title = title + " (";
					if (hasArtist) {
						title = title + artist;
						if (hasAlbum) {
							title = title + ", " + album;
						}
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasAlbum) {
						title = title + album;
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}
					title = title + ")";
				}
				if (audioItem.isUriShown()) {
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + audioItem.getUri();
				}
			}
		}
		title = getString(R.string.listening_to, title);
		return title;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tells ActivityTracker before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and the shuffle and repeat indicators; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service gets this screen's playlist before playing, so the track index
					// sent with the intent refers to it. With no playlist the index defaults to 0.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this playlist, the service moves the track. Otherwise
				// only the local cursor moves and the list is redrawn, with no playback started.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle flips the mode that getPlaylistMode reports, not the mode stored in
				// preferences.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat steps from the value last stored in preferences: OFF goes to ONE_TRACK,
				// then to ALL_TRACKS, then back to OFF. The stored name must be a RepeatMode
				// constant. With nothing stored the cycle starts from OFF, so the first tap gives
				// ONE_TRACK.
				String savedRepeat = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getString(REPEAT_MODE, null);
				RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
				switch (repeatMode) {
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs the action chosen in a row's context menu; the item id is the row position and the
	 * group picks the action. Every known group reports the item as handled, even when its feature
	 * switch or a null service made it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();
		// An invalid position means the item was not one of this screen's row items, so it goes to
		// the default handling.
		if (index != AdapterView.INVALID_POSITION) {
			// Converts the row position to a playlist index, the same conversion that
			// onCreateContextMenu applies.
			index += listOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						// Share builds a plain-text ACTION_SEND from describeItem, falling back to
						// the screen title. It starts the activity only when an item was found.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case MENU_GROUP_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSourceType().isLive();
						// trackInfoItem must be set before showDialog, because onPrepareDialog
						// reads it to start the lookup for that item.
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;

			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only items that are downloadable and not live are downloaded. The bound
					// cache service is called directly when present; otherwise the cache service
					// is started with an intent that carries the same URI and autoplay choice.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339868.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev315366.app339868.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;

			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339868.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev315366.app339868.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;

			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; unlike downloading, it has no intent
				// fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case MENU_GROUP_PLAYLIST:
				playTrack(index);
				break;

			case MENU_GROUP_PLAYBACK:
				playTrack(index);
				break;

			case MENU_GROUP_PAUSE:
				// Pause and stop act only when the chosen row is the current item of the playlist
				// the service is playing, and autoplay is switched off first.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			// For the current track of the playing playlist, resetting progress also rewinds the
			// player. For any other row it only clears the cached progress, which needs the cache
			// service. The list is redrawn only when something changed.
			case MENU_GROUP_PROGRESS:
				if (audioService != null && playlist != null) {
					boolean updateFlag = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						updateFlag = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateFlag = true;
					}
					if (updateFlag) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deleting a cached file goes to the bound cache service when present, and otherwise
			// to the cache service by intent.
			case MENU_GROUP_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339868.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// An unknown group returns the default result directly, skipping the handled flag
				// below.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen. It inflates the control bar, wires the buttons, applies the theme and
	 * background, and restores the saved dialog and title state. It then either builds the
	 * playlist from resources or asks the playlist manager for it, unless the manager is already
	 * busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is replaced with the radio controls, and if inflation yields no view the
			// stub is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated view keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null) {
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure is swallowed, which leaves the layout's own text colour
						// in place.
						int textColor = ColorParser.parse("#bebebe");
						textView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if it is not yet cached, and a missing one is tolerated,
		// so a layout without that control still works.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setup(actionbar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionbar, themeId);
		}
		
		ListView listView;
		listView = getListView();
		// Needed so that onCreateContextMenu is called on long presses in the list.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int imageResId = R.drawable.radio57110_background_image;
			BitmapLoader.loadBitmap(backgroundImage, getResources(), imageResId);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean showingFlag = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A pending lookup counts as showing info. Either one makes the playlist request pass
			// an age of 0 instead of a day.
			showingFlag = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				// Restores the last title text before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		pendingAutoStart = false;

		// How to get the playlist is decided only when the manager is idle. Otherwise the
		// manager's pending result arrives through the playlist receiver.
		if (!Radio57110_PlaylistManager.isLoadingOrExpanding(this)) {
			int playlistFilesId = R.array.Radio57110_track_files;
			playlistExpandable = Playlist.hasResources(this, R.array.Radio57110_track_types, playlistFilesId);
			
			if (!playlistExpandable) {
				int playlistTitlesId = R.array.Radio57110_track_titles;
				int playlistDescriptionsId = R.array.Radio57110_track_descriptions;
				int playlistTypesId = R.array.Radio57110_track_types;
				// Builds the playlist at once from the resource arrays and shows it straight away.
				// Repeat starts OFF whatever was stored.
				playlist = new PlaylistExpander(this)
						.setPath("Radio57110/radio_playlist_339868_315366_57110")
						.setResources(this, playlistFilesId, playlistTitlesId, playlistDescriptionsId, playlistTypesId)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListView(listView);
			} else {
				needRefreshAction = true;
				// Cached playlists are reused for a day unless track info is being shown.
				requestPlaylist(!showingTrackInfo && !showingFlag ? 86400000L : 0L);
			}
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh start,
			// because a recreated screen already restored it from the bundle. The spinner is shown
			// if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResources(this, R.array.Radio57110_track_types, R.array.Radio57110_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio57110_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);
		
		Display display = ((WindowManager)Radio57110.this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the row context menu, but only for valid indexes. Item ids hold the raw row position,
	 * and the selection handler adds listOffset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					String itemString = getString(R.string.audio_context_menu_track_info);
					menu.add(MENU_GROUP_INFO, info.position, 0, itemString);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only on devices that report telephony.
				if (ringtoneEnabled && hasTelephony()) {
					String itemString = getString(R.string.audio_context_menu_ringtone);
					menu.add(MENU_GROUP_RINGTONE, info.position, 0, itemString);
				}
				if (notificationEnabled) {
					String itemString = getString(R.string.audio_context_menu_notification_sound);
					menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, itemString);
				}
				if (alarmEnabled) {
					String itemString = getString(R.string.audio_context_menu_alarm_sound);
					menu.add(MENU_GROUP_ALARM, info.position, 0, itemString);
				}
				if (shareEnabled) {
					String itemString = getString(R.string.audio_context_menu_share);
					menu.add(MENU_GROUP_SHARE, info.position, 0, itemString);
				}
			}
		}
	}

	/**
	 * The activity keeps each created dialog and reuses it, so only the layout and listeners are
	 * set here; the contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case STATUS_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case SHOW_TRACK_INFO_DIALOG:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// infoView is kept so that onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				infoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alertDialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(infoView)
						.setPositiveButton(android.R.string.ok, new Radio57110ResetOnClick(this))
						.setOnCancelListener(new Radio57110ResetOnCancel(this))
						.create();
				dialog = alertDialog;
			}
			break;
		case GETTING_TRACK_INFO_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio57110CancelLoad(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the screen's menu and then the default one. The share provider gets an intent built
	 * now, so it reflects the track at the time the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				shareActionProvider.setShareIntent(intent);
			}
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh action exists only when needRefreshAction was set, which happens for an
		// expandable playlist. A spinner requested before the menu existed is started now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshing();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track lookup, drops the service and lookup references, and releases the
	 * background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Converts the position to a playlist index and ignores negative results.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles menu actions. Shuffle items leave handled false, so they also pass on to
	 * ActionBarHelper and the default handling. Repeat items count as handled only when there is a
	 * playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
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
			// There is no jump to the current track here; the item only shows a message.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position before expanding, so that updateListView can return the
			// refreshed list to it.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		}
		
		// Unhandled items go to ActionBarHelper first, and to the default handler only if that
		// declines.
		if (!handled && (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))) {
			handled = true;
		}
		return handled;
	}

	/**
	 * Saves the list position and player state on every pause. retainingInstance is reset, since
	 * it marks only a configuration change that is under way.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}

	/**
	 * Refreshes a dialog each time it is shown. The info dialog is filled from the trackInfo
	 * fields, and the progress dialog starts the lookup for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == SHOW_TRACK_INFO_DIALOG) {
			if (showingTrackInfo && infoView != null) {
				TextView textView;

				textView = (TextView)infoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title shows the no-title string. Each of the other
					// fields instead hides its heading, divider and text when it is empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View label;
				View line;
				label = infoView.findViewById(R.id.artist_heading);
				line = infoView.findViewById(R.id.artist_line);
				textView = (TextView)infoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				label = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				textView = (TextView)infoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				textView = (TextView)infoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				textView = (TextView)infoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll view acts after the new
							// text has been laid out.
							scrollView.post(new Radio57110ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Picks the lookup by source: live items use LocalTrackInfoTask, non-asset files
				// use DownloadInfoTask on the URI, and assets use MetadataTask on an asset
				// descriptor. The task is kept in trackInfoTask so that onDestroy can cancel it.
				if (audioItem.getSourceType().isLive()) {
					trackInfoItem = audioItem;
					MetadataDialogListenerAlt listener = new MetadataDialogListenerAlt(this, audioItem);
					LocalTrackInfoTask infoTask = new LocalTrackInfoTask(listener);
					trackInfoTask = infoTask;
					String uri = audioItem.getUri();
					infoTask.execute(uri);
				} else {
					trackInfoItem = audioItem;
					Radio57110InfoCallback metadataDialogListener = new Radio57110InfoCallback(this, audioItem);
					if (!audioItem.isAsset()) {
						DownloadInfoTask infoTask = new DownloadInfoTask(metadataDialogListener);
						trackInfoTask = infoTask;
						String uri = audioItem.getUri();
						infoTask.execute(uri);
					} else {
						MetadataTask metadataTask = new MetadataTask(metadataDialogListener);
						trackInfoTask = metadataTask;
						try {
							String uri = audioItem.getUri();
							// Asset names are relative to the playlist folder when one is set; for
							// example, folder radio and file a.mp3 open radio/a.mp3.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								uri = audioFolder + "/" + uri;
							}
							AssetFileDescriptor file = getAssets().openFd(uri);
							metadataTask.execute(file);
						} catch (IOException ex) {
							ex.printStackTrace();
							// If the asset cannot be opened, the lookup is abandoned and the
							// failure is reported through the handler rather than inline.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio57110TrackUpdater(this, audioItem));
							}
						}
					}
				}
			} else if (handler != null) {
				// With no item to look up, an error is posted instead.
				handler.post(new Radio57110ToastError(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to an expandable playlist, an EXPANDED status starts a new expansion and a SAVED
	 * status reloads the file with a one-day age. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57110_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	/**
	 * Applies the saved list scroll once, then restarts the cache task, cancelling any earlier one
	 * so that only one runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
		// Reconciles the cache entries with storage and the player in the background.
		if (cacheTask != null) {
			cacheTask.cancel(true);
		}
		cacheTask = new Radio57110CacheTask();
		cacheTask.radio = this;
		cacheTask.execute();
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, dialog state, track info and flags so that onCreate and
	 * onRestoreInstanceState can rebuild the screen. The scroll offset inside the info dialog is
	 * saved only while the dialog is shown; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (infoView != null) {
				View view = infoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenActionReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Rebinds both services and registers the three receivers each time the screen becomes
	 * visible. The null check on each receiver keeps a repeated call from registering it twice.
	 * updatePlaybackState then brings the controls into line.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		//Register for service state changes.
		IntentFilter filter;
		
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57110$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57110$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57110$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Does nothing until audioService has been set by the connection.
		updatePlaybackState();
	}

	/**
	 * Undoes onStart. It saves the playlist when it is expandable and the manager is not already
	 * saving or expanding, stops the cache task, unbinds, unregisters the receivers, and drops
	 * view references so that they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio57110_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (bound) {
			unbindService(playbackConnection);
			bound = false;
			binding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Clearing trackTitleView makes the next updatePlaybackState set the title from the
		// service again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshing();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays. The expander's
	 * playlist, built without resources, is published through the manager's static current
	 * playlist before the service starts, and the resource ids travel as extras. A
	 * PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides the spinner started here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57110_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setPath("Radio57110/radio_playlist_339868_315366_57110")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (playlist != null) {
			Radio57110_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57110_track_files);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57110_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57110_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57110_track_types);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", INTENT_FILENAME);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the screen's playlist, then from the service, then falls back to
	 * SEQUENTIAL. The stored preference is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Also clears the deferred flag, so a later menu creation does not start the spinner.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Makes index current and asks the service to play it. The same index is used on the playlist
	 * and as the adapter position, so the adapter must list the playlist in order. Without a
	 * service, only the local cursor moves.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing trackTitleView makes updatePlaybackState read the title again.
			trackTitleView = null;
			// If the service is not bound yet, it is bound with the play intent; otherwise the
			// controls are updated at once.
			if (!bound) {
				binding = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackState();
			}
		}
	}

	/**
	 * Asks the manager to load the stored playlist file, passing maxTrackAge in milliseconds as
	 * the maximum age. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * receiver expands instead on the latter.
	 */
	private void requestPlaylist(long maxTrackAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.action.LOAD", null,
				this, Radio57110_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", INTENT_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxTrackAge);
		startService(intent);
	}
	
	/**
	 * The current playlist is published to the manager before the save starts, since the intent
	 * carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.action.SAVE", null,
				this, Radio57110_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", INTENT_FILENAME);
		Radio57110_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Brings the title, time and buttons into line with the service, but only while it holds this
	 * screen's playlist. A position of -1 shows 0:00. While playing, progressUpdater is scheduled
	 * one second later on the time view.
	 */
	final void updatePlaybackState() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the view has not been looked up yet; playTrack and
				// onStop clear it to force this.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int duration = audioService.getPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.format(duration));
				} else {
					setTimeText("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				if (isPlaying) {
					if (timeCurrent != null) {
						timeCurrent.postDelayed(progressUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}

	/**
	 * When both buttons exist, exactly one of play and pause is shown. Playing counts only when
	 * the service holds this playlist, so another playlist leaves play visible.
	 */
	final void updatePlayPause(boolean playing) {
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attaches the playlist to the list, creating the adapter on first use and pointing it at the
	 * playlist afterwards. It then restores the scroll saved by savePosition and handles a pending
	 * auto-start.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57110);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// With nothing saved, the defaults of 0 put the first row at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingAutoStart && playlist != null && audioService != null) {
				boolean sameFlag = playlist.matches(audioService.getPlaylist());
				// Auto-starts track 0 when the service is idle, or busy with another playlist.
				if (audioService.isIdle() || (audioService.isActive() && !sameFlag)) {
					playTrack(0);
				}
				pendingAutoStart = false;
			}
		}
	}
	
	/**
	 * Saves the first visible row and its pixel offset from the top, plus the playlist's player
	 * state name and current index, and commits them synchronously.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : (view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					String name = playlist.getPlayerState().name();
					edit.putString("playerState", name);
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * Starts the spinner on the refresh item if the menu exists. Otherwise it records the request,
	 * which onCreateOptionsMenu honours once the item appears.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Looks the view up lazily and ignores a layout without it.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Sets the seek bar to 0 and the time to 0:00, looking the seek bar up again if onStop cleared
	 * it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Stops the blinking and forces the time visible, so a blink cut off partway cannot leave it
	 * hidden.
	 */
	void stopTimeBlink() {
		if (progressTicker != null && timeCurrent != null) {
			progressTicker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	// Carries the service's current track and state over to the given playlist.
	void syncServicePlaylist(Playlist playlist) {
		// Nothing happens without a service or a playlist. When the service's playlist differs in
		// content from the screen's, its current track is carried over only if it matches the
		// given playlist; otherwise the method returns and leaves the service untouched.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.contentEquals(this.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// If the service's index is unset or no longer points at its current item,
					// that item is looked up in the given playlist, first as an item and then by
					// URI. A miss leaves -1, and no index is set.
					if (currentIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							currentIndex = playlist.indexOf(audioItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOf(audioItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied even when the contents were equal.
				playlist.setPlayerState(audioService.getState());
			}
			// Reached whenever the guard passed and no mismatch returned early, including when the
			// service had no playlist.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the mode to both the screen's and the service's playlists, stores its name in
	 * preferences, and shows the description if there is one. Menu items pass null, so no toast
	 * appears for them.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String description) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		AudioService service = audioService;
		Playlist servicePlaylist = null;
		if (service != null) {
			servicePlaylist = service.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEdit = prefs.edit();
			if (prefEdit != null) {
				prefEdit.putString(PLAYLIST_MODE, playlistMode.name());
				prefEdit.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/**
	 * Applies repeat to the service and to the playlist, then stores it. The repeat indicator
	 * reads this stored value, so this write is what moves its cycle on.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEdit = prefs.edit();
			if (prefEdit != null) {
				prefEdit.putString(REPEAT_MODE, repeatMode.name());
				prefEdit.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved and
	 * restored.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * One toast is reused, so quick repeated taps replace its text rather than queue up more
	 * messages.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * True when the bound service holds a playlist matching this screen's, whether or not audio is
	 * running.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matches(audioService.getPlaylist())) {
					playingPlaylist = true;
				}
	    	}
		}
		return playingPlaylist;
	}

	/**
	 * A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE counts as
	 * absent.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Gives the display name for the three sound types and throws for any other value.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * Checks, in order, external storage, the playlist, a valid index, a live source and, for
	 * ringtones, telephony, and shows a message at the first failure. Otherwise the ringtone
	 * service gets the item, the folder and the type, and its result broadcast goes to the
	 * ringtone receiver.
	 */
	private void setAsSound(int index, int ringtoneType) {
		if ((Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getSourceType().isLive()) {
						String text = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						String text = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String text = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds share text from the service's current track when there is one, skipping the no-track
	 * placeholder and appending the URI when the item shows it. Otherwise it describes the
	 * playlist's current item, and with nothing found it uses the screen title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0) {
				if (!trackName.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, trackName);
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + audioItem.getUri();
			}
		} else if (playlist != null) {
			int currentIndex = playlist.getCurrentIndex();
			// AdapterView.INVALID_POSITION, -1, means the playlist has no current item.
			if (currentIndex != AdapterView.INVALID_POSITION) {
				AudioItem audioItem = playlist.getCurrentItem();
				shareText = describeItem(audioItem);
			}
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Created with the activity and holding a reference to it, so onStart and playTrack bind with
	 * these objects and onStop unbinds the same ones.
	 */
	private ServiceConnection playbackConnection = new PlaybackConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheConnectionAlt(this);

	/**
	 * progressTicker drives the paused-time blink through startTimeBlink and stopTimeBlink.
	 * progressUpdater is what updatePlaybackState schedules one second ahead while playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableAlt(this));
	Runnable progressUpdater = new ProgressUpdaterAlt(this);

	// The names the connections, the progress updater and the track-info helpers call.

	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	static boolean isItemInUse(Radio57110 radio, String uri) {
		// Reports whether the URI's file exists in the cache, by way of isCached.
		return radio.isCached(uri);
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static void setTimeText(Radio57110 radio, String text) {
		radio.setTimeText(text);
	}

	static void clearTrackInfo(Radio57110 radio) {
		// Clearing trackInfoItem stops onSaveInstanceState from saving a pending lookup.
		radio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio57110 radio) {
		radio.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Radio57110 radio) {
		radio.trackInfoTask = null;
	}
}
