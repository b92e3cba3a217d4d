/*
 * Runs the radio screen: a list of stations from a playlist plus play, pause and stop controls,
 * with playback done by an audio service and file work by a cache service and a playlist manager
 * service, all driven by intents. onCreate builds the views and either builds the playlist from
 * resource arrays or asks the manager to load a saved copy. onStart binds both services and
 * registers three receivers that write back into the package-private fields and methods here;
 * onStop saves, unbinds, unregisters and drops cached views. Playback UI changes apply only while
 * the service holds this screen's playlist.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio57120 extends SherlockListActivity implements View.OnClickListener {

  // User configuration options.
  private static boolean enabled = true;
  // Theme defaults.
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * -1 until onCreate asks ActionBarHelper for the theme; also used to get the screen title for
   * share text.
   */
  int themeId = -1;
  // Miscellaneous.
  private SourceType sourceType = SourceType.STREAM;
  private Toast toast = null;
  /**
   * onStop unbinds the audio service only while this is true, then clears it together with
   * bindRequested.
   */
  boolean bound = false;
  /**
   * Set once bindService has been called for the audio service, so onStart and playTrack do not
   * bind again before onStop resets it.
   */
  private boolean bindRequested = false;

  // Ringtone support.
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;

  // Sharing support.
  private boolean shareEnabled = true;
  private boolean shareHistoryEnabled = false;
  boolean blinkOn = false;

  // Playlist and audio service management.
  String statusText;
  /**
   * Added to every list position to get the playlist index, both for row clicks and for context
   * menu items.
   */
  private int positionOffset;
  Playlist playlist;
  /**
   * True when the track resource arrays exist; the playlist is then loaded or expanded through the
   * manager and saved on stop.
   */
  private boolean playlistExpandable;
  AudioService audioService;
  AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private CacheSyncWorker cacheSyncWorker;
  /**
   * Created with the activity on its thread; track info fallbacks and errors are posted through
   * it.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingInstance;
  /**
   * onStart binds the cache service only while this is false; onStop unbinds and clears it.
   */
  boolean cacheBound;

  /**
   * Kept in fields because unbindService must receive the same connection instances that
   * bindService was given.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection2(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
  /**
   * List scroll state from the bundle, applied once in onResume and then cleared.
   */
  private Parcelable listState;

  // Track info.
  private View trackInfoView;
  AudioItem trackInfoItem;
  /**
   * The running fetch for the track info dialog, cancelled in onDestroy.
   */
  TrackInfoTask trackInfoTask;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the track info description, saved with the instance state and reset by
   * resetTrackInfoScroll.
   */
  int scrollY;
  boolean showingTrackInfo;
  ArtworkLoadTask artworkTask;

  // Playback controls.
  private TextView titleView;
  SeekBar seekBar;
  TextView timeView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  // State save/restore.
  private boolean refreshing;
  private boolean needsRefreshAction;
  private MenuItem refreshItem;
  /**
   * When true, the next refreshList with a playlist and a service may start track 0, then clears
   * the flag.
   */
  boolean pendingSync;

  // Status indicator.
  ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorTask(this));

  /**
   * Posted on timeView one second after updatePlaybackUi finds the service playing.
   */
  Runnable progressUpdater = new ProgressUpdateTask(this);

  /**
   * Build a description of the item.
   * @param item The AudioItem to be described.
   * @return A non-null string describing the item.
   */
  private String describeItem(AudioItem item) {
    // Builds the text passed into the listening_to string. With title Song, artist A and year 1999
    // it is Song (A, 1999); with only album B it is Song (B); the URI follows after a space when
    // the item shows it. With no title the URI alone is used, and a null item, or one with neither
    // title nor URI, gives an empty description.
    String description = ""; //$NON-NLS-1$
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveYear = year != null && year.length() > 0;
        if (haveArtist || haveAlbum || haveYear) {
          description = title + " ("; //$NON-NLS-1$
          if (haveArtist) {
            description += artist;
            if (haveAlbum) {
              description += ", " + album; //$NON-NLS-1$
            }
            if (haveYear) {
              description += ", " + year; //$NON-NLS-1$
            }
          } else if (haveAlbum) {
            description += album;
            if (haveYear) {
              description += ", " + year; //$NON-NLS-1$
            }
          } else if (haveYear) {
            description += year;
          }
          description += ")"; //$NON-NLS-1$
        } else {
          description = title;
        }
        if (item.isUriShown()) {
          if (description.length() > 0) {
            description += " "; //$NON-NLS-1$
          }
          description += item.getUri();
        }
      } else {
        String location = item.getUri();
        if (location != null && location.length() > 0) {
          description = item.getUri();
        } else {
          description = ""; //$NON-NLS-1$
        }
      }
    }
    return getString(R.string.listening_to, description);
  }

  /**
   * Checks run in order and each failure ends with a long toast: external storage must be mounted,
   * a playlist and an item at a valid position must exist, the item must not be live, and a
   * ringtone needs a phone. Otherwise SetRingtoneService is started with the item, the playlist
   * folder and the type. type must be one of the three RingtoneManager types, or ringtoneTypeName
   * throws on the messages that name it.
   */
  private void setAsSound(int position, int type) {
    String extState = Environment.getExternalStorageState();
    if (!android.os.Environment.MEDIA_MOUNTED.equals(extState)) {
      Toast.makeText(this, 
          getString(R.string.unable_to_set_no_external_storage, 
              ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    } else if (playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else {
      AudioItem item = null;
      if (playlist.isValidIndex(position)) {
        item = playlist.getItem(position);
      }
      if (item == null) {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      } else {
        if (item.getSourceType().isLive()) {
          Toast.makeText(this, 
              getString(R.string.unable_to_set_live_stream, 
                  ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
          Intent setRingtone = new Intent(this, SetRingtoneService.class);
          setRingtone.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
          setRingtone.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
          setRingtone.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
          startService(setRingtone);
        }
      }
    }
  }

  /**
   * Asks the playlist manager to read the saved JSON playlist, passing maxAgeMillisecs through
   * unchanged; PlaylistManagerReceiver handles the manager's PLAYLIST_LOADED and
   * PLAYLIST_NOT_LOADED broadcasts.
   */
  private void loadPlaylist(long maxAgeMillisecs) {
    Intent load = new Intent("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.action.LOAD", 
        null, this, Radio57120_PlaylistManager.class);
    load.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57120_playlist.json"); //$NON-NLS-1$
    load.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(load);
  }

  /**
   * Attaches the playlist to the list: the first call creates the PlaylistAdapter and later calls
   * swap the playlist into it. The list then jumps to the row and pixel offset saveListPosition
   * stored, 0 and 0 by default. A null lv does nothing.
   */
  void refreshList(ListView lv) {
    if (lv != null) {
      if (this.getListAdapter() == null) {
        this.setListAdapter(new PlaylistAdapter(this, 
            playlist, R.layout.audio_list_row_radio57120));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
      if (prefs != null) {
        int savedListIndex = prefs.getInt("listIndex", 0); //$NON-NLS-1$
        int savedListTop = prefs.getInt("listTop", 0); //$NON-NLS-1$
        this.getListView().setSelectionFromTop(savedListIndex, savedListTop);
      }
      if (pendingSync && playlist != null && audioService != null) {
        Playlist audioPlaylist = audioService.getPlaylist();
        boolean synced = playlist.matches(audioPlaylist);
        // Track 0 starts whenever the service reports idle; pendingSync is cleared either way so
        // this runs once per request.
        if (audioService.isIdle() || (audioService.isIdle() && !synced)) {
          playTrack(0);
        }
        pendingSync = false;
      }
    }
  }


  /**
   * Applies the mode to the local playlist and to the service's playlist where each exists, then
   * stores its name under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty
   * message shows no toast, which the options menu relies on.
   */
  private void setPlaylistMode(PlaylistMode mode, String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    Playlist audioPlaylist = null;
    if (audioService != null) {
      audioPlaylist = audioService.getPlaylist();
    }
    if (audioPlaylist != null) {
      audioPlaylist.setPlaylistMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setPlaylistMode, except the service gets the mode directly instead of through
   * its playlist. The REPEAT_MODE name stored here is what the repeat button reads to pick the
   * next mode.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Shows the message, reusing a single Toast.
   */
  private void showToast(String message) {
    // One Toast is reused, so quick successive messages replace the text shown instead of queuing
    // a toast each.
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible: pause only when playing is true and the service
   * holds this playlist. Playing true with another screen's playlist in the service still shows
   * play. Buttons are looked up on first use.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean show = playing && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (show) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (show) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns whether the file for the given location is present in the audio cache.
   */
  boolean isCached(String location) {
    // False when the cache service is not bound or the location is null or empty; otherwise checks
    // the file at the path the cache service maps the location to.
    return cacheService != null && location != null && location.length() > 0
        && new File(cacheService.getCachedFilePath(location)).exists();
  }

  /**
   * Marks index as current, hands the playlist to the service and starts its play action with that
   * index. The item is read from the list adapter, so refreshList must have set one, and nothing
   * is sent when the item or the service is null. An unbound service is bound here; a bound one
   * gets the playback UI refreshed at once.
   */
  void playTrack(int index) {
    // Make sure that the correct playlist is set as the current playlist.
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoPlay(false);
      Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
      startService(startIntent);
      titleView = null; // Needs requerying due to view swap.
      if (!bound) {
        bindRequested = true;
        bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updatePlaybackUi();
      }
    }
  }

  void setTimeText(String text) {
    // timeView is found once and reused; unlike titleView and seekBar, onStop does not clear it.
    if (timeView == null) {
      timeView = (TextView) findViewById(R.id.time_current);
    }
    if (timeView != null) {
      timeView.setText(text);
    }
  }

  /**
   * Maps the three RingtoneManager types to their display names and throws
   * IllegalArgumentException for any other value.
   */
  private String ringtoneTypeName(int type) {
    String name = null;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_ALARM:
      name = getString(R.string.alarm_sound);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      name = getString(R.string.notification_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
    }
    return name;
  }

  void setTrackTitle(String title) {
    // Stored before the view is touched, so the title survives recreation and the receivers can
    // compare it with the placeholder even when no view is found.
    statusText = title;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  /**
   * Rebuilds the playlist from resources through the manager. A playlist with the path, current
   * shuffle mode and repeat OFF becomes the manager's current one, and the EXPAND intent carries
   * the ids of the files, titles, descriptions and types arrays plus the file to save to. The
   * spinner shows until PlaylistManagerReceiver handles PLAYLIST_EXPANDED or ERROR_EXPANDING. A
   * null build gives a toast and redraws the existing list.
   */
  final void expandPlaylist() {
    Intent expand = new Intent("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.action.EXPAND", 
        null, getApplicationContext(), Radio57120_PlaylistManager.class);
    Playlist currentPlaylist = new PlaylistBuilder(this).
    setPath("Radio57120/radio_playlist_339868_315366_57120").
    setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
    setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (currentPlaylist != null) {
      Radio57120_PlaylistManager.setCurrentPlaylist(currentPlaylist);
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 
          R.array.Radio57120_track_files);
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 
          R.array.Radio57120_track_titles);
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
          R.array.Radio57120_track_descriptions);
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
          R.array.Radio57120_track_types);
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57120_playlist.json"); //$NON-NLS-1$
      expand.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expand);
      showRefreshing();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }


  /**
   * Returns the local playlist's mode, else the service's mode, else SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode() {
    // mode is null on entry, so the fallback chain always runs.
    PlaylistMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        mode = audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Stores the first visible row and its pixel top, for example row 12 at -40 when that row is
   * scrolled 40 pixels up; refreshList passes them to setSelectionFromTop. With no child views the
   * top is 0. The playlist's player state name and current index are stored alongside.
   */
  private void saveListPosition() {
    // Save position in ListView so it can be restored on return from other screen.
    int listIndex = this.getListView().getFirstVisiblePosition();
    int listTop = 0;
    View firstView = this.getListView().getChildAt(0);
    if (firstView == null) {
      listTop = 0;
    } else {
      listTop = firstView.getTop();
    }			
    SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex); //$NON-NLS-1$
        editor.putInt("listTop", listTop); //$NON-NLS-1$
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
          editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
        }
        editor.commit();
      }	
    }
  }
  /**
   * True only when the service and playlist both exist and the service's playlist matches this one
   * by matches. Most playback UI updates are skipped otherwise.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Any phone type other than none counts; with no TelephonyManager the device is treated as a
   * phone.
   */
  private boolean isPhone() {
    boolean phone = true;
    TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telMgr != null) {
      phone = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return phone;
  }

  /**
   * With no active service the share text describes the playlist's current item. With an active
   * service it uses the now-playing text unless that is the no-track placeholder, then appends the
   * current item's URI when shown. An empty result falls back to listening_to with the screen
   * title.
   */
  private Intent createShareIntent() {
    String currentPlaying = ""; //$NON-NLS-1$
    if (audioService == null || !audioService.isActive()) {
      if (playlist != null && playlist.getCurrentIndex() != -1) {
        currentPlaying = describeItem(playlist.getCurrentItem());
      }
    } else {
      String service = audioService.getNowPlayingText();
      if (service != null && service.length() > 0
          && !service.equals(getString(R.string.no_track))) {
        currentPlaying = getString(R.string.listening_to, service);
      }
      AudioItem metadataItem = audioService.getCurrentItem();
      if (metadataItem != null && metadataItem.isUriShown()) {
        if (currentPlaying.length() > 0) {
          currentPlaying += " "; //$NON-NLS-1$
        }
        currentPlaying += metadataItem.getUri();
      }
    }
    if (currentPlaying.length() == 0) {
      currentPlaying = getString(R.string.listening_to,
          ActionBarHelper.getTitle(Radio57120.this, themeId));
    }
    Intent share = new Intent(android.content.Intent.ACTION_SEND);
    share.setType("text/plain"); //$NON-NLS-1$
    share.putExtra(Intent.EXTRA_TEXT, currentPlaying);
    return share;
  }

  /**
   * The refresh item only exists after onCreateOptionsMenu; before then refreshing records the
   * request, and that method calls back here to show the spinner.
   */
  private void showRefreshing() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshing = false;
    } else {
      // Show the progress once the refresh action exists.
      refreshing = true;
    }
  }

  /**
   * Removes the spinner when the item exists and drops any pending request.
   */
  final void hideRefreshing() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshing = false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Does nothing unless the service holds this playlist. An active service restores the title
   * (only while titleView is not yet cached), the time and the buttons, with a position of -1
   * shown as 0:00, and when playing posts progressUpdater to run one second later. An inactive
   * service shows 0:00.
   */
  final void updatePlaybackUi() {
    if (audioService != null && this.isPlayingThisPlaylist()) {
      if (audioService.isActive()) {
        if (titleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        // Restore actual position.
        int trackPos = audioService.getPosition();
        if (trackPos != -1) {
          setTimeText(TimeFormatter.format(trackPos));
        } else {
          setTimeText("0:00"); //$NON-NLS-1$
        }
        if (audioService.isPlaying()) {
          if (timeView != null) {
            timeView.postDelayed(progressUpdater, 1000);
          }
        }
      } else {
        setTimeText("0:00"); //$NON-NLS-1$
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The SAVE intent carries only the file name, so the playlist is made the manager's current one
   * before the service starts.
   */
  final void savePlaylist() {
    Intent save = new Intent("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.action.SAVE", 
        null, this, Radio57120_PlaylistManager.class);
    save.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57120_playlist.json"); //$NON-NLS-1$
    Radio57120_PlaylistManager.setCurrentPlaylist(playlist);
    startService(save);
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }


  /**
   * Play resends the playlist and starts the service at the playlist's current index, 0 without a
   * playlist, with player type 3 as onStart binds with. Pause and stop go straight to the service.
   * Previous and next go to the service only while it plays this playlist; otherwise they move the
   * local current index and redraw the rows.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int viewId = v.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int index = 0;
          if (playlist != null) {
            index = playlist.getCurrentIndex();
          }
          startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
          startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
          startService(startIntent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (viewId == R.id.prev) {
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.next) {
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        // Toggles between sequential and shuffle; any mode other than SEQUENTIAL counts as on.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // The current repeat mode comes from preferences, not the playlist, and cycles OFF,
        // ONE_TRACK, ALL_TRACKS, then OFF again. A stored name that RepeatMode lacks makes valueOf
        // throw.
        RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
            "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch (repeatMode) {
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
  }

  /**
   * The item id carries the list position and the group id the action; positionOffset turns the
   * position into a playlist index. Every known group reports handled even when its feature flag
   * is off or a check fails, while unknown groups and an id of -1 go to the superclass.
   * onCreateContextMenu here adds groups 1, 2, 3, 4 and 6.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    int targetIndex = item.getItemId();
    if (targetIndex != -1) {
      targetIndex += positionOffset;
      switch (item.getGroupId()) {
      case 1:
        // Ringtone
        if (ringtoneEnabled) {
          setAsSound(targetIndex, RingtoneManager.TYPE_RINGTONE);
        }
        handled = true;
        break;
      case 2:
        // Notification
        if (notificationEnabled) {
          setAsSound(targetIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        handled = true;
        break;
      case 3:
        // Alarm
        if (alarmEnabled) {
          setAsSound(targetIndex, RingtoneManager.TYPE_ALARM);
        }
        handled = true;
        break;
      case 4:
        // Share track.
        if (shareEnabled) {
          Intent share = null;
          if (playlist != null) {
            AudioItem shareItem = playlist.getItem(targetIndex);
            if (shareItem != null) {
              String text = describeItem(shareItem);
              if (text.length() == 0) {
                text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(Radio57120.this, themeId));
              }
              share = new Intent(android.content.Intent.ACTION_SEND);
              share.setType("text/plain"); //$NON-NLS-1$
              share.putExtra(Intent.EXTRA_TEXT, text);

            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (share != null) {
            this.startActivity(share);
          }
        }
        handled = true;
        break;
      case 6:
        // Show track info.
        if (playlist != null) {
          AudioItem infoItem = playlist.getItem(targetIndex);
          if (infoItem != null) {
            infoItem.getSourceType().isLive();
            trackInfoItem = infoItem;
            // Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for trackInfoItem.
            showDialog(3);
          }
        }
        handled = true;
        break;
      case 11:
        // Download
        if (playlist != null) {
          AudioItem downloadItem = playlist.getItem(targetIndex);
          if (downloadItem != null) {
            // Only downloadable, non-live items are fetched. A bound cache service is called
            // directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY true here and false
            // in group 12.
            if (downloadItem.isDownloadable()) {
              if (!downloadItem.getSourceType().isLive()) {
                if (cacheService != null) {
                  cacheService.download(downloadItem.getUri(), false, true);
                } else {
                  Intent download = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", 
                      null, getApplicationContext(), AudioCacheService.class);
                  download.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", downloadItem.getUri());
                  download.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
                  startService(download);
                }
              }
            }
          }
        }
        handled = true;
        break;
      case 12:
        // Download to cache
        if (playlist != null) {
          AudioItem downloadItem = playlist.getItem(targetIndex);
          if (downloadItem != null) {
            if (downloadItem.isDownloadable()) {
              if (!downloadItem.getSourceType().isLive()) {
                if (cacheService != null) {
                  cacheService.download(downloadItem.getUri(), false, false);
                } else {
                  Intent download = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  download.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", downloadItem.getUri());
                  download.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
                  startService(download);
                }
              }
            }
          }
        }
        handled = true;
        break;
      case 13:
        // Cancel download
        if (playlist != null && cacheService != null) {
          AudioItem downloadItem = playlist.getItem(targetIndex);
          if (downloadItem != null) {
            cacheService.cancelDownload(downloadItem.getUri());
          }
        }
        handled = true;
        break;
      case 14:
        // Play
        playTrack(targetIndex);
        handled = true;
        break;
      case 15:
        // Set Current
        playTrack(targetIndex);
        handled = true;
        break;
      case 16:
        // Pause
        if (audioService != null && playlist != null) {
          // Pause applies only when the service holds this playlist and the target row is its
          // current track.
          boolean current = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(targetIndex);

          if (current) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
        }
        handled = true;
        break;
      case 17:
        // Stop
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(targetIndex)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
        }
        handled = true;
        break;
      case 18:
        // Remove
        if (audioService != null && playlist != null) {
          boolean needRefresh = false;
          // The current track is also rewound in the service. The item's cached progress is reset
          // to 0 when the cache service is bound, and rows are redrawn when either branch ran.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(targetIndex)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            audioService.rewind();
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(targetIndex), 0);
            }
            needRefresh = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getItemUri(targetIndex), 0);
            needRefresh = true;
          }
          if (needRefresh) {
            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        handled = true;
        break;
      case 19:
        // Remove from cache
        if (playlist != null) {
          AudioItem downloadItem = playlist.getItem(targetIndex);
          if (downloadItem != null) {
            if (cacheService != null) {
              // A bound cache service deletes directly; otherwise a DELETE intent starts it with
              // the item's URI.
              cacheService.deleteCached(downloadItem.getUri());
            } else {
              Intent clean = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", 
                  null, getApplicationContext(), AudioCacheService.class);
              clean.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", downloadItem.getUri());
              startService(clean);
            }
          }
        }
        handled = true;
        break;
      default:
        return super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Builds the views, restores saved state, then settles the playlist. With the manager idle, the
   * track types and files arrays decide: when present the saved playlist is loaded through the
   * manager, when absent it is built here and shown at once. With the manager already loading or
   * expanding, the activity waits for its broadcast.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // Replace playback controls.
    ViewStub playbackControlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (playbackControlsStub != null) {
      playbackControlsStub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID the inflated layout keeps its own root id instead of taking the stub's.
      playbackControlsStub.setInflatedId(View.NO_ID);
      View playbackControls = playbackControlsStub.inflate();
      if (playbackControls == null) {
        playbackControlsStub.setVisibility(View.GONE);
      } else {
        TextView playbackTextView = (TextView) playbackControls.findViewById(R.id.track_title);
        if (playbackTextView != null) {
          // If ColorParser rejects the value the title keeps its style color.
          try {
            playbackTextView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException iae) {
            // Use style's default.
          }
        }
      }
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    // Register for callback to delete or play selected item.
    ListView list = this.getListView();
    registerForContextMenu(list);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57120_background_image);
    }
    // Adjust overlay appearance.
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      // An ARGB color with alpha 0x7F, so the background image shows through at about half
      // strength.
      frostingView.setBackgroundColor(0x7F333333);
    }
    // Restore state.
    boolean showingRetainedState = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem) savedInstanceState.
          getParcelable("GettingTrackInfo");
      // A saved track info item means a fetch was under way; the load below then passes max age 0
      // instead of one day.
      if (trackInfoItem != null) {
        showingRetainedState = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      // Applied when onCreateOptionsMenu finds the refresh item.
      refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Create playlist.
    pendingSync = false;
    if (!Radio57120_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.hasResources(this, R.array.Radio57120_track_types,
          R.array.Radio57120_track_files);
      if (playlistExpandable) {
        needsRefreshAction = true;
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; 0 is passed while track info is showing
        // or restored.
        loadPlaylist((showingTrackInfo || showingRetainedState) ? 0 : 1000 * 60 * 60 * 24);
      } else {
        playlist = new PlaylistBuilder(this).setPath("Radio57120/radio_playlist_339868_315366_57120").
        setResources(this, R.array.Radio57120_track_files, 
            R.array.Radio57120_track_titles, 
            R.array.Radio57120_track_descriptions,
            R.array.Radio57120_track_types).
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).
            setRepeatMode(RepeatMode.OFF).
            setOwner(getClass().getName()).build();
        refreshList(list);
      }
    } else {
      // A restored bundle already set these flags, so they are computed only on a fresh start.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.hasResources(this, R.array.Radio57120_track_types,
            R.array.Radio57120_track_files);
        needsRefreshAction = playlistExpandable;
      }
      // An expansion already running keeps its spinner on this new instance.
      if (Radio57120_PlaylistManager.isExpanding(this)) {
        showRefreshing();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    ActivityTracker2.onCreate(this);
    // Work out which way around we are.
    WindowManager windowManager = (WindowManager) this.
        getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      // Keeps the display rotation at creation; it stays -1 when no display is returned.
      rotation = display.getRotation();
    }
  }

  /**
   * Items use the raw list position as id, and onContextItemSelected adds positionOffset back.
   * Only rows mapping to a valid playlist index get entries; track info needs a non-null item, and
   * the ringtone entry also needs a phone.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, 
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo adaptor = 
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = adaptor.position + positionOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, adaptor.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled) {
        if (isPhone()) {
          menu.add(1, adaptor.position, 0, R.string.audio_context_menu_ringtone);
        }
      }
      if (notificationEnabled) {
        menu.add(2, adaptor.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, adaptor.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, adaptor.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory, 3 is the cancellable progress shown while track info is
   * fetched, and 2 is the info view, kept in trackInfoView so onPrepareDialog and
   * onSaveInstanceState can reach its fields.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog.Builder alert = null;
    Dialog dialog = null;
    switch (id) {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelTaskCancelHandler(this));
      break;
    case 2:
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      alert = new AlertDialog.Builder(this);
      alert.setTitle(R.string.track_info_dialog_title);
      alert.setView(trackInfoView);
      alert.setPositiveButton(android.R.string.ok, new DismissFlagClickHandler(this));
      alert.setOnCancelListener(new DismissFlagCancelHandler(this));
      dialog = alert.create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }



  /**
   * The share item with history stays only when shareHistoryEnabled; otherwise it is removed. The
   * refresh item stays only when needsRefreshAction, and a refresh requested earlier is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    // Radio-specific
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // Share
    if (shareHistoryEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = 
            (ShareActionProvider) shareItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // Default
    inflater.inflate(R.menu.default_options_menu, menu);
    // Special
    if (needsRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshing) {
        showRefreshing();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any track info fetch and drops the service reference and background drawables;
   * unbinding and receivers are handled in onStop.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    // Prevent leaks.
    AudioService audioService = this.audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    this.audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Positions mapping to a negative index are ignored; others start playback.
    int index = position + positionOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Shuffle items leave handled false, so ActionBarHelper and the superclass still get them.
   * Repeat items count as handled only with a playlist. Go to current track always shows the
   * no-current-track toast.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh:
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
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
      if (playlist != null) {
        AudioService currentService = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    }
    if (!handled) {
      handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // Saves the list position for refreshList, and ends the window opened by
    // onRetainNonConfigurationInstance.
    saveListPosition();
    retainingInstance = false;
  }



  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is filled from the trackInfo strings: artist, album, year, station and description
    // each show heading, divider and text only when non-empty, and hide all three otherwise.
    // Dialog 3 starts the fetch that produces those strings.
    switch (id) {
    case 2:
      // Track info dialog.
      if (showingTrackInfo && trackInfoView != null) {
        TextView text = (TextView) trackInfoView.
            findViewById(R.id.title_text);
        if (text != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            text.setText(trackInfoTitle);
          } else {
            text.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
        View artistDivider = trackInfoView.findViewById(R.id.artist_line);
        text = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeader != null) {
            artistHeader.setVisibility(View.VISIBLE);
          }
          if (artistDivider != null) {
            artistDivider.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoArtist);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeader != null) {
            artistHeader.setVisibility(View.GONE);
          }
          if (artistDivider != null) {
            artistDivider.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View albumHeader = trackInfoView.findViewById(R.id.album_heading);
        View albumDivider = trackInfoView.findViewById(R.id.album_line);
        text = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeader != null) {
            albumHeader.setVisibility(View.VISIBLE);
          }
          if (albumDivider != null) {
            albumDivider.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoAlbum);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeader != null) {
            albumHeader.setVisibility(View.GONE);
          }
          if (albumDivider != null) {
            albumDivider.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View yearHeader = trackInfoView.findViewById(R.id.year_heading);
        View yearDivider = trackInfoView.findViewById(R.id.year_line);
        text = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeader != null) {
            yearHeader.setVisibility(View.VISIBLE);
          }
          if (yearDivider != null) {
            yearDivider.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoYear);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeader != null) {
            yearHeader.setVisibility(View.GONE);
          }
          if (yearDivider != null) {
            yearDivider.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View stationHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
        View stationDivider = trackInfoView.findViewById(R.id.shoutcast_line);
        text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (stationHeader != null) {
            stationHeader.setVisibility(View.VISIBLE);
          }
          if (stationDivider != null) {
            stationDivider.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoShoutcast);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (stationHeader != null) {
            stationHeader.setVisibility(View.GONE);
          }
          if (stationDivider != null) {
            stationDivider.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
        View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
        text = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeader != null) {
            descriptionHeader.setVisibility(View.VISIBLE);
          }
          if (descriptionDivider != null) {
            descriptionDivider.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoDescription);
            text.setVisibility(View.VISIBLE);
            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              // The scroll is posted instead of done now, so it runs after the text just set has
              // been laid out.
              scroller.post(new ScrollToPositionRunnable5(this, scroller));
            }
          }
        } else {
          if (descriptionHeader != null) {
            descriptionHeader.setVisibility(View.GONE);
          }
          if (descriptionDivider != null) {
            descriptionDivider.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
      }
      break;
    case 3:
      // Progress dialog: start fetching the track info.
      AudioItem item = trackInfoItem;
      if (item != null) {
        // Live items use LocalTrackInfoTask on the URI; other items use MetadataTask on the
        // asset's file descriptor when they are assets, or DownloadInfoTask otherwise. Each task
        // is kept in trackInfoTask so it can be cancelled.
        if (item.getSourceType().isLive()) {
          trackInfoItem = item;
          ExtendedMetadataCallback callback = new 
              ExtendedMetadataCallback(this, item);
          LocalTrackInfoTask localTrackInfoTask = new LocalTrackInfoTask(callback);
          trackInfoTask = localTrackInfoTask;
          localTrackInfoTask.execute(item.getUri());
        } else {
          trackInfoItem = item;
          FallbackInfoCallback callback = new 
              FallbackInfoCallback(this, item);
          if (item.isAsset()) {
            MetadataTask metadataTask = new MetadataTask(callback);
            trackInfoTask = metadataTask;
            try {
              String filename = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // With folder music and file a.mp3 the asset path is music/a.mp3; a null or empty
              // folder uses the file name alone.
              String path = filename;
              if (folder != null && !"".equals(folder)) {
                path = folder + "/" + filename;
              }
              metadataTask.execute(getAssets().openFd(path));
            } catch (IOException e) {
              // If the asset cannot be opened the fetch state is cleared and the fallback runs on
              // the handler after this call returns.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new FallbackInfoRunnable(this, item));
              }
            }
          } else {
            DownloadInfoTask downloadInfoTask = new DownloadInfoTask(callback);
            trackInfoTask = downloadInfoTask;
            downloadInfoTask.execute(item.getUri());
          }
        }
      } else {
        // With no item to describe, the error notice is posted instead.
        if (handler != null) {
          handler.post(new TrackInfoErrorNotifier(this));
        }
      }
      break;

    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only for an expandable playlist: an EXPANDED status expands again and a SAVED one reloads
    // with a one-day max age; other statuses leave the playlist as it is.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio57120_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist(); // Force reload of playlist.
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(1000 * 60 * 60 * 24);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Only the list state is read here; the other keys are read in onCreate.
    listState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list state from onRestoreInstanceState is applied once.
    if (listState != null) {
      this.getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
    // Brings the cache states of the rows in line with the cache service and the player.
    if (cacheSyncWorker != null) {
      cacheSyncWorker.cancel(true);
    }
    cacheSyncWorker = new CacheSyncWorker();
    cacheSyncWorker.radio = this;
    cacheSyncWorker.execute();
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // This is called when transferring to landscape/portrait mode.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Save position in ListView so it can be restored on return from other screen.
    listState = this.getListView().onSaveInstanceState();
    state.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      state.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The description scroll offset is saved only while the info dialog shows; otherwise no offset
    // key is written.
    if (showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        scrollY = scroller.getScrollY();
        state.putInt("TrackInfoScrollY", scrollY);
      }
    }
    state.putString("TrackInfoTitle", trackInfoTitle);
    state.putString("TrackInfoAlbum", trackInfoAlbum);
    state.putString("TrackInfoArtist", trackInfoArtist);
    state.putString("TrackInfoYear", trackInfoYear);
    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    state.putString("TrackInfoDescription", trackInfoDescription);
    state.putBoolean("StartProgressWhenActionReady", refreshing);
    state.putBoolean("NeedRefreshAction", needsRefreshAction);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    state.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service with its START action and player type 3 unless bound or a bind is
   * pending, and the cache service unless bound. Each receiver that onStop cleared is created and
   * registered again. updatePlaybackUi runs last and does nothing while audioService is still
   * null.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.applyTheme(this.getSupportActionBar(), themeId);
    sourceType = PodcastPreferences.getDefaultPlayMode(this);
    if (!bound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", 
          null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updatePlaybackUi();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Saves an expandable playlist unless the manager is already saving or expanding.
    if (playlistExpandable && !Radio57120_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheSyncWorker != null) {
      cacheSyncWorker.cancel(true);
      cacheSyncWorker = null;
    }
    if (bound) {
      unbindService(audioConnection);
      bound = false;
      // Cleared with bound so the next onStart binds again.
      bindRequested = false;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }
    // Each receiver is nulled after unregistering so onStart registers a fresh one.
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Dropped so setTrackTitle and the state receiver look these views up again.
    titleView = null;
    seekBar = null;
    hideRefreshing();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }

  // Members the helper classes of this screen call by these names.

  static String formatTime(int ms) {
    // ms is in milliseconds, formatted the same way as the on-screen time.
    return TimeFormatter.format(ms);
  }

  static boolean isItemInUse(Radio57120 radio, String location) {
    // True only when the location's cached file exists, as isCached decides.
    return radio.isCached(location);
  }

  static void clearTrackState(Radio57120 radio) {
    radio.trackInfoItem = null;
  }

  /** The repeat mode the service gets with this screen's playlist. */
  static RepeatMode defaultRepeatMode() {
    return RepeatMode.OFF;
  }

  static void resetTrackInfoScroll(Radio57120 radio) {
    radio.scrollY = 0;
  }

  static void clearTrackInfoTask(Radio57120 radio) {
    radio.trackInfoTask = null;
  }

  static void setElapsedTimeText(Radio57120 radio, String text) {
    radio.setTimeText(text);
  }


}
