/*
 * Main screen of a radio player: it lists a playlist's tracks, drives a bound AudioService for
 * playback and an AudioCacheService for downloads, and reflects their state in buttons, seek bar,
 * time label and title. The playlist is built from resource arrays by PlaylistExpander or handed
 * over by Radio57106_PlaylistManager, a service that loads, expands and saves it and answers
 * through broadcasts that the receiver classes handle. onStart binds both services and registers
 * three receivers; onStop unbinds and unregisters them. Shuffle and repeat live in shared
 * preferences, and track info comes from tasks started when its progress dialog is prepared.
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
 * Also the click listener for the play, pause and stop buttons and for the other controls handled
 * in onClick, which dispatches on the view id.
 */
public class Radio57106 extends SherlockListActivity implements View.OnClickListener {
    /**
     * showDialog ids: TRACK_INFO_PROGRESS is shown from the context menu and starts the lookup in
     * onPrepareDialog, and TRACK_INFO_DIALOG shows the trackInfo strings; onCreateDialog also
     * answers id 0.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS = 3;

    private static boolean debugEnabled = true;

    /**
     * File name that ShareActionProvider uses for its share-target history.
     */
    private static final String OUR_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 marks the theme as not yet resolved; onCreate then asks ActionBarHelper for it once.
     */
    int themeIndex = -1;

    /**
     * Playlist shown in the list; the playlist receiver replaces it, and isPlayingCurrentPlaylist
     * compares it with the service's playlist.
     */
    Playlist playlist;
    /**
     * List scroll state taken in onSaveInstanceState, handed back by onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index, both for row clicks and for context-menu
     * item ids.
     */
    private int listOffset;

    /**
     * True when the track resource arrays exist; the playlist is then requested from and refreshed
     * through the playlist manager instead of being built once in onCreate. Kept across
     * recreation.
     */
    private boolean playlistExpandable;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set in onRetainNonConfigurationInstance and cleared at the end of onPause.
     */
    private boolean retainingConfig;

    /**
     * Remembers a requested refresh spinner while the refresh menu item does not exist yet;
     * onCreateOptionsMenu shows the spinner once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps its refresh item; it is only set true when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;

    /**
     * Last text given to setTrackTitle; saved with the instance state and compared with the
     * no_track string by the service receiver.
     */
    String statusText;

    /**
     * When set, updateList starts track 0 if the service is idle or busy with another playlist,
     * then clears the flag; onCreate resets it to false.
     */
    boolean pendingPlaylistSync;
    private Radio57106$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache sync task restarted on every onResume and cancelled in onStop.
     */
    private CacheSyncTask playlistTask;
    ArtworkLoadTask playlistLoader;

    /**
     * Created on the thread that builds the activity; onPrepareDialog posts track-info runnables
     * to it.
     */
    private final Handler handler = new Handler();
    
    /**
     * The service receiver starts this ticker while the player is paused and stops it in the other
     * states; its runnable is given this activity.
     */
    ProgressTicker progressTicker;
    
    public Radio57106() {
        super();

        // Built in the constructor, so it exists before any receiver can call start or stop on it.
        progressTicker = new ProgressTicker(new BlinkRunnable(this));
    }

    /**
     * Track info shown in TRACK_INFO_DIALOG; a null or empty field hides its heading, line and
     * text there, and all fields are kept across recreation.
     */
    String trackInfoTitle;
    String trackInfoDescription;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    private View trackInfoView;

    /**
     * True while the track info dialog is up; kept across recreation, and onCreate uses it to
     * choose the playlist's maximum age.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched: set from the context menu, read in onPrepareDialog and
     * saved as a Parcelable.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Running lookup task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState.
     */
    int trackInfoScrollY;

    /**
     * updatePlaybackUi posts this on the time view with a one-second delay while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressRunnable(this);

    boolean restoreFlag = false;

    /**
     * Bound playback service; null when not bound, and onDestroy sets it back to null.
     */
    AudioService audioService;
    /**
     * Bound cache service; when it is null, download and delete requests go out as startService
     * intents instead.
     */
    AudioCacheService cacheService;
    /**
     * Replaced in onStart with the default play mode from PodcastPreferences.
     */
    private SourceType mediaType = SourceType.STREAM;

    /**
     * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, stores it under PLAYLIST_MODE and shows showToast when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String showToast) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }

        Playlist audioServiceTrackList = null;

        if (this.audioService != null) {
            audioServiceTrackList = this.audioService.getPlaylist();
        }

        if (audioServiceTrackList != null) {
            audioServiceTrackList.setPlaylistMode(playlistMode);
        }

        // Save the preference: SEQUENTIAL or SHUFFLE.

        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if ((showToast != null) && (showToast.length() > 0)) {
            showToast(showToast);
        }
    }

    /**
     * One Toast is created lazily and reused, so each message is shown on the same toast object
     * rather than on a new one.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Unlike setPlaylistMode, this sets the repeat mode on the service itself; the REPEAT_MODE
     * preference written here is what the repeat button reads back to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String showToast) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        // Save the preference: OFF, ONE_TRACK, or ALL_TRACKS.
        
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
        
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((showToast != null) && (showToast.length() > 0)) {
            showToast(showToast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        // The service gets this activity's playlist before playing, so the
                        // TRACK_INDEX sent below points into the same list.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refreshPlaylist();

                        Intent intent = new Intent(this.audioService.getPlayAction(),
                                null, this, this.audioService.getClass());

                        // Without a playlist, index 0 is sent.
                        int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;

                        intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
                        // Same player type value as the bind intent built in onStart.
                        intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(),
                                null, this, this.audioService.getClass()));
                    }
                    break;

                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(),
                                null, this, this.audioService.getClass()));
                    }
                    break;

                case R.id.prev:
                    // When the service plays this list, the service moves to the previous track;
                    // otherwise only the local playlist's selection moves and the rows are
                    // redrawn, and with no playlist a toast is shown. Next works the same way.
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(this.audioService.getPreviousAction(),
                                null, this, this.audioService.getClass()));
                    }
                    else if (this.playlist != null) {
                        this.playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(this.audioService.getSkipAction(),
                                null, this, this.audioService.getClass()));
                    }
                    else if (this.playlist != null) {
                        this.playlist.advance(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box: {
                    PlaylistMode mode = getPlaylistMode();

                    // Toggle: SEQUENTIAL goes to SHUFFLE, and any other mode goes back to
                    // SEQUENTIAL.
                    if (mode == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    }
                    else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                }

                case R.id.indicator_repeat_box: {
                    // The current repeat mode is read from preferences, not from the playlist, and
                    // defaults to OFF; a stored name that is not a RepeatMode constant makes
                    // valueOf throw. Presses cycle OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
                    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                    if (mode == RepeatMode.OFF) {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(
                                R.string.repeating_current_song));
                    }
                    else if (mode == RepeatMode.ONE_TRACK) {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(
                                R.string.repeating_all_songs));
                    }
                    else if (mode == RepeatMode.ALL_TRACKS) {
                        setRepeatMode(RepeatMode.OFF, getString(
                                R.string.repeat_is_off));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // Menu item ids hold list positions, so the offset is added back here; with an offset of 0
        // the row at position 3 maps to playlist index 3. An id of -1 goes straight to the
        // superclass.
        if (itemId != -1) {
            itemId += listOffset;

            switch (item.getGroupId()) {
                case GROUP_RINGTONE:
                    // Each sound option checks its flag again, the same flag that decided whether
                    // the entry was added to the menu.
                    if (ringtoneEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case GROUP_NOTIFY:
                    if (notificationSoundEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case GROUP_ALARM:
                    if (alarmSoundEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;

                        // The share text is the item's description; if that comes back empty, the
                        // listening_to text with the app title is used.
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);

                            if (audioItem != null) {
                                String text = getTrackDescription(audioItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case GROUP_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);

                        if (audioItem != null) {
                            boolean isLiveStream = audioItem.getSourceType().isLive();

                            // The item is stored before showDialog, so onPrepareDialog can start
                            // the lookup for it.
                            this.gettingTrackInfoItem = audioItem;

                            showDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                case GROUP_DOWNLOAD:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);

                        // Live streams and items that are not downloadable are skipped. With the
                        // cache service bound, the request goes to it directly; otherwise it is
                        // sent as a DOWNLOAD intent that starts the cache service.
                        if ((audioItem != null) && (audioItem.isDownloadable())
                                && (!audioItem.getSourceType().isLive())) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case GROUP_DOWNLOAD_AND_PLAY:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);

                        // Same checks and routing as GROUP_DOWNLOAD, with the opposite flag
                        // values.
                        if ((audioItem != null) && (audioItem.isDownloadable())
                                && (!audioItem.getSourceType().isLive())) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case GROUP_CANCEL_DOWNLOADS:
                    // Cancelling needs the bound cache service; while it is unbound, nothing
                    // happens.
                    if ((this.playlist != null) && (this.cacheService != null)) {
                        AudioItem audioItem = this.playlist.getItem(itemId);

                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case GROUP_PLAY_TRACK:
                    playTrack(itemId);
                    break;

                case GROUP_PLAY_TRACK_ALREADY_DOWNLOADED:
                    playTrack(itemId);
                    break;

                case GROUP_PAUSE_TRACK:
                    if (this.audioService != null) {
                        // Pausing applies only when the service holds this playlist and the chosen
                        // row is its current track; autoplay is turned off before the pause action
                        // is sent. Stop follows the same rule.
                        boolean isCurrentPlaylist = (this.playlist != null) &&
                                this.playlist.matches(this.audioService.getPlaylist()) &&
                                this.playlist.isCurrentIndex(itemId);
    
                        if (isCurrentPlaylist) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getPauseAction(),
                                    null, this, this.audioService.getClass()));
                        }
                    }
                    break;

                case GROUP_STOP_TRACK:
                    if (this.audioService != null) {
                        boolean isCurrentPlaylist = (this.playlist != null) &&
                                this.playlist.matches(this.audioService.getPlaylist()) &&
                                this.playlist.isCurrentIndex(itemId);
    
                        if (isCurrentPlaylist) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getStopAction(),
                                    null, this, this.audioService.getClass()));
                        }
                    }
                    break;

                case GROUP_GO_TO_BEGINNING: {
                    // For the current track the service rewinds and the stored progress drops to
                    // 0; for any other track only the stored progress is reset, which needs the
                    // cache service. Rows are redrawn only when one of these happened.
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean isCurrentPlaylist = (this.playlist != null) &&
                                this.playlist.matches(this.audioService.getPlaylist()) &&
                                this.playlist.isCurrentIndex(itemId);

                        boolean refresh = false;

                        if (isCurrentPlaylist) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.rewind();

                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getItemUri(itemId), 0);
                            }

                            refresh = true;
                        }
                        else if (this.cacheService != null) {
                            // Reset the stored progress of the track.
                            this.cacheService.setProgress(this.playlist.getItemUri(itemId), 0);
                            refresh = true;
                        }

                        if (refresh) {
                            // Refresh the display.

                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }

                case GROUP_DELETE_TRACK:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);

                        if (audioItem != null) {
                            // Deletion goes to the bound cache service or, when it is unbound, out
                            // as a DELETE intent carrying the track URI.
                            if (this.cacheService != null) {
                                cacheService.deleteCached(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Groups not listed here go to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the list and a stub that is replaced by the radio controls below.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated view keep its own id instead of taking the stub's.
            stub.setInflatedId(ViewStub.NO_ID);
            View stubView = stub.inflate();

            // If inflation gives no view, the stub is hidden; otherwise the title text is
            // recoloured, and a colour that fails to parse leaves the default.
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView) stubView.findViewById(R.id.track_title);

                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        // The buttons are looked up once and wired to onClick; updatePlayPauseButtons repeats the
        // same lazy lookups.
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

        // The theme is resolved once; an index that is already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();

        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            BitmapLoader.loadBitmap(backgroundImage, getResources(),
                    R.drawable.radio57106_background_image);
        }

        View foregroundView = findViewById(R.id.background_frosting);

        if (foregroundView != null) {
            // ARGB colour: alpha 0x7f, 127 of 255, makes the grey frosting about half transparent
            // over the background image.
            foregroundView.setBackgroundColor(0x7f333333);
        }

        // Set only when the manager is still expanding, so the spinner shows for an expansion
        // already under way.
        boolean showRefresh = false;

        // Restores the values written by onSaveInstanceState under the same keys; listState is
        // restored separately, in onRestoreInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // Puts the saved title back at once, so it survives recreation.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingPlaylistSync = false;

        // When the manager is not loading, the playlist is either requested from it (expandable)
        // or built right here from resources; while it is loading, no new request is made here.
        if (!Radio57106_PlaylistManager.isLoading(this)) {
            // The playlist is not being loaded.

            playlistExpandable = Playlist.hasResources(this,
                    R.array.Radio57106_track_types, R.array.Radio57106_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // maxAge stays 0 while track info is shown or pending; otherwise it becomes
                // 86400000 ms, which is 24 × 60 × 60 × 1000.
                long maxAge = 0L;

                if ((!this.showingTrackInfo) && (gettingTrackInfoItem == null)) {
                    // Maximum age of the saved playlist: 24 hours.

                    maxAge = 86400000L;
                }

                loadPlaylist(maxAge);
            }
            else {
                // Without expandable resources, the playlist is built once from the resource
                // arrays and shown at once, with no trip through the manager.
                PlaylistExpander expander = new PlaylistExpander(this);

                this.playlist = expander.setPath("Radio57106/radio_playlist_339868_315366_57106").
                        setResources(this, R.array.Radio57106_track_files,
                                R.array.Radio57106_track_titles,
                                R.array.Radio57106_track_descriptions,
                                R.array.Radio57106_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                updateList(listView);
            }
        }
        else {
            // On a fresh start during loading, expandability is worked out again; after recreation
            // the saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasResources(this,
                        R.array.Radio57106_track_types, R.array.Radio57106_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio57106_PlaylistManager.isExpanding(this)) {
                showRefresh = true;
            }
        }

        if (showRefresh) {
            showRefreshProgress();
        }

        // The hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);

        // The current rotation is recorded; it stays -1 when no display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows map to playlist indices through the offset, but each menu item id is the raw
        // position; onContextItemSelected adds the offset back.
        int itemIndex = info.position + this.listOffset;

        if ((this.playlist != null) && (this.playlist.isValidIndex(itemIndex))) {
            AudioItem audioItem = this.playlist.getItem(itemIndex);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Track info is offered only when the item exists; the sound and share entries
                // depend on their flags, and the ringtone entry also needs a voice-capable device.
                menu.add(GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isVoiceCapable()) {
                menu.add(GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(GROUP_NOTIFY, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Id 0 is built by DialogFactory.
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }

            case TRACK_INFO_PROGRESS: {
                ProgressDialog progDia = new ProgressDialog(this);
                dialog = progDia;

                progDia.setMessage(getString(R.string.getting_track_info));
                progDia.setIndeterminate(true);
                // Cancelling the spinner goes to CancelTaskListener with this activity.
                progDia.setOnCancelListener(new CancelTaskListener(this));
                break;
            }

            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);

                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissFlagListener(this))
                    .setOnCancelListener(new CancelFlagListener(this))
                    .create();
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With the share provider disabled the share item is removed; otherwise its provider gets
        // the same intent the share menu action builds.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();

                provider.setShareHistoryFileName(OUR_SHARE_HISTORY_FILE_NAME);

                Intent intent = buildShareIntent();
                provider.setShareIntent(intent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when refreshing applies, and a spinner requested earlier
        // through startProgressWhenReady is shown now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // The lookup task is cancelled with interruption allowed, and its item is dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfoItem = null;

        this.audioService = null;

        // Image and background drawables are detached from the background view before the
        // reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position plus offset gives the playlist index; negative indices are ignored.
        int itemIndex = position + this.listOffset;

        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass()));
                }
                handled = true;
                break;

            // List position and player state are saved before the playlist is expanded again.
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share: {
                Intent intent = buildShareIntent();

                startActivity(intent);
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so ActionBarHelper and the superclass still
            // receive them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off: {
                // The repeat items count as handled only when a playlist exists.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                handled = true;

                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
        }

        // Items not handled above go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Scroll position and player state are written on every pause, so updateList can restore
        // the scroll position later.
        savePlayerState();

        // Do this last.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Fields are filled only while showingTrackInfo is set and the dialog view exists; a
            // missing title shows the track_has_no_title text.
            if ((showingTrackInfo) && (this.trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, shoutcast and description each show heading, divider line
                // and text together when non-empty, and hide all three otherwise.
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);

                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);

                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);

                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll is done in a runnable posted to the scroll view rather than
                        // inline.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(
                                R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_PROGRESS) {
            // Copied to a local so the posted runnables keep the item even after
            // gettingTrackInfoItem is cleared below.
            final AudioItem trackInfoItem = gettingTrackInfoItem;

            if (trackInfoItem != null) {
                boolean isLiveStream = trackInfoItem.getSourceType().isLive();

                // The task depends on the source: live items use LocalTrackInfoTask on the URI,
                // assets use MetadataTask on an opened asset descriptor, and other items use
                // DownloadInfoTask on the URI. Each task is stored in trackInfoTask so onDestroy
                // can cancel it.
                if (isLiveStream) {
                    LocalTrackInfoCallback callback = new LocalTrackInfoCallback(this, trackInfoItem);
                    LocalTrackInfoTask task = new LocalTrackInfoTask(callback);

                    trackInfoTask = task;
                    task.execute(new String[] { trackInfoItem.getUri() });
                }
                else {
                    TrackInfoCallback callback = new TrackInfoCallback(this, trackInfoItem);

                    if (trackInfoItem.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);

                        trackInfoTask = task;

                        try {
                            String uri = trackInfoItem.getUri();
                            // Without a playlist there is no folder, and the URI is used alone.
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            String actualFileName = uri;

                            // Example: folder "music" and URI "a.mp3" open the asset
                            // "music/a.mp3"; a null or empty folder opens "a.mp3" alone.
                            if ((folder != null) && (!"".equals(folder))) {
                                actualFileName = folder + '/' + uri;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(actualFileName);

                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the lookup is dropped and
                            // ShowInfoRunnable is posted for the item instead.
                            e.printStackTrace();

                            trackInfoTask = null;
                            gettingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowInfoRunnable(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        DownloadInfoTask task = new DownloadInfoTask(callback);

                        trackInfoTask = task;
                        task.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else if (handler != null) {
                // With no stored item there is nothing to look up, so ErrorToastRunnable is posted
                // instead.
                handler.post(new ErrorToastRunnable(this));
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

        // Only expandable playlists are refreshed on restart: the manager's stored status picks
        // between expanding again (EXPANDED) and reloading the saved file with the 24-hour limit
        // (SAVED); any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio57106_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept here; onResume applies it to the list view and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);

        // An earlier sync task is cancelled before a new one starts with radio pointing at this
        // activity.
        if (playlistTask != null) {
            playlistTask.cancel(true);
        }

        playlistTask = new CacheSyncTask();
        playlistTask.radio = this;
        playlistTask.execute();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field, not only in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while the dialog is showing.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The keys match those read in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", this.statusText);
    }

    private Intent buildShareIntent() {
        String text = "";

        // Text priority: the service's current track (the listening_to text for its title, plus
        // the URI when shown), then the local playlist's current item, then the app title.
        // Example: now-playing text "Song" with a shown URI becomes the listening_to text for
        // "Song", a space, and the URI.
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
            String trackName = this.audioService.getNowPlayingText();

            // The no_track placeholder is never shared as a title.
            if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackName);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();

            if ((currentItem != null) && (currentItem.isUriShown())) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += currentItem.getUri();
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            text = getTrackDescription(this.playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(), themeIndex);

        this.mediaType = PodcastPreferences.getDefaultPlayMode(this);

        // serviceBinding stops a second bind while one is pending; onStop resets both flags after
        // unbinding.
        if ((!this.serviceBound) && (!serviceBinding)) {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.serviceStarted) {
            // The cache service is bound unless serviceStarted is already set; onStop unbinds it
            // only when that flag is set.
            bindService(new Intent(this, AudioCacheService.class), radioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and clears the field, so registrations never pile up across start and
        // stop cycles.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Radio57106$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new Radio57106$SetRingtoneReceiver(this);

            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistReceiver = new Radio57106$PlaylistManagerReceiver(this);

            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }

        // The UI is brought up to date with the service as it stands when onStart runs.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved unless the manager is already saving.
        if ((this.playlistExpandable) && (Radio57106_PlaylistManager.isSaving(this) == false)) {
            savePlaylist();
        }

        if (this.playlistTask != null) {
            this.playlistTask.cancel(true);
            this.playlistTask = null;
        }

        if (this.serviceBound) {
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.serviceStarted) {
            unbindService(radioServiceConnection);
            this.serviceStarted = false;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // These views are looked up again on later use: the title by setTrackTitle, the seek bar
        // by the receiver's Stopped case.
        trackTitleView = null;
        seekBar = null;

        // Both the spinner and a pending spinner request are dropped.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * The text is recorded in statusText even when the view is missing, so it can be saved and
     * restored.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds "title (artist, album, year)" from the parts that are present, adds the URI when the
     * item shows it, and uses the URI alone when there is no title; the result always goes through
     * the listening_to format. Example: title "Song", no artist, album "LP", year "1999" gives
     * "Song (LP, 1999)".
     */
    private String getTrackDescription(AudioItem audioItem) {
        String desc = "";

        if (audioItem != null) {
            String title = audioItem.getTitle();

            if (title != null && title.length() > 0) {
                desc = title;

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                if (hasArtist || hasAlbum || hasYear) {
                    desc += " (";

                    if (hasArtist) {
                        desc += artist;

                        if (hasAlbum) {
                            desc += ", " + album;
                        }

                        if (hasYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        desc += album;

                        if (hasYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        desc += year;
                    }

                    desc += ")";
                }
                
                if (audioItem.isUriShown()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    
                    desc += audioItem.getUri();
                }
            }
            else {
                String uri = audioItem.getUri();

                if ((uri != null) && (uri.length() > 0)) {
                    desc = audioItem.getUri();
                }
            }
        }

        desc = getString(R.string.listening_to, desc);
        return desc;
    }

    /**
     * Pause shows and play hides only when isPlayer is true and the service holds this playlist;
     * otherwise play shows. Both buttons are looked up lazily.
     */
    void updatePlayPauseButtons(boolean isPlayer) {
        boolean isVisible = isPlayer && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isVisible) {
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
            if (isVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for it.
     */
    boolean isTrackCached(String uri) {
        return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(this.cacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Selects the index locally; then, given an item and a bound service, hands the service this
     * playlist with autoplay off and sends the play action with TRACK_INDEX.
     */
    void playTrack(int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }

        // The item comes from the list adapter, so the adapter must already be set and itemIndex
        // must be a valid position in it.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(itemIndex);

        if ((audioItem != null) && (this.audioService != null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);

            Intent intent = new Intent(this.audioService.getPlayAction(),
                    null, this, this.audioService.getClass());

            intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", itemIndex);
            startService(intent);

            // Clearing the title view lets updatePlaybackUi set the title from the service again.
            trackTitleView = null;

            // When the service is not yet bound, the play intent doubles as the bind intent;
            // otherwise the UI is refreshed at once.
            if (!this.serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Makes trackList the service's playlist. If the service holds a list that matches neither the
     * activity's playlist nor trackList, it returns and leaves the service alone. If the service's
     * list matches trackList but not the activity's playlist, the service's current track is found
     * in trackList first. The player state is then copied over; with no playlist in the service,
     * trackList is simply set.
     */
    void syncServicePlaylist(Playlist trackList) {
        if ((this.audioService != null) && (trackList != null)) {
            Playlist audioServicePlaylist = this.audioService.getPlaylist();

            if (audioServicePlaylist != null) {
                // Make sure the current track and player state are synchronized with
                // the playlist.

                if (!audioServicePlaylist.matches(this.playlist)) {
                    if (!audioServicePlaylist.matches(trackList)) {
                        return;
                    }

                    int currentIndex = audioServicePlaylist.getCurrentIndex();

                    if ((currentIndex == -1) || (!AudioItem.isSame(audioServicePlaylist.getItem(currentIndex),
                            this.audioService.getCurrentItem()))) {
                        AudioItem currentItem = this.audioService.getCurrentItem();

                        if (currentItem != null) {
                            // Lookup by item, then by URI. If the service's current item is at
                            // index 4 of trackList, trackList moves to 4; -1 from both lookups
                            // leaves trackList's index as it was.
                            currentIndex = trackList.indexOf(currentItem);

                            if (currentIndex == -1) {
                                currentIndex = trackList.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }

                    if (trackList.isValidIndex(currentIndex)) {
                        trackList.setCurrentIndex(currentIndex);
                    }
                }

                trackList.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(trackList);
            this.audioService.refreshPlaylist();
        }
    }

    void updateList(ListView listView) {
        if (listView != null) {
            // The adapter is created on the first call; later calls reuse it and only swap the
            // playlist.
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, this.playlist, R.layout.audio_list_row_radio57106));
            }
            else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Scroll position written by savePlayerState; it is 0 and 0 when nothing was saved.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingPlaylistSync && (this.playlist != null) && (this.audioService != null)) {
                boolean isCurrentPlaylist = this.playlist.matches(this.audioService.getPlaylist());

                // Precedence makes this isIdle() || (isActive() && !isCurrentPlaylist): track 0
                // starts when the service is idle, or busy with another playlist.
                if (this.audioService.isIdle() || this.audioService.isActive() && !isCurrentPlaylist) {
                    playTrack(0);
                }

                pendingPlaylistSync = false;
            }
        }
    }

    private void savePlayerState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // Pixel top of the first visible row, 0 when the list has no children, so the exact scroll
        // offset can be restored.
        int listTop = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Player state and current index are stored only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when both exist and the service's playlist matches this one; the service receiver, the
     * previous and next buttons and the UI refresh all rely on it.
     */
    final boolean isPlayingCurrentPlaylist() {
        return (this.audioService != null) && (this.playlist != null)
                && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Does nothing unless the service holds this playlist.
     */
    final void updatePlaybackUi() {
        if ((this.audioService != null) && (isPlayingCurrentPlaylist())) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is only replaced when the title view has been cleared, as onStop and
                // playTrack do.
                if (trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }

                int pos = this.audioService.getPosition();

                // -1 from getPosition is shown as 0:00.
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                }
                else {
                    setTimeText("0:00");
                }

                if ((this.audioService.isPlaying()) && (timeCurrentView != null)) {
                    // progressUpdater is posted one second ahead only while playing and only when
                    // the time view exists.
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The time view is looked up lazily; with no view the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /** The helper classes set the time text through this. */
    static void updateTimeText(Radio57106 radio, String text) {
        radio.setTimeText(text);
    }

    /** Drops the item whose track info is being looked up. */
    static void resetTrackInfo(Radio57106 radio) {
        radio.gettingTrackInfoItem = null;
    }

    /** A new track info dialog starts scrolled to the top. */
    static void resetTrackInfoScroll(Radio57106 radio) {
        radio.trackInfoScrollY = 0;
    }

    /** Drops the finished or cancelled track info lookup. */
    static void clearTrackInfoTask(Radio57106 radio) {
        radio.trackInfoTask = null;
    }

    /** The repeat mode the service connections hand to AudioService. */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String message = "";

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                message = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                message = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                message = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return message;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for TYPE_RINGTONE a voice-capable device. Each failure shows its own toast; success hands
     * the item, the folder and the type to SetRingtoneService.
     */
    private void setAsRingtone(int itemId, int ringtoneType) {
        // Make sure the external storage is available.

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(itemId) ?
                        this.playlist.getItem(itemId) : null;

                if (audioItem != null) {
                    SourceType type = audioItem.getSourceType();

                    if (type.isLive()) {
                        String ringtoneTypeString = getRingtoneTypeName(ringtoneType);

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeString), Toast.LENGTH_LONG).show();
                    }
                    else if ((!isVoiceCapable()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A device counts as voice-capable unless it reports PHONE_TYPE_NONE; a missing telephony
     * service also counts as capable.
     */
    private boolean isVoiceCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean voiceCapable = (manager == null) || (
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return voiceCapable;
    }

    /**
     * Asks the manager to load the saved JSON file within the given age limit; the playlist
     * receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.LOAD", null,
                this, Radio57106_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57106_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist travels through the manager's static current playlist rather than the intent,
     * so it is set before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.SAVE", null,
                this, Radio57106_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57106_playlist.json");
        Radio57106_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Builds a fresh playlist with PlaylistExpander, puts it in the manager and sends an EXPAND
     * request with the resource array ids, asking for a save afterwards; the refresh spinner runs
     * until the receiver hides it.
     */
    final void expandPlaylist() {
        int filesId = R.array.Radio57106_track_files;
        int titlesId = R.array.Radio57106_track_titles;
        int descriptionsId = R.array.Radio57106_track_descriptions;
        int typesId = R.array.Radio57106_track_types;

        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57106_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist trackList = expander.setPath("Radio57106/radio_playlist_339868_315366_57106").
                setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (trackList != null) {
            // The fresh list is left with the manager; the receiver reads it back with
            // getCurrentPlaylist after PLAYLIST_EXPANDED.
            Radio57106_PlaylistManager.setCurrentPlaylist(trackList);

            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", filesId);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", titlesId);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsId);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesId);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57106_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If building fails, a toast is shown and the list is redrawn with the current
            // playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Shows the spinner on the refresh item or, before the menu exists, records the request so
     * onCreateOptionsMenu can show it.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            // The menu is not ready yet; start the progress once it is created.
            startProgressWhenReady = true;
        }
    }

    /**
     * Removes the spinner if shown and also drops a pending request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Connections built with this activity; onStart, playTrack and onStop bind and unbind through
     * them.
     */
    private ServiceConnection audioServiceConnection = new RadioPlaybackConnection(this);
    private ServiceConnection radioServiceConnection = new RadioCacheConnection(this);
    private Radio57106$AudioServiceReceiver audioServiceReceiver;
    private Radio57106$SetRingtoneReceiver setRingtoneReceiver;

    private Toast statusToast = null;
    /**
     * Feature switches: the share provider and the three sound options start off and plain sharing
     * starts on; they are read when menus are built and when items are chosen.
     */
    private boolean shareProviderEnabled = false;
    private boolean shareEnabled = true;
    private boolean alarmSoundEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean ringtoneEnabled = false;
    /**
     * Read by onStart, playTrack and onStop; onStop clears it after unbinding.
     */
    boolean serviceBound = false;

    /**
     * True from a bind request until onStop.
     */
    private boolean serviceBinding = false;
    /**
     * Guards the cache-service bind in onStart and its unbind in onStop.
     */
    boolean serviceStarted;
    private int displayRotation = -1;

    /**
     * Context-menu group ids; onContextItemSelected dispatches on them, while each item id carries
     * the row position.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFY = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 12;
    private static final int GROUP_CANCEL_DOWNLOADS = 13;
    private static final int GROUP_PLAY_TRACK = 14;
    private static final int GROUP_PLAY_TRACK_ALREADY_DOWNLOADED = 15;
    private static final int GROUP_PAUSE_TRACK = 16;
    private static final int GROUP_STOP_TRACK = 17;
    private static final int GROUP_GO_TO_BEGINNING = 18;
    private static final int GROUP_DELETE_TRACK = 19;

}
