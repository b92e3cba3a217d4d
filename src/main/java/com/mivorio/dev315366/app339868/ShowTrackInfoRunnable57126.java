/*
 * Shows the track-info dialog for one AudioItem with only its title and description. Artist,
 * album, year and shoutcast text are emptied.
 */
package com.mivorio.dev315366.app339868;

final class ShowTrackInfoRunnable57126
    implements Runnable
{

    ShowTrackInfoRunnable57126(Radio57126 radio57126, AudioItem audioitem)
    {
        radio = radio57126;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio57126.clearTrackInfoItem(radio);
        // Unlike the listener paths, the state is reset before the fields are filled; the showing
        // flag is still set just before dialog 2 opens.
        Radio57126.resetTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57126.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio57126 radio;
    final AudioItem item;
}
