/*
 * Binds Audio146209 to the audio cache service. On connect it stores the service, sets the bound
 * flag and loads this player's own cache file. Callers must null-check audioCacheService, since
 * disconnect clears it.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio146209 player;

   CacheServiceConnection(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void onServiceConnected(ComponentName comp, IBinder binder) {
      player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      player.cacheServiceBound = true;
      // Each player class loads its own file; Audio146737 uses a different name.
      player.audioCacheService.loadCache("Audio146209_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName comp) {
      // On disconnect, the bound flag and the cache state are both cleared.
      player.cacheServiceBound = false;
      player.audioCacheService = null;
   }
}
