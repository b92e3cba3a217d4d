/*
 * Updates the Radio57121 activity's controls from audio service broadcasts, and acts only while
 * the service holds the activity's own playlist. STATE_CHANGED maps the player state to button
 * visibility, time text, seek bar and the pause ticker, then redraws the list. POSITION_CHANGED
 * moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the track
 * title. Most UI work goes through package-level static helpers on Radio57121, which forward to
 * its private methods. The activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for listening to state changed events from the audio
 * service
 */
public class Radio57121$AudioServiceReceiver extends BroadcastReceiver {
   final Radio57121 radio;

   public Radio57121$AudioServiceReceiver(Radio57121 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are dropped while the service is unbound, or while it holds a different
      // playlist or none.
      if (this.radio.isPlayingThisPlaylist()) {
         if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws NullPointerException when the extra is missing and
            // IllegalArgumentException for a name that is no PlayerState constant; neither is
            // caught here.
            PlayerState playerState = PlayerState.valueOf(stateString);
            switch (playerState) {
               // A new track is starting: the pause button is shown, the ticker is stopped and the
               // position is reset to 0:00 before any POSITION_CHANGED arrives.
               case Preparing:
                  // Update the title
                  if (this.radio.audioService != null) {
                     Radio57121.updateTrackTitle(this.radio, this.radio.audioService.getNowPlayingText());
                  }

                  Radio57121.updatePlayPause(this.radio, true);
                  Radio57121.showTimeText(this.radio);

                  // Reset the seek bar, if any
                  if (this.radio.seekBar != null) {
                     this.radio.seekBar.setProgress(0);
                  }
                  Radio57121.updateTimeText(this.radio, "0:00");
                  break;
               // The seek bar is looked up if needed and zeroed, and the play button comes back.
               case Stopped:
                  Radio57121.resetSeekBar(this.radio);
                  Radio57121.updatePlayPause(this.radio, false);
                  Radio57121.showTimeText(this.radio);
                  // Reset the label
                  if (this.radio.statusText != null
                        && !this.radio.statusText.equals(this.radio
                              .getString(R.string.no_track))) {
                     // The title is blanked only when it holds some text other than no_track; a
                     // null statusText or the no_track text is left as it is.
                     Radio57121.updateTrackTitle(this.radio, "");
                  }
                  break;
               // refreshPlaybackUi re-reads the position from the service and schedules the
               // one-second position updater while playing.
               case Playing:
                  Radio57121.hasSeekBar();
                  Radio57121.hasTimeDisplay();
                  this.radio.refreshPlaybackUi();

                  Radio57121.updatePlayPause(this.radio, true);
                  Radio57121.showTimeText(this.radio);
                  break;
               // showTimeText is not called here, so the ticker started for the pause keeps
               // running until another state stops it.
               case Paused:
                  Radio57121.updatePlayPause(this.radio, false);
                  Radio57121.startBlinking(this.radio);
                  break;
               default:
                  break;
            }

            // Update the play/pause button of the content view
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            // Runs for every state, unknown ones included, so the rows are redrawn after any state
            // change.
            if (listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
            // Update the seek bar, if any
            if (this.radio.seekBar != null) {
               // A missing extra gives position 0; both branches format the same value for the
               // time text, and the seek bar is moved only when one exists.
               int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
               this.radio.seekBar.setProgress(seekPosition);
               Radio57121.updateTimeText(this.radio, Radio57121.formatTime(seekPosition));
            } else {
               Radio57121.hasTimeDisplay();
               int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
               Radio57121.updateTimeText(this.radio, Radio57121.formatTime(seekPosition));
            }
         } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio57121.showsNowPlayingText();
            String nowPlayingText = intent
                  .getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows no_track. Non-empty text is blanked while the service is
            // stopped and the title already shows something other than no_track, which matches the
            // Stopped case above.
            if (nowPlayingText == null
                  || nowPlayingText.length() == 0) {
               nowPlayingText = this.radio.getString(R.string.no_track);
            } else if (this.radio.audioService != null
                  && this.radio.audioService.getState() == PlayerState.Stopped
                  && this.radio.statusText != null
                  && !this.radio.statusText.equals(this.radio
                        .getString(R.string.no_track))) {
               // Ignore the text while stopped
               nowPlayingText = "";
            }
            Radio57121.updateTrackTitle(this.radio, nowPlayingText);
         } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do
         } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
            // An error without a message leaves the title unchanged.
            String message = intent
                  .getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
            if (message != null) {
               Radio57121.updateTrackTitle(this.radio, message);
            }
         }
      }
   }
}
