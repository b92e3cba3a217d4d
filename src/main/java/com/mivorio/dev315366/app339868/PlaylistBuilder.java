package com.mivorio.dev315366.app339868;

import android.content.Context;

/**
 * PlaylistExpander under the name used by the Radio57114-57117 and Radio57120-57123 managers and
 * the Radio57120 screen; every setter, including from, with, setFilesRoot, setTitleRoot and
 * setSuffix, is PlaylistExpander's.
 */
public class PlaylistBuilder extends PlaylistExpander {

    public PlaylistBuilder(Context context) {
        super(context);
    }

    public PlaylistBuilder(String id, String name) {
        super(id, name);
    }
}
