/*
 * Binds the player to the audio cache service. On connect it stores the service, sets cacheReady
 * and loads this player's cache file. On disconnect it clears both.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146737_CacheServiceConnection implements ServiceConnection {
   final Audio146737 player;

   Audio146737_CacheServiceConnection(Audio146737 player) {
      this.player = player;
   }

   @Override
   public final void onServiceConnected(ComponentName comp, IBinder binder) {
      player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      player.cacheReady = true;
      // This runs after the reference is stored, so the call uses the freshly bound service; the
      // file name is fixed for this player class.
      player.cacheService.loadCache("Audio146737_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName comp) {
      player.cacheReady = false;
      player.cacheService = null;
   }
}
