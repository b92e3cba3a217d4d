/*
 * Flips the current-time view between visible and invisible, using the radio's finishRequested
 * field as the phase. Each call makes one flip and posts nothing by itself.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class Radio57111BlinkRunnable
  implements Runnable
{
  final Radio57111 radio;

  Radio57111BlinkRunnable(Radio57111 radio)
  {
    this.radio = radio;
  }

  // Toggles the visibility of the time view on each run
  @Override
  public final void run()
  {
    // With no time view, the phase flag is left unchanged.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.finishRequested)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      this.radio.finishRequested = (!this.radio.finishRequested);
    }
  }
}
