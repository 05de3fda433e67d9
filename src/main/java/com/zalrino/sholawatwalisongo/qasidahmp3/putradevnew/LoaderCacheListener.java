package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * The listener attached to a store that arrived with a LOADED broadcast. It does what
 * ServiceCacheListener does, for the service that the loader receiver belongs to.
 */
class LoaderCacheListener extends ServiceCacheListener {

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
