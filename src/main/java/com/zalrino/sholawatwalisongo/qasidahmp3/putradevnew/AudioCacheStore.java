package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * The audio cache: entries keyed by download URI. For a key it does not hold, the getters return
 * CacheItem.empty(), "", false or CacheState.NONE, and the setters create the entry.
 */
public interface AudioCacheStore {

    CacheItem getItem(String key);

    /** The directory the cached files are written to. */
    String getDirectory();

    void setListener(CacheListener cacheListener);

    void setProgress(String key, int progress);

    void setProgress(String key, int progress, CacheState state);

    void setState(String key, CacheState state);

    void setPath(String key, String path);

    void setDownloaded(String key, boolean downloaded);

    boolean contains(String key);

    /** True when the key is held and marked downloaded. */
    boolean isCached(String key);

    CacheState getState(String key);

    String getPath(String key);

    /** The file name derived from the key. */
    String getName(String key);

    /** The path in getDirectory() that a download of the key is written to. */
    String getTempPath(String key);
}
