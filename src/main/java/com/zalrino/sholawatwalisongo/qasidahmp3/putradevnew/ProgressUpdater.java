/*
 * Copies the service position to the seek bar and time label, then reposts itself every 1000 ms
 * while the service reports playing. A pause or stop ends the loop until something posts it again.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class ProgressUpdater implements Runnable {
   final Audio146209 player;

   ProgressUpdater(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void run() {
      // update handler if we're playing
      if (player.audioService != null) {
         if (player.seekBar != null) {
            int position = player.audioService.getCurrentPosition();
            // A position of -1 still goes to the bar unchanged, but the label shows 0:00 instead
            // of a formatted value.
            if (position != -1) {
               player.seekBar.setProgress(position);
               player.setCurrentTime(TimeFormatter.format(position));
            } else {
               player.seekBar.setProgress(position);
               player.setCurrentTime("0:00");
            }

            if (player.audioService.isPlaying()) {
               // Reposting the player's shared instance keeps a single updater in the loop.
               player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
         }
      }
   }
}
