package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Passes state changes of the service's store on as AudioCache STATUS_CHANGE broadcasts.
 */
class ServiceCacheListener implements CacheListener {

    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(String key, CacheState state) {
        service.broadcastStatusChange(key, state);
    }
}
