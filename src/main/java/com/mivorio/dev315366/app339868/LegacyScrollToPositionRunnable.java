/*
 * When run, scrolls the given ScrollView back to the radio's saved trackInfoScrollY offset, with
 * the horizontal position held at 0.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class LegacyScrollToPositionRunnable
  implements Runnable
{
  final Radio57116 radio;
  final ScrollView scrollView;

  LegacyScrollToPositionRunnable(Radio57116 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
