/*
 * Fills the track-info fields from a lookup result plus the item's title and description, then
 * opens dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class TrackInfoCallback3
    implements TrackInfoListener
{

    final Radio57127 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio57127 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio57127.clearTrackInfoItem(radio);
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
        Radio57127.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57127.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
