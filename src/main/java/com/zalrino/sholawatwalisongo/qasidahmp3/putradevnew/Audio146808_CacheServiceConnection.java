/*
 * Tracks binding to the audio cache service for the Audio146808 activity. On connect it stores the
 * service taken from the binder, sets cacheServiceBound and loads the cache from
 * Audio146808_cache.dat, and on disconnect it clears the flag.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146808_CacheServiceConnection implements ServiceConnection {
    final Audio146808 activity;

    Audio146808_CacheServiceConnection(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException before the
        // bound flag is set.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.loadCache("Audio146808_cache.dat");
        Audio146808.isAutoResumeEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        // On disconnect the cache service reference is cleared. Nothing else is resynced.
        Audio146808.clearAudioCacheService(this.activity);
        Audio146808.isAutoResumeEnabled();
    }
}
