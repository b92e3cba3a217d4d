/*
 * Opens dialog 2 showing only the item's title and description, with every other field blanked.
 */
package com.mivorio.dev315366.app339868;

final class StreamTrackUpdateRunnable
    implements Runnable
{

    final Radio57128 radio;
    final AudioItem item;

    StreamTrackUpdateRunnable(Radio57128 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio57128.clearTrackInfoItem(radio);
        Radio57128.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57128.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The fields are all reset first, so values from an earlier lookup do not show up.
        radio.showDialog(2);
    }
}
