/*
 * Drives a list screen that shows a radio playlist and controls a separately running audio service
 * through intents and a bound connection. onCreate builds the controls and either asks the
 * playlist manager service to load a saved playlist or builds one straight from resources;
 * PlaylistManagerReceiver then installs the loaded or expanded playlist. onStart binds the audio
 * and cache services and registers the three receivers, and onStop saves, unbinds and unregisters
 * them, so the two must stay balanced. Playback commands go out as startService intents, and the
 * service's broadcasts come back through AudioServiceReceiver, which calls the package-visible
 * update methods here. The activity's playlist counts as the one playing only while its content
 * equals the service's playlist, and several controls check that first.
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
import android.text.format.DateUtils;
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

public class Radio57128 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean sEnabled = true;
    /**
     * Shared across instances; onCreate asks it for the "list" style when setting up the action
     * bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * 0xFFFFFFFF equals -1 as an int, so the -1 check in onCreate replaces it with the theme id
     * from ActionBarHelper before the bar is themed. The resulting value also feeds
     * ActionBarHelper.getTitle for share text and the theme call in onStart.
     */
    int actionBarColor = 0xFFFFFFFF;
    /**
     * Cached lookup of the title view. playTrackAt and onStop set it to null, which makes
     * updateNowPlaying fetch the title from the service again and setTrackTitle look the view up
     * again.
     */
    private TextView trackTitleView;
    /**
     * Also read and written by AudioServiceReceiver. onStop sets it to null, so the receiver
     * checks it and resetSeekBar looks it up again before use.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText. resumeSeekUpdates and the one-second position update only
     * act once it is set.
     */
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved in the
     * instance state, and the receiver compares it with the no_track string to decide whether to
     * blank the title.
     */
    String statusText;
    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private SourceType streamType = SourceType.STREAM;
    /**
     * One toast reused by showStatusToast, so a quick series of mode changes replaces the shown
     * text instead of queuing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Bound audio service; null before the connection completes and set to null again in
     * onDestroy, so callers check it first.
     */
    AudioService audioService;
    /**
     * Bound cache service. When it is null, the download and delete menu actions fall back to
     * starting AudioCacheService with intents.
     */
    AudioCacheService audioCacheService;
    /**
     * The playlist shown in the list; the playlist receiver replaces it with the manager's current
     * playlist after a load or expansion.
     */
    Playlist playlist;
    /**
     * True while the cache connection is bound. onStart binds only when it is false, and onStop
     * unbinds only when it is true.
     */
    boolean playerActive;
    /**
     * serviceConnected and bindPending together keep onStart from binding twice. A bind starts
     * only when neither is set, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindPending = false;
    /**
     * These flags gate both the context menu entries and their handlers. With these initial values
     * only the share entry is offered, and shareInMenu keeps the share action out of the options
     * menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    boolean dialogShown = false;
    /**
     * Receivers are created and registered in onStart only while null, and are unregistered and
     * nulled in onStop, so each registration is paired with one unregistration.
     */
    private Radio57128$AudioServiceReceiver audioServiceReceiver;
    private Radio57128$SetRingtoneReceiver ringtoneReceiver;
    private Radio57128$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private ArtworkLoadTask infoTask;
    /**
     * Content view of the track info dialog. It is created in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is saved in onSaveInstanceState and reapplied
     * through ScrollRestoreRunnable57128 when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * Track info fields shown by dialog 2. Each is saved and restored through the instance state,
     * and a null or empty value hides its section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The context menu sets it before showDialog(3), and
     * onPrepareDialog reads it to pick the lookup task.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running info lookup task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    ListLoader listLoader;
    boolean showingTrackInfo;
    /**
     * List view state taken from the saved bundle and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices in the click and context menu
     * handlers.
     */
    private int listOffset;
    /**
     * True when the track type and file resource arrays exist. That enables the load, expand, save
     * and restart paths through the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * checks it and starts the spinner then.
     */
    private boolean progressPending;
    /**
     * Whether the refresh action stays in the options menu; it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * When set, the next refreshListView may start track 0 and then clears it; onCreate resets it
     * to false.
     */
    boolean pendingSync;
    private final Handler uiHandler = new Handler();
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * The same connection objects are used for every bind and its unbind, and unbindService needs
     * the connection that was bound.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
    /**
     * pauseSeekUpdates starts this ticker and resumeSeekUpdates stops it.
     */
    ProgressTicker seekUpdater = new ProgressTicker(new BlinkRunnable7(this));
    /**
     * Posted on the time view one second later whenever updateNowPlaying finds the service
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable5(this);

    /**
     * Builds the display text for an item: the title, then the non-empty ones of artist, album and
     * year in brackets joined by commas, then the URI when the item shows it. With no title the
     * URI alone is used, and with no URI or no item an empty string. For title "Blue", no artist,
     * album "Live" and year "1980", the inner text is "Blue (Live, 1980)".
     */
    private String getItemDisplayText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is appended only in the titled case, since an untitled item already
                // shows the URI by itself.
                if (item.isUriShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // The built text, even an empty one, is always wrapped in the listening_to format.
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to use a playlist item as ringtone, notification or alarm sound. The
     * checks run in this order: external storage mounted, a playlist present, a valid index with
     * an item, a non-live source, and a phone radio when the type is ringtone. Each failed check
     * ends in a long toast instead. type must be one of the three RingtoneManager types, as
     * getRingtoneTypeName throws for any other.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSourceType().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the ringtone type are all passed to
                        // the service as extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio57128_PlaylistManager to load the saved playlist file, passing maxAgeMillis along.
     * onCreate passes 0 while track info is being restored and one day otherwise; onRestart passes
     * one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.LOAD", null,
                this, Radio57128_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57128_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the activity's playlist in the list, creating the adapter on first use and otherwise
     * handing the adapter the current playlist. It then scrolls to the position stored by
     * saveListPosition. A null list view skips everything, including the pending sync.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, this.playlist, R.layout.audio_list_row_radio57128));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Both values default to 0, so with nothing stored the list starts at the top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // With a pending sync, track 0 starts when the service is stopped, or when it is
            // paused on a playlist of other content. && binds tighter than ||, so a stopped
            // service starts track 0 whatever its playlist. The flag is cleared even when nothing
            // starts.
            if (this.pendingSync && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.contentEquals(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
                this.pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist. It then stores
     * the mode's name under PLAYLIST_MODE in the shared AudioActivity preferences and shows
     * message only when it is non-empty. The options menu passes null, so it shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * Same pattern for repeat mode: service, playlist, then the REPEAT_MODE preference. The repeat
     * toggle in onClick reads that preference back to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * A null or empty message shows nothing.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * The pause button is shown only when playing is true and this activity's playlist is the one
     * the service plays; otherwise the play button is shown. When both views exist, exactly one is
     * visible afterwards. Example: if the service plays another playlist, playing true still shows
     * the play button.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with the cache service bound, a non-empty path and an existing file at the cache
     * path the service reports for it.
     */
    boolean isCached(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getCachePath(path)).exists();
    }

    /**
     * Starts playback at index. It marks the index current locally, then, when the adapter has an
     * item there and the service is bound, hands the service this playlist, turns its auto-play
     * off and sends its play action with TRACK_INDEX. It expects the list adapter to be set, since
     * the item is read through it.
     */
    void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the cached view makes the next updateNowPlaying set the title from the
            // service again.
            this.trackTitleView = null;
            // Without a connection the play intent doubles as the bind intent, and bindPending
            // stops onStart from binding again; once connected, the display is refreshed right
            // away.
            if (!this.serviceConnected) {
                this.bindPending = true;
                bindService(playIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Carries the service's current track and player state over into a newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Needs a bound service and a new playlist. When the service playlist matches the
        // activity's own, only the player state is copied. Otherwise the service playlist must
        // have the same content as newPlaylist, or nothing is handed over. The service's current
        // index is kept if its item is the service's current item; if not, that item is looked up
        // in newPlaylist, first as an item and then by its URI as a title. Example: the service is
        // on index 3, but its current item sits at index 5 of newPlaylist, so newPlaylist gets
        // index 5.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.contentEquals(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfTitle(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside newPlaylist, leaves newPlaylist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Also reached when the service had no playlist; newPlaylist then goes over with no
            // copied state or index.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the time view up on first use; onStop does not clear it, unlike the title view and the
     * seek bar.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for the saved state even
     * when the view does not exist yet.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the packaged resources through the playlist manager. A
     * PlaylistExpander playlist is first published as the manager's current playlist. The EXPAND
     * request then carries the resource array ids and the file name with saving after expansion
     * turned on, and the refresh spinner starts. PlaylistManagerReceiver hides the spinner on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING error. When the expander returns null, a toast is
     * shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57128_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath("Radio57128/radio_playlist_339868_315366_57128")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio57128_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57128_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57128_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57128_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57128_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                    "Radio57128_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the bound service, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and that row's top offset in pixels, which refreshListView
     * feeds to setSelectionFromTop. It also stores the playlist's player state and current index.
     * With no rows on screen the offset is 0.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares content rather than identity, so a reloaded copy of the same list still counts as
     * the service's playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.contentEquals(this.audioService.getPlaylist());
    }

    /**
     * Stops the blinking and shows the time; needs the time view already looked up.
     */
    void resumeSeekUpdates() {
        if (this.seekUpdater != null && this.timeCurrentView != null) {
            this.seekUpdater.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports telephony unless the phone type is PHONE_TYPE_NONE; with no TelephonyManager it also
     * reports true.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds plain-text share content in three tiers. First comes the service's now-playing text,
     * unless it is the no_track placeholder, plus the current item's URI when that item shows it.
     * Without a current track in the service, the display text of the playlist's current item is
     * used. When neither gives any text, the listening_to text is built with the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = getItemDisplayText(this.playlist.getCurrentItem());
        }
        // Example: the service has a current track, but its text is the placeholder and the item
        // hides its URI, so the text stays empty and the action bar title is shared.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.actionBarColor))
                : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * The spinner needs the refresh menu item. Before the options menu exists, the request is
     * remembered in progressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Looks the seek bar up again after onStop cleared it, then resets the bar and the time text
     * to zero.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clearing progressPending as well keeps a later menu creation from starting the spinner
     * again.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Refreshes the title, elapsed time and play/pause buttons, but only while the service plays
     * this playlist. The title is set only when the title view is not cached, which is the state
     * after playTrackAt or onStop. A position of -1 shows 0:00, and while playing the position
     * updater is scheduled one second ahead.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes this playlist as the manager's current playlist before the SAVE request goes out,
     * using the same file name as loadPlaylist and expandPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.SAVE", null,
                this, Radio57128_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57128_playlist.json");
        Radio57128_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Starts the ticker that resumeSeekUpdates stops; the receivers call this when playback is
     * paused.
     */
    void pauseSeekUpdates() {
        if (this.seekUpdater != null) {
            this.seekUpdater.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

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
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        // Play first hands the service this playlist, then asks it to play the current index, or 0
        // without a playlist. It sends the same PLAYER_TYPE value that onStart binds with.
        if (viewId == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refreshPlaylist();
                Intent autoPlayIntent = new Intent(
                        this.audioService.getPlayAction(), null, this,
                        this.audioService.getClass());
                autoPlayIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
                        this.playlist != null ? this.playlist
                                .getCurrentIndex() : 0);
                autoPlayIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                startService(autoPlayIntent);
            }
        } else if (viewId == R.id.pause) {
            if (this.audioService != null) {
                Intent autoPlayIntent = new Intent(
                        this.audioService.getPauseAction(), null, this,
                        this.audioService.getClass());
                startService(autoPlayIntent);
            }
        } else if (viewId == R.id.stop) {
            if (this.audioService != null) {
                Intent autoPlayIntent = new Intent(
                        this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                startService(autoPlayIntent);
            }
        } else if (viewId == R.id.prev) {
            // Previous and next go through the service only while it plays this playlist.
            // Otherwise only the local cursor moves and the list is redrawn, so nothing starts
            // playing.
            if (isPlayingPlaylist()) {
                Intent autoPlayIntent = new Intent(
                        this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass());
                startService(autoPlayIntent);
            } else {
                if (this.playlist != null) {
                    this.playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent autoPlayIntent = new Intent(
                        this.audioService.getSkipAction(), null, this,
                        this.audioService.getClass());
                startService(autoPlayIntent);
            } else {
                if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            // Toggles between two modes: SEQUENTIAL becomes SHUFFLE and any other mode becomes
            // SEQUENTIAL, each with its toast.
            PlaylistMode newPlaylistMode = getPlaylistMode();
            String modeMessage;
            if (newPlaylistMode == PlaylistMode.SEQUENTIAL) {
                newPlaylistMode = PlaylistMode.SHUFFLE;
                modeMessage = "Shuffle is on.";
            } else {
                newPlaylistMode = PlaylistMode.SEQUENTIAL;
                modeMessage = "Shuffle is off.";
            }
            setPlaylistMode(newPlaylistMode, modeMessage);
        } else if (viewId == R.id.indicator_repeat_box) {
            // The next repeat mode comes from the stored REPEAT_MODE preference rather than the
            // playlist, cycling OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With nothing stored it
            // starts from OFF. A stored name that is not a RepeatMode constant makes valueOf
            // throw.
            RepeatMode newRepeatMode = RepeatMode.valueOf(getSharedPreferences(
                    "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (newRepeatMode) {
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
     * Dispatches context menu choices by group id. The item id is the list position that
     * onCreateContextMenu put there, and listOffset is added to get the playlist index. An id of
     * -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;
        int mi = item.getItemId();
        if (mi != -1) {
            mi += this.listOffset;

            Intent intent;

            switch (item.getGroupId()) {
            // Groups 1 to 3 act only when their feature flag is on, matching the flags that decide
            // whether onCreateContextMenu adds them.
            case 1: {
                if (this.ringtoneEnabled) {
                    setRingtoneFromItem(mi, RingtoneManager.TYPE_RINGTONE);
                }
            }
                break;
            case 2: {
                if (this.notificationEnabled) {
                    setRingtoneFromItem(mi, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
                break;
            case 3: {
                if (this.alarmEnabled) {
                    setRingtoneFromItem(mi, RingtoneManager.TYPE_ALARM);
                }
            }
                break;
            // Share builds a plain-text send intent from the item's display text and falls back to
            // the action bar title when that text is empty. No intent is started after a missing
            // playlist or item.
            case 4: {
                if (this.shareEnabled) {
                    intent = null;
                    AudioItem shareItem = null;
                    if (this.playlist != null) {
                        shareItem = this.playlist.getItem(mi);
                        if (shareItem != null) {
                            String text = getItemDisplayText(shareItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, this.actionBarColor));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    text);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
                break;
            // Groups 11 and 12 both download a downloadable, non-live item and differ only in the
            // auto-play flag. The bound cache service is called directly; otherwise the request
            // goes to AudioCacheService as a DOWNLOAD intent.
            case 11: {
                if (this.playlist != null) {
                    AudioItem downloadItem = this.playlist.getItem(mi);
                    if ((downloadItem != null)
                            && (downloadItem.isDownloadable() && (!downloadItem
                                    .getSourceType().isLive()))) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(
                                    downloadItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                    downloadItem.getUri());
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                            true);

                            startService(downloadIntent);
                        }
                    }
                }
            }
                break;
            case 12: {
                if (this.playlist != null) {
                    AudioItem downloadItem = this.playlist.getItem(mi);
                    if ((downloadItem != null)
                            && (downloadItem.isDownloadable() && (!downloadItem
                                    .getSourceType().isLive()))) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(
                                    downloadItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                    downloadItem.getUri());
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                            false);

                            startService(downloadIntent);
                        }
                    }
                }
            }
                break;
            // Cancelling needs the bound cache service; without it the choice does nothing.
            case 13: {
                if ((this.playlist != null) && (this.audioCacheService != null)) {
                    AudioItem downloadItem = this.playlist.getItem(mi);
                    if (downloadItem != null) {
                        this.audioCacheService.cancelDownload(downloadItem
                                .getUri());
                    }
                }

            }
                break;
            // Groups 14 and 15 both start the chosen track.
            case 14: {
                playTrackAt(mi);
            }
                break;
            case 15: {
                playTrackAt(mi);
            }
                break;
            // Pause applies only when the chosen row is the current track of the playlist the
            // service plays; any other row does nothing. Group 17 does the same with stop.
            case 16: {
                boolean isSamePlaying = false;
                if ((this.audioService != null) && (this.playlist != null)) {
                    if (this.playlist.contentEquals(this.audioService
                            .getPlaylist())) {
                        isSamePlaying = this.playlist.isCurrentIndex(mi);
                    }
                }

                if (isSamePlaying) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    intent = new Intent(this.audioService.getPauseAction(),
                            null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
                break;
            case 17: {
                boolean isSamePlaying = false;
                if ((this.audioService != null) && (this.playlist != null)) {
                    if (this.playlist.contentEquals(this.audioService
                            .getPlaylist())) {
                        isSamePlaying = this.playlist.isCurrentIndex(mi);
                    }
                }

                if (isSamePlaying) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    intent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
                break;
            // Rewind for the service's current track rewinds playback and resets the cached
            // progress to 0. For any other row it only resets the cached progress, which needs the
            // cache service. The list is redrawn whenever progress changed.
            case 18: {
                if ((this.audioService != null) && (this.playlist != null)) {
                    boolean directlyAffected = false;
                    if (this.playlist.contentEquals(this.audioService
                            .getPlaylist())) {
                        directlyAffected = this.playlist.isCurrentIndex(mi);
                    }

                    boolean changedProgress = false;
                    if (directlyAffected) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.audioService.rewind();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(mi), 0);
                        }
                        changedProgress = true;
                    } else {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(mi), 0);
                            changedProgress = true;
                        }
                    }

                    if (changedProgress) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
                break;
            // Deletes the item's cached copy, through the bound service or through a DELETE intent
            // to AudioCacheService.
            case 19:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(mi);
                    if (cacheItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCached(cacheItem
                                    .getUri());
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                    cacheItem.getUri());

                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Track info remembers the item and shows dialog 3, whose preparation starts the
            // lookup for that item.
            case 6:
                if (this.playlist != null) {
                    AudioItem streamItem = playlist.getItem(mi);
                    if (streamItem != null) {
                        streamItem.getSourceType().isLive();
                        this.gettingTrackInfo = streamItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                processed = super.onContextItemSelected(item);
                break;
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, controls, action bar and background, and restores track info and
        // status from the saved state. It then gets a playlist: it asks the manager to load one,
        // builds one directly from resources, or leaves a load already in progress to finish.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            // Fills the stub with the radio controls layout before inflating it.
            controlStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            controlStub.setInflatedId(View.NO_ID);
            View controlView = controlStub.inflate();
            // If inflation yields nothing the stub is hidden. Otherwise the title gets its text
            // colour, and a parse failure leaves the default colour.
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) controlView
                        .findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Buttons found here stay cached in their fields, so updatePlayPauseButtons reuses them.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.actionBarColor == -1) {
            this.actionBarColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false,
                    sThemeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.actionBarColor);
        }

        boolean restoringTrackInfo = false;

        final ListView lv = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(lv);

        // The background drawable is loaded through BitmapLoader; onDestroy clears it again.
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BitmapLoader.loadBitmap(this.backgroundImage, getResources(),
                    R.drawable.radio57128_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting
                    .setBackgroundColor(0x7F333333);
        }
        // showingTrackInfo comes from the bundle, and a saved item that was being looked up also
        // counts as restoring track info, which changes the load age below.
        if (savedInstanceState != null) {
            this.showingTrackInfo = restoringTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            this.gettingTrackInfo = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (this.gettingTrackInfo != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);

            // The saved title is shown again right away through setTrackTitle.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            // Spinner and menu flags come back from the bundle, so a recreated activity keeps the
            // same refresh state.
            this.progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        this.pendingSync = false;

        // When no load is running and the resource arrays are present, the refresh action is
        // enabled and the saved playlist is loaded, with age 0 while track info is being restored
        // and one day otherwise. Without the arrays, the playlist is built and shown at once.
        if (!Radio57128_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.hasResources(this,
                    R.array.Radio57128_track_types,
                    R.array.Radio57128_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist( (this.showingTrackInfo)
                        || (restoringTrackInfo) ? 0
                        : DateUtils.DAY_IN_MILLIS );
            } else {
                // Here the manager is not involved: PlaylistExpander gets the resource arrays
                // directly, with repeat OFF and the current playlist mode.
                this.playlist = new PlaylistExpander(this)
                        .setPath(
                                "Radio57128/radio_playlist_339868_315366_57128")
                        .setResources(this, R.array.Radio57128_track_files,
                                R.array.Radio57128_track_titles,
                                R.array.Radio57128_track_descriptions,
                                R.array.Radio57128_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                refreshListView(lv);
            }
        } else {
            // A load is already running, so only the flags are worked out, and only on a fresh
            // start, since a bundle already restored them. The spinner is shown if the manager is
            // expanding.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.hasResources(this,
                        R.array.Radio57128_track_types,
                        R.array.Radio57128_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio57128_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for a playlist row. Each entry uses the row's list position
        // as its item id, which onContextItemSelected turns back into a playlist index by adding
        // listOffset. Rows outside the playlist get no entries.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realPosition = info.position + this.listOffset;
        if (this.playlist != null) {
            if (playlist.isValidIndex(realPosition)) {
                AudioItem selectedItem = this.playlist.getItem(realPosition);
                // A row with an item gets its title as header and a track info entry; a null item
                // gets the generic header.
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());

                    menu.add(6,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (this.ringtoneEnabled) {
                    // The ringtone entry also needs a phone radio, matching the check in
                    // setRingtoneFromItem.
                    if (hasTelephony()) {
                        menu.add(1,
                                info.position,
                                0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (this.notificationEnabled) {
                    menu.add(2,
                            info.position,
                            0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmEnabled) {
                    menu.add(3,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareEnabled) {
                    menu.add(4,
                            info.position,
                            0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory, 2 is the track info dialog and 3 is the progress
        // dialog shown during a lookup; other ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            this.trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);
            AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(
                            android.R.string.ok,
                            new StreamResetOnClickListener(this))
                    .setOnCancelListener(new StreamResetOnCancelListener(this));
            dialog = trackInfoBuilder.create();
            break;
        case 3:
            ProgressDialog progress = new ProgressDialog(
                    Radio57128.this);
            dialog = progress;
            String message = Radio57128.this
                    .getString(R.string.getting_track_info);
            progress.setMessage(message);
            progress.setIndeterminate(true);
            // Cancelling the progress dialog runs StreamCancelTaskOnCancelListener with this
            // activity.
            progress.setOnCancelListener(new StreamCancelTaskOnCancelListener(this));

            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the radio menu and then the default menu into the same Menu, so items from both
        // appear. Share and refresh are removed unless their flags keep them.
        MenuInflater menuInflater = getSupportMenuInflater();
        int roResID = R.menu.radio_list_options_menu;
        menuInflater.inflate(roResID, menu);

        if (this.shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem
                        .getActionProvider();
                sap.setShareHistoryFileName( "share_history.xml" );
                sap.setShareIntent( createShareIntent() );
            }
        } else {
            menu.removeItem(R.id.share);
        }

        roResID = R.menu.default_options_menu;
        menuInflater.inflate(roResID, menu);

        if (this.needRefreshAction) {
            // Keeping a reference lets showRefreshProgress and hideRefreshProgress swap its action
            // view; a spinner requested before this point starts now.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showRefreshProgress();
            }
        } else {
            // Without the reference, showRefreshProgress only remembers the request.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancels the track info task and drops the references to the service and the background
        // image.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;
        this.audioService = null;

        // Both the image and the background drawable are cleared before the view is dropped.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);

            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView view, View row, int vid, long id) {
        // Maps the row to a playlist index with listOffset and plays it. Negative indices are
        // skipped, and the superclass is called either way.
        int realPos = this.listOffset + vid;
        if (realPos >= 0) {
            playTrackAt(realPos);
        }
        super.onListItemClick(view, row, vid, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Items that set was_used stop here. The rest, including the shuffle items and the repeat
        // items without a playlist, also go to ActionBarHelper and then to the superclass.
        boolean was_used = false;

        switch (aItem.getItemId()) {
        case R.id.stop:
            if (this.audioService != null) {
                Intent stopIntent = new Intent(
                        this.audioService.getStopAction(),
                        null, this,
                        this.audioService.getClass());
                startService(stopIntent);
            }
            was_used = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so refreshListView can scroll the rebuilt list
            // back to it.
            saveListPosition();
            expandPlaylist();
            was_used = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            was_used = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode( PlaylistMode.SHUFFLE, null );
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
            break;
        case R.id.repeat_mode_off:
            if ( this.playlist != null ) {
                setRepeatMode( RepeatMode.OFF, null );
                was_used = true;
            }
            break;
        case R.id.repeat_mode_single:
            if ( this.playlist != null ) {
                setRepeatMode( RepeatMode.ONE_TRACK, null );
                was_used = true;
            }
            break;
        case R.id.repeat_mode_all:
            if ( this.playlist != null ) {
                setRepeatMode( RepeatMode.ALL_TRACKS, null );
                was_used = true;
            }
            break;
        case R.id.goto_current_track:
            // This item always ends with the no_current_track toast.
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            was_used = true;
            break;
        default:
            break;
        }

        return was_used || ActionBarHelper.handleOptionsItem(this, aItem)
                || super.onOptionsItemSelected(aItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position is stored on every pause, so refreshListView can restore it.
        saveListPosition();

        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled from the track info fields, and dialog 3 starts the lookup.
        if (id == 2) {
            // Filled only while showingTrackInfo is set. A missing title shows track_has_no_title,
            // and every other field hides its heading, line and text when it is null or empty.
            if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
                TextView trackInfoTitleView = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);
                if (trackInfoTitleView != null) {
                    if ((this.trackInfoTitle != null)
                            && (this.trackInfoTitle.length() > 0)) {
                        trackInfoTitleView.setText(this.trackInfoTitle);
                    } else {
                        trackInfoTitleView
                                .setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView
                        .findViewById(R.id.artist_line);
                TextView trackInfoArtistView = (TextView) this.trackInfoView
                        .findViewById(R.id.artist_text);
                if ((this.trackInfoArtist == null)
                        || (this.trackInfoArtist.length() == 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistView != null) {
                        trackInfoArtistView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistView != null) {
                        trackInfoArtistView.setText(this.trackInfoArtist);
                        trackInfoArtistView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = this.trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumView = (TextView) this.trackInfoView
                        .findViewById(R.id.album_text);
                if ((this.trackInfoAlbum == null)
                        || (this.trackInfoAlbum.length() == 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumView != null) {
                        trackInfoAlbumView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumView != null) {
                        trackInfoAlbumView.setText(this.trackInfoAlbum);
                        trackInfoAlbumView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = this.trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearView = (TextView) this.trackInfoView
                        .findViewById(R.id.year_text);
                if ((this.trackInfoYear == null)
                        || (this.trackInfoYear.length() == 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (trackInfoYearView != null) {
                        trackInfoYearView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearView != null) {
                        trackInfoYearView.setText(this.trackInfoYear);
                        trackInfoYearView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastView = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast == null)
                        || (this.trackInfoShoutcast.length() == 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastView != null) {
                        trackInfoShoutcastView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastView != null) {
                        trackInfoShoutcastView
                                .setText(this.trackInfoShoutcast);
                        trackInfoShoutcastView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = this.trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView
                        .findViewById(R.id.description_line);
                TextView trackInfoDescriptionView = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);
                if ((this.trackInfoDescription == null)
                        || (this.trackInfoDescription.length() == 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionView != null) {
                        trackInfoDescriptionView.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionView != null) {
                        trackInfoDescriptionView
                                .setText(this.trackInfoDescription);
                        trackInfoDescriptionView.setVisibility(View.VISIBLE);

                        final ScrollView sv = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted, so the saved offset is applied later on the UI thread, after
                            // the description text has been set.
                            sv.post(new ScrollRestoreRunnable57128(this, sv));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Picks the lookup by source. Live streams use LocalTrackInfoTask with a
            // StreamMetadataCallback, packaged assets use MetadataTask on an asset file
            // descriptor, and other items use DownloadInfoTask with the URI. The task is stored in
            // trackInfoTask so onDestroy can cancel it. A null item posts StreamErrorRunnable
            // instead.
            AudioItem selectedItem = this.gettingTrackInfo;
            if (selectedItem != null) {
                if (selectedItem.getSourceType().isLive()) {
                    this.gettingTrackInfo = selectedItem;
                    StreamMetadataCallback streamCallback = new StreamMetadataCallback(
                            Radio57128.this, selectedItem);
                    LocalTrackInfoTask downloadInfoTask = new LocalTrackInfoTask(
                            streamCallback);
                    Radio57128.this.trackInfoTask = downloadInfoTask;
                    downloadInfoTask.execute(new String[] { selectedItem.getUri() });
                } else {
                    this.gettingTrackInfo = selectedItem;
                    StreamTrackInfoCallback callback = new StreamTrackInfoCallback(
                            Radio57128.this, selectedItem);
                    if (selectedItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        Radio57128.this.trackInfoTask = metadataTask;
                        try {
                            String filepath = selectedItem.getUri();
                            // Asset paths get the playlist folder as prefix when it is non-empty:
                            // folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                filepath = folder + "/" + filepath;
                            metadataTask.execute(new AssetFileDescriptor[] { getAssets()
                                    .openFd(filepath) });
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and the item are cleared
                            // and StreamTrackUpdateRunnable is posted with the item.
                            e.printStackTrace();
                            Radio57128.this.trackInfoTask = null;
                            this.gettingTrackInfo = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new StreamTrackUpdateRunnable(
                                        this, selectedItem));
                            }
                        }
                    } else {
                        DownloadInfoTask localTrackInfoTask = new DownloadInfoTask(
                                callback);
                        Radio57128.this.trackInfoTask = localTrackInfoTask;
                        localTrackInfoTask.execute(new String[] { selectedItem.getUri() });
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new StreamErrorRunnable(this));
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

        // Only for expandable playlists. An EXPANDED status from the manager expands again, a
        // SAVED status loads the saved file with a one-day age, and other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio57128_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept for onResume, which applies it once.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then cleared, so later resumes keep the current scroll.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause resets this flag, so it is true only between this call and the next pause.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saves the list state and the track info, status and menu flags under the keys onCreate
        // reads back.
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.gettingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise no offset
        // is saved and onCreate falls back to 0.
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View trackInfoScrollView = this.trackInfoView
                    .findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                this.trackInfoScrollY = trackInfoScrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {

        // Rebinds the services and registers the receivers each time the activity becomes visible;
        // onStop undoes each step.
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(),
                this.actionBarColor);

        this.streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with a START intent carrying the same PLAYER_TYPE value the play button uses;
        // bindPending prevents a second bind before the connection reports back.
        if ((!this.serviceConnected) && (!this.bindPending)) {

            this.bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The cache connection fills audioCacheService and sets playerActive once connected.
        if (!this.playerActive) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is built and registered only while its field is null, so it is never
        // registered twice before onStop removes it.
        if (this.audioServiceReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction( "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.broadcast.ERROR" );
            iFilter.addCategory( Intent.CATEGORY_DEFAULT );
            this.audioServiceReceiver = new Radio57128$AudioServiceReceiver( this );
            if (this.audioServiceReceiver != null) {
                registerReceiver( this.audioServiceReceiver, iFilter );
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR" );
            iFilter.addCategory( Intent.CATEGORY_DEFAULT );
            this.ringtoneReceiver = new Radio57128$SetRingtoneReceiver( this );
            if (this.ringtoneReceiver != null) {
                registerReceiver( this.ringtoneReceiver, iFilter );
            }
        }

        if ( this.playlistReceiver == null ) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            iFilter.addAction( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.ERROR" );
            iFilter.addCategory( Intent.CATEGORY_DEFAULT );
            this.playlistReceiver = new Radio57128$PlaylistManagerReceiver( this );
            if ( this.playlistReceiver != null ) {
                registerReceiver( this.playlistReceiver, iFilter );
            }
        }

        // Runs right away, but only acts if the service is already connected and playing this
        // playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {

        // Saves an expandable playlist unless a save is already running, then cancels the
        // ArtworkLoadTask, unbinds both services, unregisters the receivers and forgets the cached
        // title and seek bar views.
        super.onStop();

        // The save is skipped while the manager reports one in progress.
        if ( this.playlistExpandable ) {
            if ( !Radio57128_PlaylistManager.isSaving( this ) ) {
                savePlaylist();
            }
        }

        if ( this.infoTask != null ) {
            this.infoTask.cancel( true );
            this.infoTask = null;
        }

        // Unbinding only when connected keeps unbindService from being called for a connection
        // that is not bound.
        if ( this.serviceConnected ) {
            unbindService( this.serviceConnection );
            this.serviceConnected = false;
            this.bindPending = false;
        }

        // The cache connection is unbound only while playerActive reports it bound.
        if ( this.playerActive ) {
            unbindService( this.cacheConnection );
            this.playerActive = false;
        }

        if ( this.audioServiceReceiver != null ) {
            unregisterReceiver( this.audioServiceReceiver );
            this.audioServiceReceiver = null;
        }

        if ( this.ringtoneReceiver != null ) {
            unregisterReceiver( this.ringtoneReceiver );
            this.ringtoneReceiver = null;
        }

        if ( this.playlistReceiver != null ) {
            unregisterReceiver( this.playlistReceiver );
            this.playlistReceiver = null;
        }

        // Forgetting these views makes setTrackTitle, resetSeekBar and updateNowPlaying look them
        // up again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;

        // Hides the spinner and clears any pending request for it.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /** Default repeat mode handed to the service when the playlists are synced. */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static String formatTime(int ms) {
        // Delegates to TimeFormatter.format.
        return TimeFormatter.format(ms);
    }

    static void showElapsedTime(Radio57128 activity, String text) {
        // Static wrapper around setTimeText for callers that hold the activity.
        activity.setTimeText(text);
    }

    /** Clears the item whose info is being looked up. */
    static void clearTrackInfoItem(Radio57128 activity) {
        activity.gettingTrackInfo = null;
    }

    /** A new track info dialog starts at the top. */
    static void resetTrackInfoScroll(Radio57128 activity) {
        activity.trackInfoScrollY = 0;
    }

    /** Clears the finished or cancelled track info lookup. */
    static void clearTrackInfoTask(Radio57128 activity) {
        activity.trackInfoTask = null;
    }
}
