package com.mivorio.dev315366.app339868;

final class BlinkRunnable4
  implements Runnable
{
  final Radio57117 radio;

  BlinkRunnable4(Radio57117 radio)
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
    if (radio.timeCurrentView != null)
    {
      if (radio.unusedFlag) {
        radio.timeCurrentView.setVisibility(0);
      } else {
        radio.timeCurrentView.setVisibility(4);
      }
      boolean visible;
      if (!radio.unusedFlag) {
        visible = true;
      } else {
        visible = false;
      }
      radio.unusedFlag = visible;
    }
  }
}
