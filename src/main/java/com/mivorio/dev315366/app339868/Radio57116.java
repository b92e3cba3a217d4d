/*
 * Runs a list screen of radio tracks whose playback lives in a bound audio service and whose
 * playlist is loaded, expanded and saved by a separate playlist-manager service. onCreate either
 * asks the manager to load a saved playlist, when the track resources allow expansion, or builds
 * the list directly from resources. The manager's answers come back through
 * Radio57116$PlaylistManagerReceiver, which installs the playlist and calls updateList. onStart
 * binds the audio and cache services and registers three receivers, and onStop saves the playlist,
 * unbinds the services and unregisters the receivers. Buttons, list taps and context-menu entries
 * become intents started on the audio or cache service, and Radio57116$AudioServiceReceiver feeds
 * state back into the title, time and button views held in package-visible fields.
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
 * Radio station list with playback controls backed by the audio service.
 */
public class Radio57116 extends SherlockListActivity implements View.OnClickListener {

    private static boolean firstRun = true;

    /**
     * Theme helper.
     */
    private static ThemeHelper styler = new ThemeHelper();

    /**
     * Created and registered in onStart when null, unregistered and set back to null in onStop, so
     * null means the receiver is not registered.
     */
    private Radio57116$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Replaced on each onResume (any running sync is cancelled first) and cancelled and dropped in
     * onStop.
     */
    private LegacyStreamCacheSyncTask streamCacheSyncTask;
    /**
     * Created in onCreate; used to bind the audio service in onStart and playTrack, and to unbind
     * it in onStop.
     */
    private ServiceConnection audioServiceConnection;


    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it in and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;

    /**
     * Saved as TrackInfoScrollY and restored in onCreate; resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * The track-info strings are saved in onSaveInstanceState and restored in onCreate, so they
     * survive recreation; onPrepareDialog hides the row of any field that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 looks up; saved as GettingTrackInfo so a recreated activity
     * knows a lookup was pending, and cleared by clearTrackInfo, by a failed asset open, and by
     * onDestroy.
     */
    AudioItem trackInfoItem;

    /**
     * The running track-info lookup; onDestroy cancels it with interruption, and
     * resetTrackInfoLoader drops it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * True when the track resources exist; it chooses loading over a direct build in onCreate, and
     * gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList starts track 0 if the service is idle, or stopped on another
     * list, and then clears it; onCreate sets it to false.
     */
    boolean playlistPending;
    private boolean configChanging;
    /**
     * The list's saved scroll state, captured in onSaveInstanceState or onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * The refresh menu item; null before onCreateOptionsMenu runs and whenever needRefreshAction
     * is false, in which case spinner requests are only recorded.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means a spinner was requested while refreshMenuItem was null; onCreateOptionsMenu shows
     * it once the item exists. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; set in onCreate and saved across
     * recreation.
     */
    private boolean needRefreshAction;

    /**
     * True while the track-info dialog is meant to be shown; onPrepareDialog fills dialog 2 only
     * when it is set, and onCreate loads with maxAge 0 when it was saved as true.
     */
    boolean showingTrackInfo;
    /**
     * Starts at 0 and is added to every list row position to turn it into a playlist index, in
     * onListItemClick, onCreateContextMenu and onContextItemSelected.
     */
    private int playlistOffset;
    /**
     * The list's playlist; replaced by the playlist-manager receiver and compared with the
     * service's playlist through matches to decide whether this screen is the one playing.
     */
    Playlist playlist;
    BackgroundTask backgroundTask;

    /**
     * Set to null in onStop; the audio receiver looks it up again when it needs it in the Stopped
     * state.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText; progressUpdater is posted on this view, so nothing is
     * scheduled until it has been found.
     */
    TextView timeView;
    /**
     * Set to null by playTrack and onStop, so the next setTrackTitle looks it up again and
     * updateNowPlaying treats the null as a cue to rewrite the title.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The last text passed to setTrackTitle, kept even when the view is missing; saved as
     * StatusText, and compared with the no_track string by the audio receiver.
     */
    String statusText;
    /**
     * The bound audio service; checked for null before it is used here, and cleared by onDestroy.
     */
    AudioService audioService;
    private Radio57116$AudioServiceReceiver audioServiceReceiver;
    /**
     * Whether the cache service is bound; onStart binds it when false, and onStop unbinds it only
     * when true and then clears the flag.
     */
    boolean connected;
    /**
     * When null, download and delete requests go as intents to AudioCacheService instead of direct
     * calls, and cancel and progress reset are skipped.
     */
    AudioCacheService audioCacheService;
    private Radio57116$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * The value -1 means unset; onCreate fills it from ActionBarHelper.getThemeId, and it is used
     * for theming and as the fallback share title.
     */
    int titleId = -1;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the previous
     * one.
     */
    private Toast toast = null;
    /**
     * bound and binding together stop a second bind: onStart binds only when both are false,
     * playTrack binds only when bound is false, and onStop clears both after unbinding.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * Each of these three flags gates both the context-menu entry in onCreateContextMenu and the
     * matching action in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean showShareAction = false;
    boolean pendingPlay = false;
    /**
     * Created with the activity, so the runnables it posts from onPrepareDialog run on the
     * activity's thread.
     */
    private final Handler handler = new Handler();
    /**
     * Captured in onCreate from the default display; stays -1 when there is no display.
     */
    private int displayRotation = -1;
    /**
     * Created in onCreate; bound in onStart while connected is false and unbound in onStop.
     */
    private ServiceConnection audioCacheServiceConnection;
    /**
     * Started for a paused player and stopped for every other state by the audio receiver and the
     * playlist-manager receiver.
     */
    BlinkTimer progressTimer = new BlinkTimer(new TimeBlinkRunnable(this));
    /**
     * Posted on timeView one second after updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater57116(this);

    /**
     * Returns a friendly description of the specified audio item (specifically, the item's title
     * plus genre, year and track, if any, using the following syntax: <br>
     * <i>Title (Genre, Year, Track)</i><br>
     * followed by the item's URI for web links. Items without a title are described by their URI.
     *
     * @param item an audio item
     * @return a friendly description of the item
     */
    private String describeItem(AudioItem item) {
        // Every path ends in the listening_to format, so callers get that template's text even for
        // a null item, where the description is "".
        String description = item != null ? item.getTitle() : null;
        if (item == null) {
            description = "";
        }
        else if (description == null || description.length() <= 0) {
            // Without a title the URI is used; a null or empty URI gives "".
            description = item.getUri();
            description = description != null && description.length() > 0 ? item.getUri() : "";
        }
        else {
            String genre = item.getGenre();
            String year = item.getYear();
            String track = item.getTrackNumber();
            boolean hasGenre = genre != null && genre.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            boolean hasTrackNumber = track != null && track.length() > 0;
            // Example: genre "Jazz", no year, track "3" gives "Title (Jazz, 3)"; only year "1999"
            // gives "Title (1999)"; with no genre, year or track nothing is added.
            if (hasGenre || hasYear || hasTrackNumber) {
                description = description + " (";
                if (hasGenre) {
                    description = description + genre;
                    if (hasYear) {
                        description = description + ", " + year;
                    }
                    if (hasTrackNumber) {
                        description = description + ", " + track;
                    }
                }
                else if (hasYear) {
                    description = description + year;
                    if (hasTrackNumber) {
                        description = description + ", " + track;
                    }
                }
                else if (hasTrackNumber) {
                    description = description + track;
                }
                description += ")";
            }
            // For items that show their URI, it is appended after a single space, for example
            // "Title (1999) <uri>".
            if (item.isUriShown()) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + item.getUri();
            }
        }

        String format = getString(R.string.listening_to, description);
        return format;
    }

    /**
     * Sets a sound of the specified type ({@link RingtoneManager#TYPE_RINGTONE},
     * {@link RingtoneManager#TYPE_NOTIFICATION} or {@link RingtoneManager#TYPE_ALARM}) using the
     * audio item in the current playlist at the specified position.
     *
     * @param index the index in the current playlist of the audio item
     * @param type  the sound type
     */
    private void setSound(int index, int type) {
        // The checks run in order (mounted storage, a playlist, a valid item, a non-live source,
        // telephony for ringtones); each failure shows a long toast and returns before the service
        // is started.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Live sources are refused because only a finished track can serve as a sound;
        // getSoundTypeName puts the type's name into the message.
        if (item.getSourceType().isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the ringtone type needs telephony; notification and alarm sounds pass this check on
        // devices without a phone.
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The service receives the item, the playlist's folder and the sound type as extras.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    
    /**
     * Starts the playlist-loading service to load the playlist.
     *
     * @param maxAge the maximum age of the saved session to load
     */
    private void loadPlaylist(long maxAge) {
        // maxAge is in milliseconds; callers pass 86400000 (one day), or 0 when track info is
        // showing or pending. The file name matches the one savePlaylist and expandPlaylist send.
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.LOAD", null, this, Radio57116_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57116_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates the list to reflect any changes to the current playlist.
     *
     * @param lv              the relevant ListView
     */
    @SuppressWarnings ("deprecation")
    void updateList(ListView lv) {
        // A null ListView returns before anything changes, so playlistPending stays set for a
        // later call.
        if (lv == null) {
            return;
        }

        // The first call creates the adapter; later calls swap the playlist into the existing
        // adapter, so the list keeps its adapter object.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57116));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // The scroll position saved by savePlaybackState is restored here; with nothing saved,
            // 0 and 0 put the first row at the top. It is applied to getListView rather than the
            // argument.
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }

        // Pending playback starts track 0 when the service is idle, or stopped while holding
        // another list; a service stopped on this same list is left alone. The flag is cleared
        // either way, so it fires at most once.
        if (playlistPending &&
            playlist != null &&
            audioService != null) {
            boolean playing = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() ||
                (audioService.isStopped() && !playing)) {
                playTrack(0);
            }
            playlistPending = false;
        }
    }

    /**
     * Sets the playlist mode, either sequential or shuffled.
     *
     * @param mode          the playlist mode
     * @param toastMessage  the message to display in a popup window on screen. Specify null if no
     *                      message is to be displayed
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // The mode is set on this list and on the service's playlist, which may be a separate
        // object, so both agree whichever one plays next.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(mode);
        }

        // The mode is stored under PLAYLIST_MODE in the shared AudioActivity preferences file, not
        // in the getPreferences file that holds the list position.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously before the toast is shown.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the repeat mode, one of the following:
     *
     * <ul>
     * <li><i>Off</i> - Tracks are played in order from first to last.</li>
     * <li><i>Single</i> - The current track repeats.</li>
     * <li><i>All</i> - Tracks repeat in order from first to last.</li>
     * </ul>
     *
     * @param mode         the repeat mode
     * @param toastMessage the message to display in a popup window on screen. Specify null if no
     *                     message is to be displayed
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // The service gets the mode directly, as well as through the list, so repeat applies even
        // when the service holds another playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // onClick's repeat indicator reads REPEAT_MODE back from this file to decide the
                // next mode in its cycle.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows a short popup message.
     *
     * @param message the message to display
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }

        // The toast is created once with empty text and then reused; the null check after creation
        // guards a null from makeText.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Updates the player buttons.
     *
     * @param playing true if audio is playing, false otherwise
     */
    void updatePlayButtons(boolean playing) {
        // Pause shows only when the player is playing and this list is the service's; otherwise
        // play shows. Example: the service plays another list, so playing is true, currentTrack is
        // false and the play button stays visible.
        boolean currentTrack = playing && isPlayingThisPlaylist();

        // The buttons are looked up lazily because this can run from a receiver before or after
        // onCreate has cached them.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentTrack) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the audio cache holds a file for the specified URI.
     *
     * @param uri the URI of the audio item
     * @return true if a cached file exists for the URI, false otherwise
     */
    boolean isCachedFile(String uri) {
        // The checks short-circuit, so getCachePath is never called without a cache service or
        // with a null or empty URI; only the file's existence is tested.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Handles a request to play an audio track at the specified position from the current playlist.
     *
     * @param position the zero-based position of the track in the playlist
     */
    void playTrack(int position) {
        // The index is set on the list first, so the service receives a playlist already pointing
        // at the requested track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item comes from the list adapter, so this needs updateList to have installed one; a
        // null item or an unbound service skips the rest, leaving only the index change.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Autoplay is switched off before the explicit play intent with TRACK_INDEX is sent.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,	audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying rewrite the title for
            // the new track.
            trackTitleView = null;

            // When not yet bound, the same play intent is used to bind and binding is set, so
            // onStart does not bind a second time; once bound, the controls are refreshed at once.
            if (!bound) {
                binding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Sets the current playback time millisecond offset in the appropriate UI control.
     *
     * @param s the time text to set
     */
    void setTimeText(String s) {
        // The time label is looked up lazily, so this works before onCreate has run and after a
        // stub inflation.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(s);
        }
    }

    /**
     * Stores the status text and shows it as the track title.
     *
     * @param title the text to show
     */
    void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the text is still saved in
        // onSaveInstanceState and restored in onCreate.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Returns a user-friendly name for the specified sound type.
     *
     * @param type the sound type ({@link RingtoneManager#TYPE_RINGTONE},
     *             {@link RingtoneManager#TYPE_NOTIFICATION} or
     *             {@link RingtoneManager#TYPE_ALARM})
     * @return a user-friendly name
     */
    private String getSoundTypeName(int type) {
        String s;
        // setSound is called only with these three constants from onContextItemSelected; any other
        // type throws IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return s;
    }

    
    
    /**
     * Expands the current playlist metadata.
     */
    final void expandPlaylist() {
        // The request targets the application context, so it does not depend on this activity
        // instance.
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57116_PlaylistManager.class);
        // The playlist is built from the path alone, without setResources; the resource array IDs
        // go to the manager in the intent instead. It is placed in the manager's static slot,
        // which the receiver reads back once the manager reports.
        Playlist playlist = new PlaylistExpander(this).setPath("Radio57116/radio_playlist_339868_315366_57116").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio57116_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57116_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57116_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57116_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57116_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57116_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays up until the playlist-manager receiver hides it on EXPANDED or
            // ERROR_EXPANDING.
            showRefreshing();
        }
        else {
            // When no playlist can be built, a long toast is shown and the list is refreshed with
            // the existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Returns the playlist mode used by this list.
     *
     * @return the playlist mode, either {@link PlaylistMode#SEQUENTIAL} or {@link
     *         PlaylistMode#SHUFFLE}
     */
    final PlaylistMode getPlaylistMode() {
        // The mode comes from this list, else from the service, else SEQUENTIAL; callers such as
        // the receivers rely on it reading the list that is in place at the moment of the call.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves playback state to shared preferences.
     */
    private void savePlaybackState() {
        // Example: with row 12 first visible and scrolled 30 pixels up, listIndex is 12 and
        // listTop is -30; updateList restores this with setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View listRow = getListView().getChildAt(0);
        int listTop = listRow == null ? 0 : listRow.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state name and current index are saved too; updateList reads back
                // only listIndex and listTop.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns true if this playlist is currently being played, false otherwise.
     *
     * @return true if this playlist is currently being played, false otherwise
     */
    final boolean isPlayingThisPlaylist() {
        // False when either side is null; otherwise matches decides. The audio receiver,
        // updateNowPlaying and the prev and next buttons use this as their gate.
        return audioService != null && playlist != null ? playlist.matches(audioService.getPlaylist()) : false;
    }

    /**
     * Returns true if the current device has telephony capability (or it cannot be determined).
     *
     * @return true if the current device has telephony capability
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the answer is true, so ringtone entries stay available when
        // support cannot be determined.
        return tm != null ? tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
    }

    /**
     * Creates a sharing intent filled with text describing the currently playing audio item.
     *
     * @return a sharing intent filled with text describing the currently playing audio item
     */
    private Intent createShareIntent() {
        // The text comes from the service's now-playing text (dropped when it equals no_track)
        // plus the item's URI when it is shown; otherwise from describeItem of the list's current
        // item; otherwise from listening_to with the action bar title.
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null &&
                item.isUriShown()) {
                // A space separates the title from the URI only when there is title text to
                // separate.
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, titleId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Displays the default indeterminate progress widget in the action bar to indicate that a
     * background task is executing.
     */
    @SuppressWarnings ("deprecation")
    private void showRefreshing() {
        // Before the menu exists the request is only recorded in refreshing, and
        // onCreateOptionsMenu calls this again; once shown, refreshing goes back to false.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else {
            refreshing = true;
        }
    }

    /**
     * Hides the indeterminate progress widget in the action bar to indicate that a background task
     * is has completed.
     */
    @SuppressWarnings ("deprecation")
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing refreshing also drops a request still waiting for the menu, so a finished task
        // does not leave a spinner to appear later.
        refreshing = false;
    }

    /**
     * Synchronizes user interface controls with the state of the audio player service.
     */
    final void updateNowPlaying() {
        // Nothing changes unless the service is playing this list, so another list's state never
        // reaches these controls.
        if (audioService == null || !isPlayingThisPlaylist()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            // The title is rewritten only when the cached view is null, which playTrack and onStop
            // arrange; otherwise the receiver's title updates stand.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();
            // A position of -1 means the service has none yet and shows as "0:00".
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            }
            else {
                setTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                if (timeView != null) {
                    // progressUpdater is posted one second ahead while the service plays; without
                    // a time label nothing is posted.
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
        else {
            setTimeText("0:00");
        }

        // The buttons use the service's own playing flag, which updatePlayButtons combines with
        // the playlist match.
        updatePlayButtons(audioService.isPlaying());
    }

    /**
     * Starts the playlist-saving service to save the playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.SAVE", null, this, Radio57116_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57116_playlist.json");
        // The playlist travels to the manager through its static slot, not the intent, so it is
        // placed there before the save request is started.
        Radio57116_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        // Play hands the list to the service and plays the list's current index, or 0 without a
        // list, with the same player type onStart binds with.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        }
        else if (viewId == R.id.pause) {
            if (audioService != null) {
                // Pause and stop go straight to the service without checking which playlist it is
                // playing.
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (viewId == R.id.prev) {
            // When this list is playing, the service moves to the previous track; otherwise only
            // the list's cursor moves and the rows are redrawn, with no sound.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next) {
            // Next mirrors previous: the service skips when this list is playing, otherwise the
            // list advances with AdvanceReason.MANUAL.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle_box) {
            // The shuffle indicator toggles between the two modes, and setPlaylistMode saves the
            // choice and shows the toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else if (viewId == R.id.indicator_repeat_box) {
            // The cycle goes OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, based on the stored
            // preference rather than the list; with nothing stored the first tap gives ONE_TRACK.
            // A stored name that is not a constant makes valueOf throw.
            RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item ID carries the row position, because onCreateContextMenu adds items with
        // info.position as their ID, and the group ID selects the action; an ID of -1 goes to
        // super.
        int originalListIndex = item.getItemId();
        if (originalListIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Example: row 3 with playlistOffset 0 gives playlist index 3.
        int listIndex = playlistOffset + originalListIndex;
        switch (item.getGroupId()) {
            case 1:
                // The flag is checked again here, so an entry that was shown but later disabled
                // does nothing yet is still reported as handled.
                if (ringtoneEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationSoundEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmSoundEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                // A share intent is started only when an item was found; failures show a long
                // toast and no chooser opens.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, titleId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Both branches store the item and show dialog 3; onPrepareDialog then picks the
            // lookup task according to whether the item is live.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        if (!audioItem.getSourceType().isLive()) {
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                        else {
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                }
                break;

            // Groups 11 and 12 differ only in autoplay: the third download argument mirrors the
            // AUTOPLAY extra of the intent that is sent when the cache service is not bound.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.getSourceType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.getSourceType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancel needs the bound cache service; there is no intent fallback, so without it
                // the request is dropped.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Groups 14 and 15 both play the row's track through playTrack.
            case 14:
                playTrack(listIndex);
                break;

            case 15:
                playTrack(listIndex);
                break;

            // Pause and stop from the menu act only on the row that is the current track of the
            // playlist the service is playing.
            case 16:
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(listIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(listIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean consumed = false;
                    // When the row is playing, the player is rewound before its cached file is
                    // evicted. Otherwise only the cache entry is evicted, which needs the cache
                    // service.
                    if (playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(listIndex)) {
                        consumed = true;
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.rewind();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
                        }
                    }
                    else if (audioCacheService != null) {
                        consumed = true;
                        audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
                    }

                    // The rows are redrawn only when the player or the cache entry was actually
                    // touched.
                    if (consumed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        // Deleting a cached copy goes through the service when it is bound,
                        // otherwise through a DELETE intent with the row's URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group returns true, including those whose checks skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The connections exist before onStart, the first place that binds with them.
        audioServiceConnection = new PlaybackConnection2(this);
        audioCacheServiceConnection = new CacheConnection2(this);
        setContentView(R.layout.audio_list);

        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the ID given in their own layout.
            controlStub.setInflatedId(View.NO_ID);
            View controls = controlStub.inflate();
            if (controls == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If parsing fails, the title keeps the layout's default text color.
                        int color = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the default text color if the color cannot be parsed.
                    }
                }
            }
        }

        // Only play, pause and stop are given this click listener here.
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme title ID is fetched once and kept while titleId is still unset.
        if (titleId == -1) {
            titleId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            int color = styler.getStyle(this, "list");
            ActionBarHelper.setup(bar, false, color);
            ActionBarHelper.applyTheme(this, bar, titleId);
        }

        ListView listView = getListView();
        // The list gets a context menu, built by onCreateContextMenu for each long-pressed row.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background image is loaded through BitmapLoader; onDestroy clears its drawables
            // again.
            BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57116_background_image);
        }

        View frostingTile = findViewById(R.id.background_frosting);
        if (frostingTile != null) {
            frostingTile.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;
        // Recreated state restores the track-info fields, the status title and the refresh flags;
        // trackInfoPending is true when the dialog was showing or a lookup was in flight.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = showingTrackInfo || trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner request that was pending before recreation is shown once the new menu
            // exists.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistPending = false;

        //<editor-fold defaultstate="collapsed" desc="Load or expand tracks">
        if (!Radio57116_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.hasResources(this, R.array.Radio57116_track_types, R.array.Radio57116_track_files);
            // The playlist is not loaded, so load or expand it.
            if (playlistExpandable) { // Load or refresh streamed audio playlist
                needRefreshAction = true;
                // A pending track-info dialog loads with maxAge 0 instead of one day.
                loadPlaylist(showingTrackInfo || trackInfoPending ? 0 : 86400000L);
            }
            else {
                // Build the playlist from resources
                playlist = new PlaylistExpander(this)
                    .setPath("Radio57116/radio_playlist_339868_315366_57116")
                    .setResources(this, R.array.Radio57116_track_files, R.array
                        .Radio57116_track_titles, R.array.Radio57116_track_descriptions, R.array
                        .Radio57116_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // The resource-built playlist is bound at once, with no manager round trip.
                updateList(listView);
            }
        }
        else {
            // The playlist has been loaded or expanded. Setup UI accordingly.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasResources(this, R.array.Radio57116_track_types, R.array.Radio57116_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion still running shows the spinner, which the receiver hides when the
            // manager reports.
            if (Radio57116_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        //</editor-fold>

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        // Both trackers are notified after the content view and playlist are set up.
        ActivityTracker2.onCreate(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        if(disp != null) {
            // The rotation is read only when a default display exists; otherwise the field stays
            // -1.
            displayRotation = disp.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is cast to the adapter's info type, which the list view supplies for its rows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = playlistOffset + info.position;
        // Rows outside the playlist's range get no entries at all.
        boolean hasContextMenu = playlist != null && playlist.isValidIndex(listIndex);
        if (hasContextMenu) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The item ID is the row position, not the playlist index; onContextItemSelected
                // adds playlistOffset itself.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    //<editor-fold defaultstate="collapsed" desc="Dialog handling">
    @Override
    protected Dialog onCreateDialog(int dialog) {
        // Dialog 0 comes from DialogFactory, dialog 2 shows track info in trackInfoView, and
        // dialog 3 is the progress dialog shown while a lookup runs; other IDs go to super.
        switch (dialog) {
            case 0:
                return DialogFactory.create(this);

            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string
                    .track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new LegacyLoadDismissClickListener
                        (this))
                    .setOnCancelListener(new LegacyLoadCancelListener(this))
                    .create();
            }

            case 3: {
                // The progress dialog is indeterminate and cancelable; its cancel listener gets
                // the activity.
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new LegacyLoadTaskCancelListener(this));
                return dlg;
            }
        }

        return super.onCreateDialog(dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider is filled at menu creation, so its text reflects the track playing at
        // that moment.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a recorded spinner
        // request is applied now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshing();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    //</editor-fold>

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The lookup is cancelled with interruption and every reference to the service, item and
        // bitmap is dropped, so nothing outlives the destroyed activity.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int listIndex, long id) {
        // A negative playlist position is ignored; the event still reaches super.
        int position = playlistOffset + listIndex;
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(l, v, listIndex, id);
    }

    @SuppressWarnings ("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Unconsumed items fall through to ActionBarHelper and then to super, in that order.
        switch (item.getItemId()) {
            case R.id.stop:
                consumed = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                consumed = true;
                // The scroll position is saved first, so updateList can restore it after the
                // playlist is re-expanded.
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.share:
                consumed = true;
                startActivity(createShareIntent());
                break;

            // The shuffle items leave consumed false, so they still pass on to ActionBarHelper and
            // super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items are consumed only when a list exists; without one they pass on
                // unhandled.
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                consumed = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }

        return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved on each pause, so the next updateList can return to it.
        savePlaybackState();
        configChanging = false;
    }

    @SuppressWarnings ("deprecation")
    @Override
    protected void onPrepareDialog(int dialog, Dialog alertDialog) {
        super.onPrepareDialog(dialog, alertDialog);
        // Dialog 2 is filled from the saved fields. Each optional field's heading, divider and
        // text are shown together when the value is non-empty and hidden together otherwise; a
        // missing title shows track_has_no_title.
        if (dialog == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView;
                titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll restore is posted rather than run inline, so it runs after
                        // this method returns.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new LegacyScrollToPositionRunnable(this, scroller));
                        }
                    }
                }
            }
        }
        else if (dialog == 3) {
            // Dialog 3 starts a lookup chosen by the item: live sources by URL, assets by file
            // descriptor, other items as streams. The task is kept in trackInfoLoader so it can be
            // cancelled.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSourceType().isLive()) {
                    trackInfoItem = item;
                    UrlTrackInfoCallback callback = new UrlTrackInfoCallback(this, item);
                    UrlTrackTask task = new UrlTrackTask(callback);
                    trackInfoLoader = task;
                    task.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    LegacyRadioTrackInfoCallback callback = new LegacyRadioTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoLoader = task;
                        try {
                            String name = item.getUri();
                            // Asset names gain the playlist folder as a prefix; for example folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                name = folder + '/' + name;
                            }
                            task.execute(getAssets().openFd(name));
                        }
                        catch (IOException e) {
                            // A missing asset clears the loader and item and posts a fallback with
                            // the item, instead of leaving the progress dialog waiting on a task
                            // that never ran.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new LegacyRadioTrackInfoFallback(this, item));
                            }
                        }
                    }
                    else {
                        StreamTrackTask task = new StreamTrackTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (handler != null) {
                // With no item to look up, an error toast is posted instead.
                handler.post(new LegacyTrackInfoErrorToast(this));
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
        // Only expandable playlists are refreshed on restart: EXPANDED expands again and SAVED
        // reloads sessions up to one day old.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57116_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    
    @SuppressWarnings ("deprecation")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held here and applied in onResume rather than at this point.
        listState = savedInstanceState.getParcelable("listState");
    }

    @SuppressWarnings ("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // It is applied once and cleared, so later resumes keep the user's scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
        // Brings the cache entries in line with storage and playback; a running sync is replaced.
        if (streamCacheSyncTask != null) {
            streamCacheSyncTask.cancel(true);
        }
        streamCacheSyncTask = new LegacyStreamCacheSyncTask();
        // The task gets the activity before execute starts it.
        streamCacheSyncTask.radio = this;
        streamCacheSyncTask.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while it is showing and its view exists;
        // otherwise the last value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // These keys match the ones onCreate reads back.
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), titleId);
        // The default play mode is read again on each start, so a preference changed elsewhere
        // takes effect here.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!bound && !binding) {
            binding = true;
            // The bind uses a START intent with player type 3; binding is set first so a second
            // onStart does not bind again.
            Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound next to the audio service; its connection requests the cache.
        if (!connected) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered at most once per start; onStop unregisters it and sets the
        // field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57116$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57116$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57116$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Controls are synced at once; this returns early if the service is not yet connected.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving it.
        if (playlistExpandable && !Radio57116_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (streamCacheSyncTask != null) {
            streamCacheSyncTask.cancel(true);
            streamCacheSyncTask = null;
        }

        // Services are unbound only when bound, and the flags are reset so the next onStart binds
        // again.
        if (bound) {
            unbindService(audioServiceConnection);
            bound = false;
            binding = false;
        }
        if (connected) {
            unbindService(audioCacheServiceConnection);
            connected = false;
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
        
        // The cached views are dropped so the next lookup finds them again, and any spinner or
        // pending spinner request is cleared.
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
     * Clears the pending track info item once its lookup has reported.
     */
    static void clearTrackInfo(Radio57116 radio) {
        // Static, so a track-info callback can clear the pending item on the activity it was
        // given.
        radio.trackInfoItem = null;
    }

    /**
     * A new track info text starts at the top of its scroll view.
     */
    static void resetTrackInfoScroll(Radio57116 radio) {
        // Returns the track-info dialog to the top of its text for a new lookup.
        radio.trackInfoScrollY = 0;
    }

    /**
     * Drops the finished (or cancelled) track info loader.
     */
    static void resetTrackInfoLoader(Radio57116 radio) {
        // Lets onDestroy skip cancelling a task that has already finished or been cancelled.
        radio.trackInfoLoader = null;
    }
}
