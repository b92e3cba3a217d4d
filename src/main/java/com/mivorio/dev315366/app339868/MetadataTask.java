package com.mivorio.dev315366.app339868;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads title, artist, album, year, duration and genre from an asset on an AsyncTask background
 * thread. It hands the resulting TrackInfo to an InfoListener on completion. Cancelling drops the
 * listener, so no result is delivered afterwards.
 */
public final class MetadataTask extends AsyncTask implements MetadataSource {
    private InfoListener listener;

    public MetadataTask(InfoListener infoListener) {
        this.listener = infoListener;
    }

    /**
     * Only the first descriptor is read. A null first entry, or a runtime failure while reading,
     * yields TrackInfo.empty() instead of an exception.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (sources[0] != null) {
            try {
                AssetFileDescriptor firstSource = sources[0];
                // The start offset and length limit reading to this asset's region of the
                // underlying file descriptor.
                retriever.setDataSource(firstSource.getFileDescriptor(), firstSource.getStartOffset(),
                        firstSource.getLength());
                return new TrackInfoBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    // The finally block releases the retriever on both the success path and the
                    // failure paths.
                    retriever.release();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return extractMetadata((AssetFileDescriptor) objArr[0]);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackInfo trackInfo = (TrackInfo) obj;
        // Both the isCancelled check and the null listener stop delivery, so a task cancelled
        // after its background work reports nothing.
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(trackInfo);
        }
    }
}
