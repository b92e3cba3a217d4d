/*
 * A radio playlist screen that lists the tracks, shows play, pause and stop buttons, a time
 * display and a now-playing title. It drives playback by sending intents to AudioService, which it
 * binds in onStart to read its state. Radio57124_PlaylistManager loads, expands and saves the
 * playlist through service intents, and the results come back as broadcasts to receivers
 * registered in onStart and removed in onStop. Those receivers and helper tasks read and write the
 * package-visible fields here. Shuffle and repeat choices persist in shared preferences and the
 * list scroll in activity preferences, while track info is fetched behind dialog 3 and shown in
 * dialog 2.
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
import android.widget.ListAdapter;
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

public class Radio57124 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sStartEnabled = true;

    /**
     * One ThemeHelper shared by all instances; onCreate asks it for the list style of the action
     * bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper once, and onStart applies
     * it to the action bar again.
     */
    int themeId = -1;

    private ImageView backgroundImage;

    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it after a load or expand,
     * and it can differ from the service's playlist, which isPlayingThisPlaylist compares.
     */
    Playlist playlist;

    private Radio57124$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Kept only while the options menu has a refresh item; a null value makes showRefreshProgress
     * defer the spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * Looked up lazily by setTrackTitle. onStop and playTrack drop it, so the next title write
     * finds the view again.
     */
    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * The time text view, looked up lazily by setTimeText and shared with the receivers, which
     * check it before use.
     */
    TextView currentTimeView;

    /**
     * Nulled in onStop; the Stopped branch of AudioServiceReceiver looks it up again.
     */
    SeekBar seekBar;

    /**
     * Null until a service reference is held, and again after onDestroy; its uses check it first.
     */
    AudioService audioService;

    private Radio57124$AudioServiceReceiver audioServiceReceiver;

    /**
     * Remembers a spinner request made before the refresh item existed. onCreateOptionsMenu acts
     * on it, and it survives recreation through the saved state.
     */
    private boolean showProgressWhenReady;

    /**
     * Whether the options menu keeps its refresh item; it is true for playlists built from the
     * track resource arrays.
     */
    private boolean needRefreshAction;

    private SourceType sourceType = SourceType.STREAM;

    /**
     * A single Toast reused by showToast, so a new mode message replaces the one on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;

    AudioCacheService audioCacheService;

    /**
     * Set by onRetainNonConfigurationInstance and cleared again at the next onPause.
     */
    private boolean isRetainingInstance;

    private Radio57124$SetRingtoneReceiver setRingtoneReceiver;

    boolean isServiceBound = false;

    /**
     * Set before bindService and cleared with isServiceBound in onStop, so onStart does not bind
     * again while an earlier bind is still pending.
     */
    private boolean isBinding = false;

    /**
     * These enable flags decide which context menu entries onCreateContextMenu adds and which
     * groups onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action item from the menu.
     */
    private boolean showShareAction = false;

    /**
     * Root view of the track info dialog, inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Track info strings shown by dialog 2, saved to and restored from the instance state bundle.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * True while dialog 2 shows track info. Together with pendingTrackItem, it decides whether
     * onCreate passes a zero maximum age to the playlist load.
     */
    boolean showingTrackInfo;

    int trackInfoScrollY;

    /**
     * The fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * True when the track types and files resource arrays exist; it gates loading, saving, restart
     * handling and the refresh action.
     */
    private boolean playlistIsExpandable;

    /**
     * When true, refreshList starts track 0 if the service is idle or paused on another playlist,
     * then clears the flag; onCreate starts it false.
     */
    boolean needsSync;

    boolean hasPendingIntent = false;

    /**
     * The cache sync task started in onResume. Each resume replaces it, and onStop cancels it.
     */
    private CacheSyncTask6 loadTask;

    /**
     * List scroll state, saved in onSaveInstanceState and applied, then cleared, in onResume.
     */
    private Parcelable savedListState;

    /**
     * Added to list positions to get playlist indices in the click and context menu handlers.
     */
    private int listOffset;

    /**
     * True while the cache service is bound. onStart binds only when it is false, and onStop
     * unbinds and clears it.
     */
    boolean pendingCache;

    /**
     * The item whose track info is being fetched; it is saved as GettingTrackInfo so a recreated
     * screen can start the fetch again.
     */
    AudioItem pendingTrackItem;

    /**
     * The last text passed to setTrackTitle, kept even when no title view is found; it is saved as
     * StatusText.
     */
    String statusText;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();

    ArtworkLoadTask playlistTask;
    
    /**
     * The display rotation read at the end of onCreate; it is -1 until then.
     */
    private int lastRotation = -1;

    private ServiceConnection audioServiceConnection = new AudioServiceConnection22(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);

    /**
     * Started for a paused player and stopped for the other player states by the receivers.
     */
    ProgressTicker positionUpdater = new ProgressTicker(new PlayerBlinkTask(this));

    /**
     * Posted to the time view one second after updateNowPlaying, while the service is playing.
     */
    Runnable positionRunnable = new PlayerProgressTask(this);

    /**
     * Builds share text for an item: the title, then artist, album and year in parentheses with
     * empty parts skipped, then the URI when isUriShown. With no title, the URI alone is used. For
     * example, title "Song", artist "A", empty album and year "1999" give "Song (A, 1999)".
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                result = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Separators follow the first part present: an album with a year gives "(Album,
                // 1999)", and a year alone gives "(1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        result += year;
                    }
                    
                    result += ")";
                }
                
                if (item.isUriShown()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
            else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        
        // The text is always wrapped by the listening_to string as its format argument, even when
        // it is empty, as it is for a null item.
        result = getString(R.string.listening_to, result);
        
        return result;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A null view makes the click do nothing.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the shown playlist to the service before sending the play intent. The
                // service starts from the playlist's current index, or from index 0 when there is
                // no playlist. With no service reference, the click is ignored.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null) {
                        startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    }
                    else {
                        startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", 0);
                    }
                    // PLAYER_TYPE 3 is the same value onStart binds with.
                    startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // Previous goes to the service only when it plays this playlist. Otherwise only
                // the shown playlist's index moves, and the adapter redraw shows the new selection
                // without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.next) {
                // Next follows the same rule as previous, with a MANUAL advance on the shown
                // playlist when the service is elsewhere.
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle turns it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The current mode comes from the saved preference, not from the playlist, and
                // cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. The stored name must be a
                // RepeatMode constant, since valueOf throws otherwise; setRepeatMode writes it.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id holds the adapter position set in onCreateContextMenu, and listOffset
        // turns it into a playlist index, while the group id picks the action. An id of -1 and
        // unknown groups go to the superclass. Known groups report handled even when their checks
        // skip the work.
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 act only while their enable flag is set.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Share builds plain text for the chosen item. A missing item or playlist
                        // shows an error toast, and then no share activity is started.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String listeningTo = buildNowPlayingText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }
                            else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // onPrepareDialog for dialog 3 reads pendingTrackItem to start the
                            // fetch, so the item must be stored before showDialog.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to downloadable items that are not live. A bound
                        // cache service is called directly; otherwise a DOWNLOAD intent with the
                        // URI and autoplay flag starts it. Group 11 asks for autoplay and group 12
                        // does not.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without one, nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only on the service's current track, and only while the
                    // service holds this playlist. Auto-play is turned off before the intent is
                    // sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Restarting the current track rewinds the player and clears its cached
                        // progress. Any other track only has its cached progress set to 0, which
                        // needs the cache service. The list redraws only when one of these
                        // happened.
                        boolean restart = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            restart = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            restart = true;
                        }

                        if (restart) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Deletes the cached copy directly, or through a DELETE intent when the
                        // cache service is not bound.
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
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
        setContentView(R.layout.audio_list);
        // Controls are inflated from a stub. An inflated ID of View.NO_ID keeps the layout's
        // own root ID instead of assigning one.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView noTrackText = (TextView)controls.findViewById(R.id.track_title);
                if (noTrackText != null) {
                    try {
                        // A color the parser rejects leaves the layout's own text color.
                        noTrackText.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException iaex) {
                        // ignore
                    }
                }
            }
        }
        // The play, pause and stop buttons are found once, and onClick handles their clicks.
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

        // Resolved only on the first creation of this instance, while the field still holds -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setup(actionbar, false, sThemeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        
        ListView listView = getListView();
        
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57124_background_image);
        }
        
        View frostingOverlay = findViewById(R.id.background_frosting);
        if (frostingOverlay != null) {
            frostingOverlay.setBackgroundColor(0x7F333333);
        }
        
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info fetch counts as pending when an item was being fetched or the info
            // dialog was showing.
            trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            String title = savedInstanceState.getString("StatusText");
            if (title != null) {
                // Restores the title saved as StatusText; setTrackTitle also stores it in
                // statusText again.
                setTrackTitle(title);
            }
            
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsSync = false;
        
        if (!Radio57124_PlaylistManager.isLoadingOrExpanding(this)) {
            // No load or expand is active, so try to load the playlist
            
            playlistIsExpandable = Playlist.hasResources(this,
                    R.array.Radio57124_track_types, R.array.Radio57124_track_files);
            // Expandable playlists come from the manager. The load accepts a saved copy up to 24
            // hours old (24 × 60 × 60 × 1000 = 86,400,000 ms), but passes 0 when track info is
            // showing or pending.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                
                long maxAge = 0L;
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAge = 24L * 60L * 60L * 1000L;
                }
                loadPlaylist(maxAge);
            }
            else {
                // Otherwise the playlist is built here with PlaylistExpander and shown at once,
                // with no manager request.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio57124/radio_playlist_339868_315366_57124")
                        .setResources(this, R.array.Radio57124_track_files,
                                R.array.Radio57124_track_titles,
                                R.array.Radio57124_track_descriptions,
                                R.array.Radio57124_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else {
            // A load or expand is already running. A fresh start still decides whether the refresh
            // action is needed, while a recreated screen keeps the flags restored from the bundle.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.hasResources(this,
                        R.array.Radio57124_track_types, R.array.Radio57124_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            
            // Playlist expand active
            if (Radio57124_PlaylistManager.isExpanding(this)) {
                // showRefreshProgress defers the spinner until the options menu exists.
                showRefreshProgress();
            }
        }
        
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);
        
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info is cast to AdapterContextMenuInfo, as supplied for rows of the list
        // registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each entry carries the adapter position as its item id, not the playlist index,
                // and onContextItemSelected adds listOffset back. The track info entry exists only
                // when the item could be read.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs a phone radio, as checked by isPhoneAvailable.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused, and onPrepareDialog fills them each
        // time they are shown.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new PlaybackCancelListener(this))
                        .create();

                break;
            case 3:
                
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog passes control to CancelTaskDialogListener with
                // this screen.
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The screen's own menu is inflated before the default menu, so its items come first.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider receives a share intent built from the now-playing state at the
                // time the menu is created.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // before the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioServiceToDestroy = audioService;
        // The running track info fetch is cancelled with interruption allowed, and the references
        // to the service, pending item and background image are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared from the view that
            // BitmapLoader filled in onCreate.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter position plus listOffset gives the playlist index; a negative result is
        // ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                
                handled = true;
                break;
                
            // The list position is saved first, so refreshList can restore it after the expanded
            // playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
                
            case R.id.shuffle_mode_on:
                // The shuffle menu items change the mode without showing a toast.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items need a playlist; without one, they pass on to the helper and
                // the superclass.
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
                
                Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                t.show();
                handled = true;
                break;
        }

        // Items not handled above go to ActionBarHelper, then to the superclass.
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            }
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
        // Saves the list scroll and player state each time the screen leaves the foreground, for
        // refreshList to restore.
        saveListPosition();
        isRetainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a managed dialog is shown. Dialog 2 is filled from the trackInfo fields,
        // but only while showingTrackInfo is set and its view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView bar = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (bar != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        bar.setText(trackInfoTitle);
                    }
                    else {
                        bar.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Each section below follows one rule: its heading, divider line and text are
                // shown when the value is non-empty and hidden otherwise. Any view missing from
                // the layout is skipped.
                View heading = null;
                View line = null;
                
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the description text is laid out.
                            scrollView.post(new ScrollToPositionTask2(this, scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Each showing of dialog 3 starts a fetch for pendingTrackItem. Live items use
            // LocalTrackInfoTask on the URI, non-live assets use MetadataTask on the opened asset,
            // and other items use DownloadInfoTask on the URI; the task is kept in trackInfoTask.
            final AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.getSourceType().isLive()) {
                    pendingTrackItem = audioItem;
                    MetadataCallback2 metadataCallback = new MetadataCallback2(this, audioItem);
                    LocalTrackInfoTask localTask = new LocalTrackInfoTask(metadataCallback);
                    trackInfoTask = localTask;
                    localTask.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingTrackItem = audioItem;
                    TrackInfoCallback2 infoCallback = new TrackInfoCallback2(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(infoCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String assetPath = audioItem.getUri();
                            // Asset paths are prefixed with the playlist folder. Example: folder
                            // "f", URI "a.mp3" gives "f/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + '/' + assetPath;
                            }
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException iex) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoRunnable is posted for the item instead of running a task.
                            iex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        DownloadInfoTask downloadTask = new DownloadInfoTask(infoCallback);
                        trackInfoTask = downloadTask;
                        downloadTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorToast7(this));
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
        // Only expandable playlists react. An EXPANDED status leads to a new expand, a SAVED
        // status to a load that accepts a copy up to 24 hours old, and any other status to
        // nothing.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57124_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it once the list is ready, then clears it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
        // Brings the cache marks of the rows in line with the player, replacing a running sync.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheSyncTask6();
        loadTask.radio = this;
        loadTask.execute();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the configuration change; the flag stays set until the next onPause.
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so a resume without recreation reapplies it in
        // onResume.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // The keys written here are the ones onCreate reads back. GettingTrackInfo is written only
        // while a fetch is pending, so its absence reads as null.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Written only while the dialog shows, from the live scroll view; onCreate reads 0
                // when the key is absent.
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
        
        outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
        // The default play mode is read again on each start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binding happens once per start cycle: isBinding blocks a repeat before the connection is
        // reported, and onStop clears both flags.
        if (!isServiceBound && !isBinding) {
            isBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null,
                    this, AudioService.class);
            // PLAYER_TYPE 3 is the same value the play intents in onClick carry.
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; pendingCache is set once it is
        // connected and cleared when onStop unbinds it.
        if (!pendingCache) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when absent. onStop unregisters and nulls
        // all three, so every start registers new instances, and with no handler given their
        // broadcasts arrive on the main thread.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57124$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57124$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57124$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the time, buttons and title in line with the service when a service reference is
        // already held.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when it is expandable and the manager is neither saving nor
        // expanding.
        if (playlistIsExpandable && !Radio57124_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds only what is bound and clears the flags, so the next onStart binds again.
        if (isServiceBound) {
            unbindService(audioServiceConnection);
            isServiceBound = false;
            isBinding = false;
        }
        if (pendingCache) {
            unbindService(cacheServiceConnection);
            pendingCache = false;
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
        // The views are dropped so the next writes look them up again, and any spinner is hidden.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioServiceToUnload = audioService;
    }

    /**
     * Asks the manager to load the saved Radio57124_playlist.json, passing the maximum accepted
     * age in milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.LOAD", null, this,
                Radio57124_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57124_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Shows the current playlist: it creates the PlaylistAdapter on the first call and otherwise
     * swaps its playlist, then restores the scroll saved by saveListPosition. A null list view
     * makes the call do nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57124));
            } else {
                // An existing adapter is taken to be a PlaylistAdapter.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // The defaults are row 0 at offset 0 when nothing was saved.
                this.getListView().setSelectionFromTop(position, top);
            }
            // A pending sync starts track 0 when the service is idle, or paused on a different
            // playlist; a service paused on this playlist is left alone. Once the service and
            // playlist are present, the flag is cleared after this check.
            if (needsSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /* Hands the new playlist to the service, keeping the service's current track selected in it. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist is handed the new one directly, without any state copy.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service's playlist matches the shown one, no index is chosen; the state
                // is copied and the new playlist handed over. If it matches neither the shown nor
                // the new playlist, the method returns without handing anything over.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if the item at it is the service's current
                    // item. Otherwise the current item is searched in the new playlist, first as
                    // an item, then by URI. For example, if index 3 holds another item and the
                    // current item sits at 5 in the new playlist, 5 is selected.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        if (serviceTrack != null) {
                            trackIndex = newPlaylist.indexOf(serviceTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(serviceTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves that playlist's own
                    // current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's player state whenever the service already
                // had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }
    
    /**
     * Maps a RingtoneManager type to its label, and the ringtone case reaches the default's break.
     * Any other type throws IllegalArgumentException, which ends setRingtone before its toast is
     * shown.
     */
    private String getTypeLabel(int which) {
        String selectedAction = null;
        switch (which) {
            case RingtoneManager.TYPE_ALARM:
                selectedAction = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                selectedAction = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                selectedAction = getString(R.string.ringtone);
            default:
                break;
        }
        if (selectedAction == null) {
            throw new IllegalArgumentException("Invalid type: " + which);
        }
        return selectedAction;
    }
    
    /**
     * Applies the mode to the service and to the shown playlist, stores its name under REPEAT_MODE
     * where onClick reads it, and shows a toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPref = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next repeat click reads the new mode.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * statusText is set even when no title view exists, so the saved state and the receivers'
     * comparisons still see the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Builds a playlist from the path alone and registers it with the manager as current before
     * sending EXPAND with the resource array ids, the file name and SAVE_AFTER_EXPANDING. The
     * spinner shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING answer hides it. If no playlist
     * is built, a toast appears and the list refreshes with the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio57124_PlaylistManager.class);
        Playlist playlist2 = new PlaylistExpander(this)
                .setPath("Radio57124/radio_playlist_339868_315366_57124")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist2 != null) {
            Radio57124_PlaylistManager.setCurrentPlaylist(playlist2);
            
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57124_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57124_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57124_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57124_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                    "Radio57124_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }
    
    /**
     * Unlike setRepeatMode, the mode goes to the service's playlist object rather than to the
     * service, and it is stored under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPref = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Creates the Toast once and then only changes its text, so quick successive messages replace
     * each other.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Takes the mode from the shown playlist first, then from the service, and uses SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Saves the first visible row and its top offset in pixels for refreshList to restore with
     * setSelectionFromTop. The offset is negative when the row is partly scrolled off and 0 when
     * the list has no rows. With a playlist, its player state name and current index are stored
     * too.
     */
    private void saveListPosition() {
        int listPosition = getListView().getFirstVisiblePosition();
        int offset;
        View topView = getListView().getChildAt(0);
        offset = topView == null ? 0 : topView.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPosition);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when a service and a playlist both exist and the service's playlist matches the
     * shown one. The receivers, the button states and the previous and next buttons all depend on
     * it.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }
    
    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE reports that there is
     * no phone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Text sources, in order: the service's now-playing text when it has a current track and the
     * text is not no_track, plus the URI when shown; then the shown playlist's current item; then
     * the screen title. For example, text "Song" with a shown URI gives the listening_to text for
     * "Song", a space and the URI.
     */
    private Intent buildShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }
    
    /**
     * Without the refresh item, the request is remembered and onCreateOptionsMenu applies it
     * later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        }
        else {
            showProgressWhenReady = true;
        }
    }
    
    /**
     * Also cancels a deferred request, so a spinner requested before the menu existed does not
     * appear.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgressWhenReady = false;
    }
    
    /**
     * Acts only when the service plays this playlist. With a current track, the time comes from
     * the service position, with -1 shown as 0:00, and positionRunnable is scheduled one second
     * later while playing. The title is set only while no title view is cached.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionRunnable, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }

            // Within this branch, the buttons follow the service's isPlaying.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Registers this screen's playlist with the manager as current, then sends SAVE for
     * Radio57124_playlist.json. The answer arrives as PLAYLIST_SAVED or ERROR at
     * PlaylistManagerReceiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.SAVE", null,
                this, Radio57124_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57124_playlist.json");
        Radio57124_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Pause shows only when the service is playing and holds this playlist, and play shows
     * otherwise, so only one of the two is visible. For example, playback of another playlist
     * leaves play visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Checks in order for mounted external storage, a playlist, a valid index, a non-live item,
     * and a phone radio when the type is ringtone, and each failure shows its own toast. When all
     * pass, the item, the playlist folder and the type go to SetRingtoneService, whose result
     * broadcasts reach SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSourceType().isLive()) {
                        Toast toast = Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
    
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
    
                        startService(intent);
                    }
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Selects the index in the shown playlist before reading the row item, then hands the playlist
     * to the service, turns auto-play off and sends a play intent with TRACK_INDEX. Nothing is
     * sent without a service reference or a row item.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item is read from the adapter at the same index, so adapter rows and playlist
        // indices must line up.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Dropped so the next title write looks the view up again.
                trackTitleView = null;
                // When the service is not yet bound, the same play intent is used to bind, and
                // isBinding is set so onStart does not bind again.
                if (!isServiceBound) {
                    isBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // The service was already bound to the activity. Just sync
                    // up the view with the current service options.
                    updateNowPlaying();
                }
            }
        }
    }
    
    /**
     * Looks up the time view lazily and keeps it for the receivers and the position updates.
     */
    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /*
     * Members the helper classes (AudioServiceConnection22, CacheServiceConnection22,
     * PlayerProgressTask, CacheSyncTask6 and the track-info callbacks) call under these names.
     */

    /** The elapsed-time text for a position in milliseconds, "m:ss". */
    static String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    /** True when the cached file of the given URI exists. */
    static boolean isItemInUse(Radio57124 radio, String uri) {
        return radio.isCached(uri);
    }

    /** The repeat mode the service is given when this screen connects to it. */
    static RepeatMode defaultRepeatMode() {
        // The same OFF value that PlaylistManagerReceiver and expandPlaylist apply to playlists.
        return RepeatMode.OFF;
    }

    /** Forgets the item whose track info was requested; its fetch has ended. */
    void clearTrackInfo() {
        pendingTrackItem = null;
    }

    /** New track-info text starts scrolled to the top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Forgets the track-info task once it has delivered or was cancelled. */
    void clearTrackInfoTask() {
        trackInfoTask = null;
    }
}
