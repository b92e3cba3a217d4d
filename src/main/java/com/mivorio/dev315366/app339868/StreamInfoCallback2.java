/*
 * Fills Radio57119's track fields from a track-info lookup and shows dialog 2. Artist, album and
 * year are empty when the lookup is null; title and description always come from the item, and the
 * status text is always empty.
 */
package com.mivorio.dev315366.app339868;

final class StreamInfoCallback2 implements TrackInfoListener {
	final AudioItem item;

	final Radio57119 radio;

	StreamInfoCallback2(Radio57119 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and track state cleared before the fields are written.
		this.radio.removeDialog(3);
		Radio57119.clearTrackState(this.radio);
		this.radio.trackTitle = item.getTitle();
		if (trackInfo != null) {
			this.radio.trackArtist = trackInfo.getArtist();
			this.radio.trackAlbum = trackInfo.getAlbum();
			this.radio.trackYear = trackInfo.getYear();
		} else {
			this.radio.trackArtist = "";
			this.radio.trackAlbum = "";
			this.radio.trackYear = "";
		}

		this.radio.trackShoutcast = "";
		this.radio.trackDescription = item.getDescription();
		Radio57119.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio57119.clearTrackInfoTask(this.radio);
		this.radio.showDialog(2);
	}
}
