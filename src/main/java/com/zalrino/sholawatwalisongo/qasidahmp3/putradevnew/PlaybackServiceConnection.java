package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Audio146209 player;

   PlaybackServiceConnection(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void onServiceConnected(ComponentName comp, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws.
      player.audioService = (AudioService) ((ServiceBinder) binder).getService();
      player.serviceBound = true;
      player.refreshSeekBar();
      Audio146209.refreshPlaybackState();
      // A service left paused is resumed on reconnect.
      if (player.audioService.getState() == PlayerState.Paused) {
         Audio146209.resumePlayback(player);
      }

      if (player.playlist != null && player.audioService != null) {
         Playlist current = player.audioService.getPlaylist();
         // If the service already has tracks, its instance is adopted only when it matches ours. A
         // non-matching playlist is left untouched.
         if (current != null && current.size() != 0) {
            if (player.playlist.matches(current)) {
               player.playlist = current;
               player.audioService.reloadPlaylist();
               player.audioService.setCurrentIndex(Audio146209.getSavedPlaylistIndex());
               Audio146209.getSavedPlaylistIndex();
               final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(current);
               }
            }
         } else {
            // If the service playlist is null or empty, ours is pushed and the saved index
            // restored.
            player.audioService.setPlaylist(player.playlist);
            player.audioService.reloadPlaylist();
            player.audioService.setCurrentIndex(Audio146209.getSavedPlaylistIndex());
         }

         Audio146209.getSavedPlaylistIndex();
         // Pending changes are reloaded once, then the flag is cleared.
         if (player.pendingSync) {
            Audio146209.reloadPendingList(player);
            Audio146209.clearPendingSync(player);
         }
      }

      // Runs even when there is no playlist to sync.
      Audio146209.finishServiceSetup(player);
   }

   @Override
   public final void onServiceDisconnected(ComponentName comp) {
      player.serviceBound = false;
   }
}
