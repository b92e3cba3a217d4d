/*
 * Through the holder's radio reference, reloads the data and then refreshes the views, so the
 * views show the reloaded data.
 */
package com.mivorio.dev315366.app339868;

final class RefreshRunnable
  implements Runnable
{
  final ActivityHolder holder;

  RefreshRunnable(ActivityHolder holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void run()
  {
    holder.radio.reloadData();
    holder.radio.updateViews();
  }
}
