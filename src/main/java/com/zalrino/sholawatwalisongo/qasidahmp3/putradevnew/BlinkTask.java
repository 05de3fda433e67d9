package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class BlinkTask implements Runnable {
   final Audio146209 player;

   BlinkTask(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void run() {
      // Each run flips the time label between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps the
      // label's layout space, so nothing shifts.
      if (player.currentTimeView != null) {
         if (player.pendingUpdate) {
            player.currentTimeView.setVisibility(0);
         } else {
            player.currentTimeView.setVisibility(4);
         }

         player.pendingUpdate = !player.pendingUpdate;
      }
   }
}
