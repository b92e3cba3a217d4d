package com.mivorio.dev315366.app339868;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is neither a bundled asset nor a live stream (a remote or a local
 * file, given by its URI) for the track-info dialog. Any failure gives {@link TrackInfo#empty()}.
 * The result goes to the listener unless the task was cancelled.
 */
public class DownloadInfoTask extends AsyncTask<String, Void, TrackInfo> implements MetadataSource {
    private InfoListener listener;

    public DownloadInfoTask(InfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackInfoBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Unreadable URI, unreachable server or unknown format.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(trackInfo);
        }
    }
}
