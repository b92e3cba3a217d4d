/*
 * Android list activity for a radio playlist. It shows the tracks, drives an AudioService and an
 * AudioCacheService through intents and bindings, and keeps the play controls, track title and
 * elapsed time in step with them. A playlist is either built directly from resources or loaded and
 * expanded by Radio57118_PlaylistManager; the manager's results arrive through the
 * playlist-manager receiver, which calls the static helpers at the bottom. onStart binds both
 * services and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * broadcasts only reach the screen between those calls. Shuffle and repeat choices go to named
 * shared preferences, while the list position and player state go to the activity's own
 * preferences.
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
 * Keeps its state in package-visible fields so the receivers and listener classes in this package
 * can read and update it. Those classes get at private behaviour through the static helpers at the
 * end.
 */
public class Radio57118
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Routes clicks on the player controls and mode boxes. Play, pause and stop become intents to
     * the service and need it bound. Previous and next go to the service only while it holds this
     * playlist. Otherwise they just move the playlist's current index and redraw the rows, or show
     * a toast when there is no playlist. The shuffle box toggles between two modes and the repeat
     * box cycles through three. A null view does nothing.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {   
            int id = v.getId();
            
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Handing the service this playlist before the play intent means playback
                    // starts on this list even if the service was playing another one.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    
                    Intent intent = new Intent(audioService.getPlayAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    
                    int currentTrack;
                    
                    if (playlist != null)
                    {
                        // Play starts from the playlist's current index, or from track 0 when
                        // there is no playlist.
                        currentTrack = playlist.getCurrentIndex();
                    }
                    else
                    {
                        currentTrack = 0;
                    }
                    
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", currentTrack);
                    // onStart sends the same player-type value when it binds with the START
                    // action.
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                    
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // isServicePlaying also guarantees audioService is non-null, so the service calls
                // in this branch need no separate check.
                if (isServicePlaying())
                {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                                                      null,
                                                      Radio57118.this,
                                                      audioService.getClass());

                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    // the service isn't playing this list, so just move the selection
                    playlist.moveToPrevious();
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Radio57118.this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isServicePlaying())
                {
                    Intent serviceIntent = new Intent(audioService.getSkipAction(),
                                                      null,
                                                      Radio57118.this,
                                                      audioService.getClass());

                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    // the service isn't playing this list, so just move the selection
                    playlist.advance(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Radio57118.this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // getShuffleMode reads the activity's playlist, then the service's, then falls
                // back to SEQUENTIAL. Only SEQUENTIAL switches to SHUFFLE; any other mode switches
                // to SEQUENTIAL.
                PlaylistMode shuffleMode = getShuffleMode();
                
                if (shuffleMode == PlaylistMode.SEQUENTIAL)
                {
                    applyShuffleMode(PlaylistMode.SHUFFLE,
                                     "Shuffle is on.");
                }
                else
                {
                    applyShuffleMode(PlaylistMode.SEQUENTIAL,
                                     "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Reads the mode stored by applyRepeatMode, with OFF when nothing is stored. It
                // cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A stored string
                // that is not a RepeatMode name makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
                {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                        getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                        getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                        getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
    }
    
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Context-menu items carry the visible row position as their id and the action as their group
     * id, as built in onCreateContextMenu. Adding listOffset turns the id back into a playlist
     * index. Groups 1 to 4 and 6 match the MENU_GROUP constants. An unmatched group, or an id of
     * -1, goes to the superclass. Every matched group returns true, even when a flag or a null
     * check stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true; // presume we'll be able to process the item
        
        int id = item.getItemId();
        
        if (id != -1)
        {
            // Example: with listOffset 0, a long-press on the third visible row gives id 2, so
            // position is 2.
            int position = listOffset + id;

            switch (item.getGroupId())
            {
                case 1:
                    // The ringtone, notification and alarm entries are each gated by their flag.
                    // With the flag false, the item is consumed with no effect.
                    if (ringtoneEnabled)
                    {
                        setRingtoneFromItem(position,
                                            RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled)
                    {
                        setRingtoneFromItem(position,
                                            RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled)
                    {
                        setRingtoneFromItem(position,
                                            RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled)
                    {
                        // Stays null after either error toast below, so ACTION_SEND is started
                        // only when an item was found.
                        Intent sendIntent = null;
                        
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String msg = buildNowPlayingText(audioItem);
                                
                                // no use sharing a blank message
                                if (msg.length() == 0)
                                {
                                    msg = getString(R.string.listening_to,
                                                    ActionBarHelper.getTitle(Radio57118.this,
                                                                             themeResId));
                                }
                                
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                                    msg);
                            }
                            else
                            {
                                Toast.makeText(Radio57118.this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Radio57118.this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                        
                        if (sendIntent != null)
                        {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            audioItem.getSourceType().isLive();
                            // The item is parked in trackInfoItem. When the progress dialog is
                            // shown, onPrepareDialog reads it and starts the matching info task.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        // Downloads apply only to downloadable items that are not live. Group 11
                        // asks for playback after the download and group 12 does not. The third
                        // argument to download equals the AUTOPLAY extra of the fallback intent in
                        // both groups.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSourceType().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(),
                                                           false,
                                                           true);
                            }
                            else
                            {
                                // Without a bound cache service, the same request goes out through
                                // startService with the source in FROM_URI.
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                audioItem.getUri());

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                                true);

                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSourceType().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(),
                                                           false,
                                                           false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                audioItem.getUri());

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                                false);

                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null)
                    {
                        AudioItem audioItem = null;

                        // Cancelling needs the bound cache service. Without it, this item does
                        // nothing.
                        if (audioCacheService != null)
                        {
                            audioItem = playlist.getItem(position);

                            if (audioItem != null)
                            {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track through playTrack.
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    {
                        if ((audioService != null) && (playlist != null))
                        {
                            // Pause (16), stop (17) and rewind (18) act on the player only when
                            // the service holds this playlist and the chosen row is its current
                            // track. Autoplay is turned off before the command is sent.
                            boolean activeScroller = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                            
                            if (activeScroller)
                            {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                
                                // pause playback
                                Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                                                  null,
                                                                  Radio57118.this,
                                                                  audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 17:
                    {
                        if ((audioService != null) && (playlist != null))
                        {
                            boolean activeScroller = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                            
                            if (activeScroller)
                            {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                
                                // stop playback
                                Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                                  null,
                                                                  Radio57118.this,
                                                                  audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    if ((audioService != null) && (playlist != null))
                    {
                        // For the active track, rewinding resets both the service's position and
                        // the cached progress. Any other track only has its cached progress set to
                        // 0, which needs the cache service. The rows are redrawn whenever either
                        // path ran.
                        boolean trackChanged = false;
                        
                        boolean activeScroller = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        
                        if (activeScroller)
                        {
                            // rewind the active track
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(position),
                                                              0);
                            }
                            
                            trackChanged = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(position),
                                                          0);
                            
                            trackChanged = true;
                        }
                        
                        if (trackChanged)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            // Deleting from the cache follows the same pattern as downloading: a
                            // direct call when bound, otherwise a DELETE intent carrying the
                            // source.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                audioItem.getUri());

                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            // we couldn't process the item
            result = super.onContextItemSelected(item);
        }

        return result;
    }
    
    /**
     * Builds the screen: inflates the controls stub, wires the buttons, themes the action bar, and
     * restores track-info and refresh state from the bundle. It then either asks the playlist
     * manager to load a saved playlist or builds a static one from resources. When the manager is
     * already loading or expanding, nothing new is started, and an expansion in progress shows the
     * refresh spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        // inflate the controls view stub
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null)
            {
                // if we couldn't inflate then hide the stub
                controls.setVisibility(View.GONE);
            }
            else
            {
                // Looked up in the inflated controls, because the stub's inflated view keeps its
                // own ids.
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    int color = 0;

                    try
                    {
                        // If the colour string fails to parse, the exception is swallowed and the
                        // title keeps the colour from its layout.
                        color = ColorParser.parse("#bebebe");
                        titleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }
        
        // Each button is looked up only when not cached yet, and this activity is the click
        // listener for all three.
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

        if (themeResId == -1)
        {
            // no theme has been set
            themeResId = ActionBarHelper.getThemeId(this);
        }

        // set theme on action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setup(actionBar, false, styleHelper.getStyle(Radio57118.this,
                                                                                     "list"));
            
            ActionBarHelper.applyTheme(Radio57118.this,
                                       actionBar,
                                       themeResId);
        }
        
        // register for a context menu
        ListView view = getListView();
        // Long-presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(view);
        
        // set background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            BitmapLoader.loadBitmap(backgroundImage,
                                    getResources(),
                                    R.drawable.radio57118_background_image);
        }

        // tint the background frosting
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            // The alpha byte is 0x7F, so the frosting is roughly half transparent over the
            // background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // make changes based on restored instance state, where necessary
        boolean restoredGetTrackInfo = false;
        
        // The keys read here must match those written in onSaveInstanceState. A missing key gives
        // false, null or the stated default of 0.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // A saved item means a track-info request was under way, which later keeps the saved
            // playlist from being reused.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            
            if (trackInfoItem != null)
            {
                restoredGetTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                                                         0);
            
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also writes the text back into statusText.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // Restores a spinner request made before the refresh menu item existed, so
            // onCreateOptionsMenu can still show it.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Cleared on every create, so refreshList does not auto-start playback for this instance
        // until something sets the flag again.
        refreshPending = false;

        // Only starts new work when the manager is idle. Otherwise the expandability restored from
        // the bundle, or recomputed below, is kept and the running work is left alone.
        if (!Radio57118_PlaylistManager.isLoadingOrExpanding(this))
        {
            // the playlist can be expanded when the track types allow it
            playlistExpandable = Playlist.hasResources(this,
                                                       R.array.Radio57118_track_types,
                                                       R.array.Radio57118_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // a saved playlist up to a day old may be used while the list is expanded again,
                // unless track info is being shown or its request is being restored
                long maxAgeMillisecs = 1000 * 60 * 60 * 24; // 1 day

                // The default age is 1000 * 60 * 60 * 24 = 86,400,000 ms. The int product fits
                // well below Integer.MAX_VALUE before it widens to long.
                if (showingTrackInfo || restoredGetTrackInfo)
                {
                    maxAgeMillisecs = 0;
                }

                // loadPlaylist only starts the manager service. The playlist arrives later through
                // the playlist-manager receiver, not from this call.
                loadPlaylist(maxAgeMillisecs);
            }
            else
            {
                // tracks can't be expanded, so create a static playlist
                playlist = new PlaylistExpander(this).setPath("Radio57118/radio_playlist_339868_315366_57118").setResources(this,
                                                                                   R.array.Radio57118_track_files,
                                                                                   R.array.Radio57118_track_titles,
                                                                                   R.array.Radio57118_track_descriptions,
                                                                                   R.array.Radio57118_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                // since we're not loading one from disk, make sure the list is refreshed
                refreshList(view);
            }
        }
        else
        {
            // After recreation, the expandability and refresh flags restored from the bundle are
            // kept. Only a fresh start recomputes them.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.hasResources(this,
                                                           R.array.Radio57118_track_types,
                                                           R.array.Radio57118_track_files);

                needRefreshAction = playlistExpandable;
            }
            
            // If the options menu does not exist yet, showRefreshProgress only sets
            // progressWhenReady, and onCreateOptionsMenu shows the spinner later.
            if (Radio57118_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        
        // set streaming mode for volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // add this activity to the activity tracker
        ActivityTracker.onCreate(this);

        ActivityTracker2.onCreate(this);

        // store the display's rotation so we can tell if it changes
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu for one row. Item ids carry the visible row position and group
     * ids choose the action, matching the switch in onContextItemSelected. Nothing is added when
     * there is no playlist or the row's index is out of range. A valid index with a null item gets
     * the generic title and the sound and share entries, but no track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu,
                                  v,
                                  menuInfo);
        
        // The cast assumes menuInfo comes from an AdapterView; onCreate registers only the list
        // view for context menus.
        AdapterView.AdapterContextMenuInfo selectedItem = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int index = selectedItem.position + listOffset;
        
        if ((playlist != null) && playlist.isValidIndex(index))
        {
            AudioItem currentItem = playlist.getItem(index);
            
            if (currentItem != null)
            {
                menu.setHeaderTitle(currentItem.getTitle());

                menu.add(MENU_GROUP_TRACK_INFO,
                         selectedItem.position,
                         0,
                         R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs a phone radio, matching the check setRingtoneFromItem
            // makes before setting a ringtone.
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(MENU_GROUP_RINGTONE,
                         selectedItem.position,
                         0,
                         R.string.audio_context_menu_ringtone);
            }
            
            if (notificationEnabled)
            {
                menu.add(MENU_GROUP_NOTIFICATION,
                         selectedItem.position,
                         0,
                         R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmEnabled)
            {
                menu.add(MENU_GROUP_ALARM,
                         selectedItem.position,
                         0,
                         R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled)
            {
                menu.add(MENU_GROUP_SHARE,
                         selectedItem.position,
                         0,
                         R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Creates each managed dialog once, and onPrepareDialog fills it every time it is shown. The
     * getting-info dialog is indeterminate and reports cancellation to ProgressCancelListener. The
     * track-info dialog keeps its inflated view in trackInfoView, so onPrepareDialog and
     * onSaveInstanceState can reach its fields. Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result;
        
        switch (id)
        {
            case DIALOG_ABOUT:
                result = DialogFactory.create(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    
                    progressDialog.setMessage(getString(R.string.getting_track_info)); 
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                    
                    result = progressDialog;
                }
                
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                                                  null);
                
                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                                                                                                                             new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener2(this)).create();
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        
        return result;
    }

    /**
     * Inflates the radio menu, then the default menu. The share item is removed unless the share
     * provider is enabled. The refresh item is kept only when needRefreshAction is set; keeping it
     * caches refreshMenuItem, so a spinner deferred through progressWhenReady can be shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the platform-dependent share menu item
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu,
                         menu);

        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

                shareProvider.setShareHistoryFileName("share_history.xml");

                // The provider gets the share text as it stands when the menu is built; the share
                // menu item builds a fresh intent each time it is chosen.
                Intent sendIntent = createShareIntent();

                shareProvider.setShareIntent(sendIntent);
            }
        }
        else
        {
            // remove the share menu item
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu,
                         menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // remove the refresh action
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running track-info task and drops the references to the item, the service and the
     * background image's drawables. Service unbinding and receiver removal already happened in
     * onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        
        super.onDestroy();
        
        AudioService lastKnownService = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Tapping a row plays it. An index that is still negative after adding listOffset is ignored,
     * and the superclass is told about the click either way.
     */
    @Override
    protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id)
    {
        int index = position + listOffset;
        
        if (index >= 0)
        {
            playTrack(index);
        }
        
        super.onListItemClick(l,
                              v,
                              position,
                              id);
    }

    /**
     * Handles the action-bar items. Anything that leaves result false goes first to
     * ActionBarHelper and then to the superclass. The shuffle items apply their mode without
     * setting result, so they are still passed on afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        
        Intent serviceIntent;

        int id = item.getItemId();
        if (id == R.id.stop)
        {
            if (audioService != null)
            {
                serviceIntent = new Intent(audioService.getStopAction(),
                                           null,
                                           Radio57118.this,
                                           audioService.getClass());
                startService(serviceIntent);
            }

            result = true;
        }
        else if (id == R.id.refresh)
        {
            // The scroll position is saved first, because the expansion ends in refreshList, which
            // restores the list position from these saved values.
            savePlaybackState();
            expandPlaylist();
            
            result = true;
        }
        else if (id == R.id.share)
        {
            Intent sendIntent = createShareIntent();
            
            startActivity(sendIntent);
            
            result = true;
        }
        else if (id == R.id.shuffle_mode_on)
        {
            // turn shuffle on
            applyShuffleMode(PlaylistMode.SHUFFLE,
                             null);
        }
        else if (id == R.id.shuffle_mode_off)
        {
            // turn shuffle off
            applyShuffleMode(PlaylistMode.SEQUENTIAL,
                             null);
        }
        else if (id == R.id.repeat_mode_off)
        {
            // The repeat items act only while a playlist exists. Without one, they fall through to
            // ActionBarHelper and the superclass.
            if (playlist != null)
            {
                applyRepeatMode(RepeatMode.OFF,
                                null);
                result = true;
            }
        }
        else if (id == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                applyRepeatMode(RepeatMode.ONE_TRACK,
                                null);
                result = true;
            }
        }
        else if (id == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                applyRepeatMode(RepeatMode.ALL_TRACKS,
                                null);
                result = true;
            }
        }
        else if (id == R.id.goto_current_track)
        {
            if (playlist != null)
            {
                AudioService asl = audioService;
            }

            // This item shows the no-current-track toast in every case and reports itself handled.
            Toast.makeText(Radio57118.this,
                           R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
            
            result = true;
        }
        
        if (!result)
        {
            // the ActionBarHelper may have handled it
            result = ActionBarHelper.handleOptionsItem(Radio57118.this,
                                                       item);

            if (!result)
            {
                result = super.onOptionsItemSelected(item); // defer to superclass
            }
        }

        return result;
    }
    
    /**
     * Saves the list position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        
        super.onPause();
        
        savePlaybackState();
        
        // Clears the flag that onRetainNonConfigurationInstance sets for a configuration change.
        retainingConfig = false;
    }
    
    /**
     * Fills the track-info dialog from the trackInfo fields, or starts fetching info when the
     * progress dialog is shown. Each optional field (artist, album, year, shoutcast, description)
     * is shown with its heading and divider only when non-empty, and hidden with them otherwise.
     * That way a reused dialog does not show rows left from a previous track.
     */
    @Override
    protected void onPrepareDialog(int id,
                                   Dialog dialog)
    {
        super.onPrepareDialog(id,
                              dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            // Fields are filled only while showingTrackInfo is true and the dialog view exists.
            // Otherwise the dialog keeps whatever it showed before.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                // set things up so that the artist field is only displayed
                // if there is something to display

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }

                // set things up so that the album field is only displayed
                // if there is something to display

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }

                // set things up so that the year field is only displayed
                // if there is something to display

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }

                // set things up so that the shoutcast field is only displayed
                // if there is something to display

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                // set things up so that the description field is only displayed
                // if there is something to display

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted so that it runs after layout, once the new
                            // description's height is known.
                            scrollView.post(new ScrollToBottom(this,
                                                               scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // The item picks the task. Non-live assets are read from the app's assets, other
            // non-live items are downloaded, and live sources use LocalTrackInfoTask. Each task is
            // kept in trackInfoTask so onDestroy can cancel it. Results come back through
            // InfoResultListener or StreamInfoCallback.
            AudioItem currentTrack = trackInfoItem;
            if (currentTrack != null)
            {
                if (!currentTrack.getSourceType().isLive())
                {
                    trackInfoItem = currentTrack;

                    // local assets have their metadata read directly from the file
                    if (currentTrack.isAsset())
                    {
                        MetadataTask task = new MetadataTask(new InfoResultListener(this,
                                                                                    currentTrack));
                        trackInfoTask = task;

                        try
                        {
                            // the asset path includes the playlist's folder, if any
                            String filename = currentTrack.getUri();
                            String subfolder = (playlist != null) ? playlist.getFolder() : null;

                            String fullPath = filename;

                            // Example: folder "music" and uri "a.mp3" open "music/a.mp3". A null
                            // or empty folder opens the uri unchanged.
                            if ((subfolder != null) && !"".equals(subfolder))
                            {
                                fullPath = subfolder + "/" + filename;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(fullPath);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and item are cleared, so a
                            // saved state no longer asks to resume the request. The error is
                            // posted through uiHandler so that it runs after dialog preparation
                            // returns.
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackInfoErrorPoster(this, currentTrack));
                            }
                        }
                    }
                    else
                    {
                        DownloadInfoTask task = new DownloadInfoTask(new InfoResultListener(Radio57118.this,
                                                                                            currentTrack));

                        trackInfoTask = task;
                        
                        task.execute(currentTrack.getUri());
                    }
                }
                else
                {
                    trackInfoItem = currentTrack;
                    
                    StreamInfoCallback callback = new StreamInfoCallback(this, currentTrack);
                    
                    LocalTrackInfoTask task = new LocalTrackInfoTask(callback);
                    
                    trackInfoTask = task;
                    
                    task.execute((currentTrack).getUri());
                }
            }
            else
            {
                // With no item to look up, NoItemPoster is posted, again so it runs after this
                // method returns.
                if (uiHandler != null)
                {
                    uiHandler.post(new NoItemPoster(Radio57118.this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on return. The manager's stored status decides the
     * action: EXPANDED expands again, SAVED reloads a saved copy up to a day old, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            // get the playlist state from preferences

            PlaylistStatus playlistStatus = Radio57118_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                // expand the playlist again
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                // load the saved playlist
                loadPlaylist(1000 * 60 * 60 * 24); // 1 day
            }
        }
    }
    
    /**
     * Runs after onStart and before onResume, which is why the list state is parked in a field
     * instead of applied here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // keep the saved list state until onResume applies it
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Applies the parked list state once, then starts a fresh CacheSyncTask57118 to bring the
     * rows' cache states in line. Cancelling the previous task first leaves only the newest one
     * referenced.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // restore the list state saved earlier, if any
        if (listState != null)
        {
            ListView view = getListView();

            view.onRestoreInstanceState(listState);

            listState = null;
        }

        // update the activity tracker's state
        ActivityTracker.onResume(this);

        // bring the cache states of the rows in line with the cache service and the player
        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
        }
        CacheSyncTask57118 cacheSyncTask = new CacheSyncTask57118();
        cacheSyncTask.radio = this;
        backgroundTask = cacheSyncTask;
        cacheSyncTask.execute();
    }
    
    /**
     * Marks that the activity is being recreated for a configuration change. The next onPause
     * clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // note that the configuration is being retained
        retainingConfig = true;
        
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the state that onCreate and onRestoreInstanceState read back, so the key strings must
     * match theirs. The track-info scroll offset is taken from the live scroll view only while the
     * dialog is shown. Otherwise no TrackInfoScrollY is written, and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // save the listView's state
        ListView view = getListView();
        // Also kept in the field, so that onResume can apply it if the activity resumes without
        // being recreated.
        listState = view.onSaveInstanceState();
        outState.putParcelable("listState",
                               listState);

        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo",
                            showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null))
        {
            // persist the scroll position of the track info scroll view
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                                trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle",
                           trackInfoTitle);
        outState.putString("TrackInfoAlbum",
                           trackInfoAlbum);
        outState.putString("TrackInfoArtist",
                           trackInfoArtist);
        outState.putString("TrackInfoYear",
                           trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                           trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                           trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                            progressWhenReady);

        outState.putBoolean("NeedRefreshAction",
                            needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable",
                            playlistExpandable);

        outState.putString("StatusText", statusText);
    }
    
    /**
     * Applies the theme and preferences, binds to the audio service with a START intent and to the
     * cache service, and registers the three receivers that are not yet registered. It then
     * refreshes the now-playing display. onStop clears the bound flags and receivers, so each
     * onStart after an onStop binds and registers again.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityTracker.onStart(this);
        
        // propagate the current theme to the action bar
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyTheme(actionBar,
                                            themeResId);
        
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // bind to the AudioService if we haven't yet (and if a bind isn't already pending)
        if (!serviceBound && !bindPending)
        {
            // Set before binding, so that a second onStart, or playTrack, does not bind again
            // while this connection is still outstanding.
            bindPending = true;
            
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START",
                                              null,
                                              this,
                                              AudioService.class);
          
            serviceIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent,
                        audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
        }

        // bind to the AudioCacheService if we haven't yet
        if (!cacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class),
                        audioCacheServiceConnection,
                        Context.BIND_AUTO_CREATE);
        }
        
        // register to hear broadcasts from AudioService
        if (audioServiceReceiver == null)
        {
            // The actions listed here are exactly those that Radio57118$AudioServiceReceiver tests
            // for.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio57118$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver,
                                 intentFilter);
            }
        }

        // register to hear broadcasts from SetRingtoneService
        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio57118$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver,
                                 intentFilter);
            }
        }

        // register to hear results from PlaylistManager
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio57118$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver,
                                 intentFilter);
            }
        }

        // This can run before either service connects. updateNowPlaying does nothing while
        // isServicePlaying is false.
        updateNowPlaying();
    }
    
    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync task, unbinds both services and unregisters the receivers.
     * It then drops cached views and any spinner request. bindPending is cleared only together
     * with serviceBound.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio57118_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        
        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            
            serviceBound = false;
            bindPending = false;
        }

        if (cacheBound)
        {
            unbindService(audioCacheServiceConnection);
            cacheBound = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            
            ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            
            playlistManagerReceiver = null;
        }

        // drop cached references to views so they are looked up again later
        trackTitleView = null;
        seekBar = null;

        // Also clears progressWhenReady, so a spinner requested while stopped is not shown when
        // the menu is rebuilt.
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {        
        AudioService audioService = this.audioService;
    }

    // constants
    final static int DIALOG_ABOUT = 0;
    /**
     * Dialog ids passed to showDialog. Together with DIALOG_ABOUT above, they select the cases in
     * onCreateDialog and onPrepareDialog.
     */
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context-menu group ids. onContextItemSelected switches on the same numbers, and the item id
     * carries the row position.
     */
    final static int MENU_GROUP_RINGTONE = 1;
    final static int MENU_GROUP_NOTIFICATION = 2;
    final static int MENU_GROUP_ALARM = 3;
    final static int MENU_GROUP_SHARE = 4;
    final static int MENU_GROUP_TRACK_INFO = 6;

    private static boolean firstLaunch = true;

    /**
     * Looked up lazily by setElapsedTime. updateNowPlaying also uses it to post positionUpdater,
     * and stopTimeFlashing needs it before it does anything.
     */
    TextView timeCurrentView;

    /**
     * Returns the shuffle mode of the activity's playlist when one exists, else the service's
     * mode, else SEQUENTIAL.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode playlistMode = null;

        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    // themes
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * -1 means no theme chosen yet. onCreate then asks ActionBarHelper for the theme id.
     */
    int themeResId = -1;

    // dialog tracking
    private boolean retainingConfig;

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be
     * different objects, and stores its name under PLAYLIST_MODE. message is shown as a toast only
     * when non-empty; the menu items pass null so no toast appears.
     */
    private void applyShuffleMode(PlaylistMode playlistMode,
                                  String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist audioServicePlaylist = null;

        if (audioService != null)
        {
            audioServicePlaylist = audioService.getPlaylist();
        }

        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                                                             Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE",
                                 playlistMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the service and the activity's playlist, then stores it under REPEAT_MODE.
     * The repeat box in onClick reads that key back, so the click cycle continues from the stored
     * value even when no playlist exists.
     */
    private void applyRepeatMode(RepeatMode repeatMode,
                                 String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                                                             Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE",
                                 repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Reuses a single Toast and only swaps its text, so quick repeated toggles do not queue one
     * toast after another.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this,
                                       "",
                                       Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                
                toast.show();
            }
        }
    }

    private Toast toast = null;

    /**
     * serviceBound and bindPending together stop a second bind. onStart and playTrack set
     * bindPending before binding, and onStop clears both when unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Each connection gets this activity. The same objects are passed to bindService and
     * unbindService.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);

    AudioService audioService;

    AudioCacheService audioCacheService;

    private Radio57118$AudioServiceReceiver audioServiceReceiver;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Gate both the context-menu entries and their handlers. Of the four, only sharing starts
     * enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    boolean blinkOn;

    /**
     * Created with the activity, so its runnables run on the UI thread after the current callback
     * returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Parked between onRestoreInstanceState and onResume, and refreshed by onSaveInstanceState.
     */
    private Parcelable listState;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Null before the menu is built and whenever the refresh action was removed.
     * showRefreshProgress then falls back to progressWhenReady.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when a spinner was asked for before the refresh item existed. onCreateOptionsMenu
     * honours it, and it survives recreation through the bundle.
     */
    private boolean progressWhenReady;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. It is set for expandable
     * playlists and saved in the bundle.
     */
    private boolean needRefreshAction;

    /**
     * When false, onCreateOptionsMenu removes the share provider item.
     */
    private boolean shareProviderEnabled = false;

    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences,
     * which refreshList reads back. It also stores the playlist's player state and current index
     * when a playlist exists. Example: if row 5 is first and its top is scrolled 20 px above the
     * list, listIndex is 5 and listTop is -20.
     */
    private void savePlaybackState()
    {
        int listIndex = getListView().getFirstVisiblePosition();

        // the first visible child gives the list's scroll offset
        View listItem = getListView().getChildAt(0);

        // An empty list has no child views, so the offset falls back to 0.
        int listTop = listItem == null ? 0 : listItem.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex",
                              listIndex);
                editor.putInt("listTop",
                              listTop);

                if (playlist != null)
                {
                    editor.putString("playerState",
                                     playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                                  playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist matches
     * the activity's. It tells whether the service holds this screen's list; it does not check
     * that audio is actually playing.
     */
    final boolean isServicePlaying()
    {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Assumes a phone radio when the telephony manager is unavailable. Only an explicit
     * PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        boolean result = true;

        if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
        {
            // devices without a phone radio report no phone type
            result = false;
        }

        return result;
    }

    /**
     * Builds "title (artist, album, year)", leaving out missing parts and their commas, and
     * appends the source when the item allows it to be shown. The result is wrapped in the
     * listening_to string. Example: title "Song" with artist "Band" and no album or year gives
     * "Song (Band)"; adding album "Live" gives "Song (Band, Live)". With no title, the source
     * alone is used. A null item or an empty source gives empty inner text inside the same
     * wrapper.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String msg;

        if (audioItem != null)
        {
            msg = audioItem.getTitle();
            if ((msg != null) && (msg.length() > 0))
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                
                // The parentheses are added only when at least one of the three parts is present.
                // The nested branches place a comma before every part except the first one
                // present.
                if (hasArtist || hasAlbum || hasYear)
                {
                    msg += " (";

                    if (hasArtist)
                    {
                        msg += artist;
                        if (hasAlbum)
                        {
                            msg += ", " + album;

                            if (hasYear)
                            {
                                msg += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                msg += ", " + year;
                            }
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            msg += album;

                            if (hasYear)
                            {
                                msg += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                msg += year;
                            }
                        }
                    }

                    msg += ")";
                }

                // The source is separated from any earlier text by one space.
                if (audioItem.isUriShown())
                {
                    if (msg.length() > 0)
                    {
                        msg += " ";
                    }

                    msg += audioItem.getUri();
                }
            }
            else
            {
                // use the source instead
                msg = audioItem.getUri();
                if (msg != null && msg.length() > 0)
                {
                    msg = audioItem.getUri();
                }
                else
                {
                    // no source either, so return blank
                    msg = "";
                }
            }
        }
        else
        {
            // no info, so return blank
            msg = "";
        }

        return getString(R.string.listening_to,
                         msg);
    }

    /**
     * Refreshes the title, elapsed time and controls only while the service holds this playlist.
     * The title is taken from the service only when the title view is not cached; playTrack clears
     * it for this call. A position of -1 shows 0:00. setElapsedTime runs before the postDelayed
     * check, so timeCurrentView has been looked up before the updater is posted.
     */
    final void updateNowPlaying()
    {
        if ((audioService != null) && isServicePlaying())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTime = audioService.getPosition();
                if (currentTime != -1)
                {
                    setElapsedTime(TimeFormatter.format(currentTime));
                }
                else
                {
                    setElapsedTime("0:00");
                }
                // While the service is playing, the updater is posted one second ahead on the time
                // view, which then keeps the time moving.
                if (audioService.isPlaying() && (timeCurrentView != null))
                {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            }
            else
            {
                setElapsedTime("0:00");
            }

            // This runs even when there is no current track, so the controls still follow the
            // service.
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * Shows pause in place of play only when playing is true and the service holds this playlist.
     * Each button is looked up when not cached, and when both exist exactly one of them is
     * visible.
     */
    private void updatePlayControls(boolean playing)
    {
        boolean showPause = playing && isServicePlaying();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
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
            if (showPause)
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
     * Cached title view. onStop and playTrack null it, so setTrackTitle and updateNowPlaying look
     * it up or reload it.
     */
    private TextView trackTitleView;

    /**
     * Null after onStop until resetProgress looks it up again. The receivers check for null before
     * using it.
     */
    SeekBar seekBar;

    /**
     * The last title passed to setTrackTitle. It is saved in the bundle, and the service receiver
     * compares it with the no-track string.
     */
    String statusText;

    /**
     * Checked by onStart to avoid a second bind of the cache service, and cleared when onStop
     * unbinds.
     */
    boolean cacheBound = false;

    /**
     * Does nothing when the layout has no time view, and caches the view once it is found.
     */
    private void setElapsedTime(String elapsed)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
            if (timeCurrentView == null)
            {
                return;
            }
        }
        timeCurrentView.setText(elapsed);
    }

    /**
     * Drives the flashing of the elapsed time while paused. startTimeFlashing and stopTimeFlashing
     * start and stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ProgressTickListener(this));

    /**
     * Maps a RingtoneManager type to its display name for error toasts. Any other type throws
     * IllegalArgumentException, so callers pass only the three types used by the context menu.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String name = null;

        switch (ringtoneType)
        {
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
     * The trackInfo values fill the track-info dialog in onPrepareDialog and cross recreation
     * through the bundle. trackInfoScrollY is re-read from the scroll view only while the dialog
     * shows.
     */
    int trackInfoScrollY;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoDescription;

    /**
     * The item whose info is being fetched. It is set before the progress dialog is shown and
     * saved in the bundle, so a recreated activity can resume the request.
     */
    AudioItem trackInfoItem;

    /**
     * The running info task, kept so onDestroy can cancel it. The failure path in onPrepareDialog
     * and clearTrackInfoTask null it.
     */
    TrackInfoTask trackInfoTask;

    String trackInfoTitle;

    String trackInfoYear;

    String trackInfoShoutcast;

    /**
     * Gates the filling of the track-info dialog, and when true makes onCreate ask for a fresh
     * playlist instead of a saved one.
     */
    boolean showingTrackInfo;

    private View trackInfoView;

    private ImageView backgroundImage;

    ListScroller listScroller;

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than
     * maxAgeMillisecs. The playlist-manager receiver handles the outcome.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.action.LOAD",
                                   null,
                                   Radio57118.this,
                                   Radio57118_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57118_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        startService(intent);
    }

    /**
     * Puts the activity's playlist into the list. It creates the PlaylistAdapter on first use and
     * afterwards only swaps its playlist, so the same adapter lasts across reloads. It then
     * restores the saved scroll position. When refreshPending is set and a playlist and service
     * exist, it starts track 0 if the service is idle, or active on another playlist, and clears
     * the flag. A null list view skips everything.
     */
    private void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                                                   playlist,
                                                   R.layout.audio_list_row_radio57118));
            }
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // restore the saved list position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // With nothing saved, both default to 0 and the first row sits at the top.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(listIndex,
                                                  listTop);
            }

            if (refreshPending && (playlist != null) && (audioService != null))
            {
                // restart playback from the top track when needed

                boolean playlistActive = playlist.matches(audioService.getPlaylist());
                
                // A service that is active on this same playlist is left alone, and refreshPending
                // is still cleared.
                if (audioService.isIdle())
                {
                    playTrack(0);
                }
                else if (audioService.isActive() && !playlistActive)
                {
                    // the service is busy with another playlist, so start this one from the top
                    playTrack(0);
                }
                
                refreshPending = false;
            }
        }
    }

    /**
     * Builds the ACTION_SEND intent for the share actions. It uses the service's now-playing text
     * (skipped when it is the no-track string) plus the source when shown. Without a current
     * service track it uses the selected track through buildNowPlayingText, and as a last resort
     * the action bar title. The intent is built in every case.
     */
    private Intent createShareIntent()
    {
        Intent sendIntent = null;

        String msg = "";

        AudioService as = audioService;

        if ((as != null) && as.hasCurrentTrack())
        {
            String title = as.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
            {
                msg += getString(R.string.listening_to,
                                 title);
            }
            
            AudioItem item = as.getCurrentItem();
            if (item != null)
            {
                if (item.isUriShown())
                {
                    if (msg.length() > 0)
                    {
                        msg += " ";
                    }

                    msg += item.getUri();
                }
            }
        }
        else
        {
            // nothing is playing, so share the selected track
            if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            {
                // A current index of -1 means nothing is selected, and the message stays empty for
                // the fallback below.
                msg = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        // no use sharing this view if the message is blank
        if (msg.length() == 0)
        {
            msg = getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeResId));
        }

        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                            msg);

        return sendIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate spinner. If the menu is not built yet, it sets
     * progressWhenReady so onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Restores the refresh item and clears any deferred spinner request. Before the menu exists,
     * only the flag changes.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    private Radio57118$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Selects position in the playlist. When the service is known and the adapter has an item
     * there, it gives the service this playlist and starts playback at that index. If the service
     * is not bound, the same play intent is used to bind; otherwise the display is refreshed right
     * away.
     */
    private void playTrack(final int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        
        AudioService asl = audioService;

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        
        if ((audioItem != null) && (asl != null))
        {
            asl.setPlaylist(playlist);
            asl.refreshPlaylist();
            asl.setAutoPlay(false);
            
            Intent intent = new Intent(asl.getPlayAction(),
                                       null,
                                       Radio57118.this,
                                       asl.getClass());
            
            intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position);
            
            startService(intent);

            // Clearing the cached title view makes the next updateNowPlaying load the new title
            // from the service.
            trackTitleView = null;

            if (!serviceBound)
            {
                bindPending = true;

                bindService(intent,
                            audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Builds a playlist for the track path and registers it as the manager's current playlist. It
     * then asks the manager to expand it from the track resource arrays and save the result,
     * showing the spinner until an EXPANDED or ERROR_EXPANDING broadcast hides it. If the builder
     * returns null, a toast is shown and the current list is refreshed instead.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Radio57118_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this).setPath("Radio57118/radio_playlist_339868_315366_57118").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        if (newPlaylist != null)
        {
            // The manager takes the playlist from this static slot, since the intent carries only
            // resource ids, a file name and the save flag.
            Radio57118_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57118_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57118_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57118_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57118_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57118_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
            startService(intent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(Radio57118.this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            // refresh the plain list instead
            refreshList(getListView());
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one before starting the save,
     * since the save intent carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.action.SAVE",
                                   null,
                                   Radio57118.this,
                                   Radio57118_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57118_playlist.json");

        Radio57118_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Starts as STREAM and is replaced in each onStart by the default play mode from
     * PodcastPreferences.
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Null until a playlist is built or arrives from the manager, which is why most handlers check
     * it first.
     */
    Playlist playlist;

    /**
     * True when the track resources allow expansion. It decides whether the manager loads, saves
     * and re-expands the list, and it survives recreation through the bundle.
     */
    private boolean playlistExpandable;

    /**
     * When set, the next refreshList with a playlist and service may start track 0. onCreate,
     * refreshList and clearRefreshPending clear it.
     */
    boolean refreshPending;

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, a source that is not
     * live, and a phone radio for ringtones. Each failure shows its own toast. If every check
     * passes, it starts SetRingtoneService with the item, the playlist's folder and the ringtone
     * type.
     */
    private void setRingtoneFromItem(int position,
                                     int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem selectedItem = null;

                if (playlist.isValidIndex(position))
                {
                    selectedItem = playlist.getItem(position);
                }

                if (selectedItem != null)
                {
                    if (selectedItem.getSourceType().isLive())
                    {
                        // live streams can't be set as ringtones
                        Toast.makeText(Radio57118.this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 ringtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                        {
                            // ringtones can't be set on devices without telephony
                            Toast.makeText(Radio57118.this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(Radio57118.this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(Radio57118.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Radio57118.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Radio57118.this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     ringtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }

    private Radio57118$SetRingtoneReceiver ringtoneReceiver;

    private void setTrackTitle(String newTitle)
    {
        // statusText is updated even when no title view can be found, so the saved state and the
        // service receiver still see the latest title.
        statusText = newTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
            if (trackTitleView == null)
            {
                return;
            }
        }
        
        trackTitleView.setText(newTitle);
    }

    // store a ListView offset so we can keep item indexes smaller
    private int listOffset;

    /**
     * Posted by updateNowPlaying on the time view, one second ahead, while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdater(this);

    /**
     * The cache-sync task started in onResume. It is cancelled on the next resume and in onStop.
     */
    private BackgroundTask backgroundTask;

    // helpers used by the receivers and other classes of this screen

    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Lets the playlist-manager receiver reach the private refreshList.
     */
    static void refreshListFor(Radio57118 radio, ListView view)
    {
        radio.refreshList(view);
    }

    /**
     * True only when the cache service is bound, the source is non-empty and the cache file path
     * the service gives for it exists on disk.
     */
    static boolean isCached(Radio57118 radio, String source)
    {
        return radio.audioCacheService != null && source != null && source.length() > 0
                && new File(radio.audioCacheService.getCacheFilePath(source)).exists();
    }

    // hands the given playlist to the audio service, keeping its active track where possible
    static void adoptPlaylist(Radio57118 radio, Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist. When the service's playlist differs in
        // content from the activity's, the new one is adopted only if it matches the service's,
        // and it takes the service's active track as its current index. Either way, a service that
        // already had a playlist passes its player state to the new one before the handover.
        if (radio.audioService != null && newPlaylist != null)
        {
            Playlist asPlaylist = radio.audioService.getPlaylist();

            if (asPlaylist != null)
            {
                if (!asPlaylist.contentEquals(radio.playlist))
                {
                    // only a playlist with the same tracks is adopted
                    if (!asPlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    int activeIndex = asPlaylist.getCurrentIndex();

                    // The service playlist's own index is trusted only if the item there is the
                    // one the service is playing. Example: if index 3 holds a different item from
                    // getCurrentItem, the new list is searched by item, then by source.
                    if (activeIndex == -1 || !AudioItem.isSame(asPlaylist.getItem(activeIndex), radio.audioService.getCurrentItem()))
                    {
                        // look for the active track by item, then by source
                        AudioItem activeItem = radio.audioService.getCurrentItem();
                        if (activeItem != null)
                        {
                            activeIndex = newPlaylist.indexOf(activeItem);
                            if (activeIndex == -1)
                            {
                                activeIndex = newPlaylist.indexOf(activeItem.getUri());
                            }
                        }
                        else
                        {
                            activeIndex = -1;
                        }
                    }

                    // A search that found nothing leaves -1, which is not a valid index, so the
                    // new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(activeIndex))
                    {
                        newPlaylist.setCurrentIndex(activeIndex);
                    }
                }

                // keep the old playlist's state so playback can continue uninterrupted
                newPlaylist.setPlayerState(radio.audioService.getState());
            }

            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    /**
     * These wrappers give the receivers access to the private display methods.
     */
    static void showPlayControls(Radio57118 radio, boolean playing)
    {
        radio.updatePlayControls(playing);
    }

    static void showTrackTitle(Radio57118 radio, String title)
    {
        radio.setTrackTitle(title);
    }

    static void showElapsedTime(Radio57118 radio, String elapsed)
    {
        radio.setElapsedTime(elapsed);
    }

    /**
     * Clears the field and returns the null just stored.
     */
    static AudioItem clearTrackInfoItem(Radio57118 radio)
    {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Resets the saved scroll offset and returns the 0 just stored.
     */
    static int resetTrackInfoScroll(Radio57118 radio)
    {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * The repeat mode that the playlist-manager receiver gives every loaded or expanded playlist.
     */
    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Clears the task reference without cancelling the task, and returns null.
     */
    static TrackInfoTask clearTrackInfoTask(Radio57118 radio)
    {
        radio.trackInfoTask = null;
        return null;
    }

    // stops the flashing of the elapsed time and shows it steadily
    static void stopTimeFlashing(Radio57118 radio)
    {
        // Does nothing until the time view has been looked up. Otherwise it stops the ticker and
        // makes the time visible again.
        if (radio.progressTicker != null && radio.timeCurrentView != null)
        {
            radio.progressTicker.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then zeroes the bar and the time text.
     * With no seek bar in the layout, only the text is reset.
     */
    static void resetProgress(Radio57118 radio)
    {
        if (radio.seekBar == null)
        {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null)
        {
            radio.seekBar.setProgress(0);
        }
        radio.setElapsedTime("0:00");
    }

    // starts flashing the elapsed time while paused
    static void startTimeFlashing(Radio57118 radio)
    {
        // The ticker keeps running until stopTimeFlashing is called.
        if (radio.progressTicker != null)
        {
            radio.progressTicker.start();
        }
    }

    /**
     * Plays playlist index 0 through playTrack, with the same requirements on the service and the
     * adapter.
     */
    static void playFirstTrack(Radio57118 radio)
    {
        radio.playTrack(0);
    }

    /**
     * Clears the flag so refreshList will not auto-start playback, and returns the false just
     * stored.
     */
    static boolean clearRefreshPending(Radio57118 radio)
    {
        radio.refreshPending = false;
        return false;
    }

    /**
     * Drops the list scroller reference and returns the null just stored.
     */
    static ListScroller clearListScroller(Radio57118 radio)
    {
        radio.listScroller = null;
        return null;
    }
}
