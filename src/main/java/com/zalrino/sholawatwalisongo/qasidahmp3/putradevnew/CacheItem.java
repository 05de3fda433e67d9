package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import java.io.File;

/**
 * One entry of the audio cache store, keyed by its download URI. The store reads and writes the
 * fields directly; other classes only ask for the state and whether the entry is stale.
 */
public class CacheItem {

    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    int progress;
    String path = "";
    boolean downloaded;

    /**
     * The neutral item returned for a key the store does not hold. Callers must not change it.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    /**
     * An entry is stale when it is marked downloaded but its file is no longer on disk, e.g.
     * after the system cleared the cache directory.
     */
    public boolean isStale() {
        return downloaded && !new File(path).exists();
    }
}
