/*
 * Receives track info for one AudioItem, fills the Radio57126 track-info fields from it and from
 * the item, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev315366.app339868;

final class RadioInfoHandler57126 implements TrackInfoListener
{

    RadioInfoHandler57126(Radio57126 radio57126, AudioItem audioitem)
    {
        radio = radio57126;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio57126.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows dialog 2, with artist, album and year set to empty strings.
        if (trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast text is always emptied, so stream statistics from an earlier dialog are
        // not shown with file track info.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57126.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57126.resetTrackInfoState(radio);
        radio.showDialog(2);
    }

    final Radio57126 radio;
    final AudioItem item;
}
