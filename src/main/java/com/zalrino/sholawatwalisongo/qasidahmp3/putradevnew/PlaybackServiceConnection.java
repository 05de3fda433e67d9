/*
 * Syncs Audio146209 with the playback service when it binds. The service reference is stored first
 * and the seek bar updated. Matching playlists are adopted from the service, and an absent or
 * empty service playlist is replaced with ours. A pending auto play then starts track 0, and
 * indicators refresh last. Disconnect only lowers serviceBound.
 */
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
      player.audioService = (AudioService) ((ServiceBinder) binder).getService();
      player.serviceBound = true;
      // This runs right after binding, so the bar shows the service's position before any playlist
      // sync.
      player.updateSeekBar();
      // A service left paused makes the time label blink; playback is not resumed.
      if (player.audioService.getPlayerState() == PlayerState.Paused) {
         player.startBlinking();
      }

      if (player.playlist != null && player.audioService != null) {
         Playlist current = player.audioService.getPlaylist();
         // A different, non-empty service playlist is left alone, and so is ours.
         if (current != null && current.size() != 0) {
            if (player.playlist.isSamePlaylist(current)) {
               // Our reference is swapped for the service's object so that later changes are seen
               // by both.
               player.playlist = current;
               player.audioService.reloadPlaylist();
               player.audioService.setAutoResume(Audio146209.autoResumeEnabled);
               final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(current);
               }
            }
         } else {
            // If the service playlist is null or empty, ours is pushed.
            player.audioService.setPlaylist(player.playlist);
            player.audioService.reloadPlaylist();
            player.audioService.setAutoResume(Audio146209.autoResumeEnabled);
         }

         // Track 0 is auto-played once, then the flag is cleared.
         if (player.pendingAutoPlay) {
            player.playTrack(0);
            player.pendingAutoPlay = false;
         }
      }

      player.updateIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName comp) {
      player.serviceBound = false;
   }
}
