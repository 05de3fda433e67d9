/*
 * Runs loadMetadata on an AsyncTask worker thread with the first argument given to execute(), then
 * hands the TrackMetadata to its MetadataListener on the main thread. Once the task is cancelled,
 * onCancelled clears the listener, so a late result is dropped.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads tags from a remote URL or a device file in the background and passes the result to the
 * listener unless the task was cancelled.
 */
public final class StreamTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataSource {
    private MetadataListener listener;

    public StreamTask(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Never returns null. A null uri or any runtime failure yields TrackMetadata.empty().
     */
    private static TrackMetadata loadMetadata(String uri) {
        if (uri == null) {
            return TrackMetadata.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("file://")) {
                retriever.setDataSource(uri.substring("file://".length()));
            } else if (uri.indexOf("://") > 0) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }

            // The album artist tag stands in when the track has no artist tag.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs after success and failure alike; its own failure is only printed,
                // so the result is still returned.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after a caught RuntimeException, because the try block otherwise returns.
        return TrackMetadata.empty();
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        // execute() with no arguments loads a null uri and so gives empty metadata.
        return loadMetadata(params.length > 0 ? params[0] : null);
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
