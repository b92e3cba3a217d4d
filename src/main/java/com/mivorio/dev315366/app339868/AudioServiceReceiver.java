/*
 * Turns the audio service's broadcasts into updates of the radio activity's playback controls, but
 * only while the service holds the activity's own playlist. State changes reset or restore the
 * seek bar, time text, play and pause buttons and the blink ticker, then redraw the list. Position
 * changes move the seek bar and time, text changes set the title, and errors show their message.
 * It writes straight into the activity's package-private fields, so a view it looks up here is
 * shared with the activity's own lookups.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

  final Radio57120 activity;

  public AudioServiceReceiver(Radio57120 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Every broadcast is dropped while the service plays another playlist or either side is
    // missing, so other playback never touches these controls.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.
            getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws NullPointerException for a missing state extra and
        // IllegalArgumentException for a name PlayerState does not define.
        switch (PlayerState.valueOf(stateName)) {
        // A new track is loading: the title comes from the service and the pause button shows. The
        // ticker stops with the time left visible, and seek bar and time return to zero.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          if (activity.progressTicker != null && activity.timeView != null) {
            activity.progressTicker.stop();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00"); //$NON-NLS-1$
          break;
        case Playing:
          activity.updatePlaybackUi();
          activity.updatePlayPauseButtons(true);
          if (activity.progressTicker != null && activity.timeView != null) {
            activity.progressTicker.stop();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          break;
        // While paused the ticker runs, which drives the blink indicator; the other handled states
        // stop it.
        case Paused:
          activity.updatePlayPauseButtons(false);
          if (activity.progressTicker != null) {
            activity.progressTicker.start();
          }
          break;
        case Stopped:
          // The activity's onStop nulls seekBar, so it may need finding again before it can be
          // reset.
          if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00"); //$NON-NLS-1$
          activity.updatePlayPauseButtons(false);
          if (activity.progressTicker != null && activity.timeView != null) {
            activity.progressTicker.stop();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          // The title is cleared only when it holds something other than the no-track text, so
          // that placeholder survives a stop.
          if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle(""); //$NON-NLS-1$
          }
          break;
        default:
          break;
        }
        // Rows are redrawn after any state broadcast so their playing markers follow the service.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The position is in milliseconds as formatted by TimeFormatter; a missing extra reads
          // as 0 and shows 0:00.
          int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setTimeText(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.
            getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
        // A null or empty text becomes the no-track placeholder.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          // Once the service has stopped, incoming text blanks the title instead, unless the title
          // already shows the placeholder, in which case the new text is used.
          if (activity.audioService != null 
              && activity.audioService.getState() == PlayerState.Stopped
              && activity.statusText != null
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            text = ""; //$NON-NLS-1$
          }
        }
        activity.setTrackTitle(text);
      } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do.
      } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
