package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * State of one cache entry. NONE is the state of a key the store does not hold. The download
 * goes QUEUED, DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR; READY marks an entry whose file
 * was found in the cache or deleted. PLAYING, STREAMING, PAUSED and STOPPED are set by the
 * refresh tasks for the track the player is on.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
