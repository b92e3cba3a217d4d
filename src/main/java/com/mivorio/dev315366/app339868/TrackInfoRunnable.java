package com.mivorio.dev315366.app339868;

class TrackInfoRunnable
	implements Runnable
{
	final AudioItem item;
	final Radio57124 radio;

	TrackInfoRunnable(Radio57124 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.clearTrackInfo();
		// Unlike the info callback, the task is forgotten right after clearing, before the fields
		// below are filled in.
		radio.clearTrackInfoTask();
		radio.trackInfoTitle = item.getTitle();
		// Only the title and description come from the item. The other fields stay empty.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
