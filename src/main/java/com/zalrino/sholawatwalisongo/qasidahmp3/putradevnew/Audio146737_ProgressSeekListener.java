/*
 * Handles user drags on the progress bar. The time label always follows the thumb, but the service
 * seeks only while it is playing this player's playlist.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.SeekBar;

final class Audio146737_ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio146737 player;

   Audio146737_ProgressSeekListener(Audio146737 player) {
      this.player = player;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code (fromUser false) is ignored, so programmatic updates never cause a
      // seek.
      if (fromUser && player.audioService != null) {
         if (player.isPlayingThisPlaylist()) {
            player.audioService.seekTo(progress);
         }
         player.setCurrentTimeText(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
