package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Told by the store each time the state of an entry is set.
 */
public interface CacheListener {

    void onStateChanged(String key, CacheState state);
}
