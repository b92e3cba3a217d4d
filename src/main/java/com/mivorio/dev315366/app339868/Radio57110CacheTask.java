/*
 * Background task that brings the cache service's per-item flags and states in line with the
 * shared radio's playlist and player, then refreshes the list if anything changed. doInBackground
 * reads radio.playlist, audioCacheService and audioService and returns a Boolean. onPostExecute
 * calls notifyDataSetChanged on the list adapter only when that Boolean is true and the task was
 * not cancelled. Nothing changes unless both the playlist and the cache service are set.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio57110CacheTask extends AsyncTask
{
  /**
   * Must be assigned before execute, because every step dereferences it.
   */
  Radio57110 radio;

  // Syncs the cache states of the playlist items with the player; returns whether anything changed
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      // Both settings are read once per run, so a change takes effect on the next execution.
      boolean keepInUse = CacheSettings.keepItemsInUse();
      boolean autoQueue = CacheSettings.isAutoQueueEnabled();
      if (this.radio.audioService != null)
      {
        boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        // When the player holds another playlist, each entry is compared with the empty item, and
        // the stop step below depends on !samePlaylist alone.
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // The cancel check runs before each item, so a cancelled run stops partway and keeps the
        // changes already made.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.radio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.radio.audioCacheService.get(url);
              // A flag is kept only when keep-in-use is on and the item is in use; otherwise it is
              // cleared.
              if ((cacheItem.isFlagged()) && (!(keepInUse && Radio57110.isItemInUse(this.radio, url))))
              {
                this.radio.audioCacheService.setFlagged(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              if ((autoQueue) && (state == CacheState.QUEUED))
              {
                // Starting a download does not set changed by itself, so it triggers no list
                // refresh.
                if ((audioItem.isDownloadable()) && (!audioItem.getSourceType().isLocal()))
                  this.radio.audioCacheService.startCaching(audioItem.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not the cache holds the URL. A player that is neither playing
            // nor paused leaves the current item's state as it was.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a player connection, only flags are cleared and states are not touched.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            if ((this.radio.audioCacheService.contains(url)) && (this.radio.audioCacheService.get(url).isFlagged()) && (!(keepInUse && Radio57110.isItemInUse(this.radio, url))))
            {
              this.radio.audioCacheService.setFlagged(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
