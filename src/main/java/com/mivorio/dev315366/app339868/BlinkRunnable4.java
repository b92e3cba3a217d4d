/*
 * Each run flips the radio's current-time view between visible and invisible, using the shared
 * unusedFlag as the toggle; nothing happens while the view is null.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable4
  implements Runnable
{
  final Radio57117 radio;

  BlinkRunnable4(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.unusedFlag) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      boolean visible;
      if (!radio.unusedFlag) {
        visible = true;
      } else {
        visible = false;
      }
      // The flag is inverted after it is applied, so a true flag shows the view now and hides it
      // on the next run.
      radio.unusedFlag = visible;
    }
  }
}
