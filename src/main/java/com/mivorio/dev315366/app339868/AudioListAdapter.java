package com.mivorio.dev315366.app339868;

import android.content.Context;

/**
 * PlaylistAdapter under the name the Radio57106, Radio57119 and Radio57128 screens use; their
 * service connections read it back as a PlaylistAdapter.
 */
public class AudioListAdapter extends PlaylistAdapter {

    public AudioListAdapter(Context context, Playlist playlist, int rowLayout) {
        super(context, playlist, rowLayout);
    }
}
