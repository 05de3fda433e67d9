package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Receives the tags read by MetadataLoadTask or StreamTask, on the main thread.
 */
public interface MetadataListener {
    /**
     * The metadata is never null: TrackMetadata.empty() when nothing could be read.
     */
    void onMetadataLoaded(TrackMetadata metadata);
}
