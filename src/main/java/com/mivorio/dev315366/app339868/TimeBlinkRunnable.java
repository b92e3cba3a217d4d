package com.mivorio.dev315366.app339868;

import android.view.View;

/**
 * Radio57116's blink step for the elapsed time, written after Radio57117's BlinkRunnable4; the
 * BlinkTimer runs it while the player is paused.
 */
final class TimeBlinkRunnable
  implements Runnable
{
  final Radio57116 radio;

  TimeBlinkRunnable(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  /**
   * Each run flips the time view between visible and invisible, so repeated posting makes it
   * blink. Does nothing without the view.
   */
  @Override
  public final void run()
  {
    if (radio.timeView != null)
    {
      if (radio.pendingPlay) {
        radio.timeView.setVisibility(View.VISIBLE);
      } else {
        radio.timeView.setVisibility(View.INVISIBLE);
      }
      radio.pendingPlay = !radio.pendingPlay;
    }
  }
}
