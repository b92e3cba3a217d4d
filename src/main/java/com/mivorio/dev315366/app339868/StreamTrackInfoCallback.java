/*
 * Fills the track-info fields from a lookup result plus the item's title and description, then
 * opens dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class StreamTrackInfoCallback
    implements TrackInfoListener
{

    final Radio57128 radio;
    final AudioItem item;

    StreamTrackInfoCallback(Radio57128 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio57128.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of leaving earlier values.
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57128.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57128.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
