/*
 * Restores the track-info scroll position by moving the view to x 0 and the radio's saved
 * trackInfoScrollY each time it runs.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class Radio57111ScrollRunnable
  implements Runnable
{
  final Radio57111 radio;
  final ScrollView scrollView;

  Radio57111ScrollRunnable(Radio57111 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
