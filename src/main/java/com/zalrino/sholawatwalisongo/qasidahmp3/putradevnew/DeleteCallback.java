package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Finishes a cache delete once FileDeleteTask is done. It goes through the service's null-safe
 * methods, since the service may have been destroyed meanwhile.
 */
class DeleteCallback {

    private final AudioCacheService service;
    private final String key;
    private final String filePath;

    DeleteCallback(AudioCacheService service, String key, String filePath) {
        this.service = service;
        this.key = key;
        this.filePath = filePath;
    }

    /**
     * On success the entry is marked not downloaded and READY, as when the file was already gone,
     * and DELETED is broadcast. On failure the entry is left and an ERROR with a message is sent.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setDownloaded(key, false);
            service.setState(key, CacheState.READY);
            service.broadcastDeleted(key, filePath);
        } else {
            service.broadcastErrorMessage(key, "Could not delete " + filePath);
        }
    }
}
