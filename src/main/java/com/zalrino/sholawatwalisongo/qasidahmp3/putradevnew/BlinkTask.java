package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.view.View;

final class BlinkTask implements Runnable {
   final Audio146209 player;

   BlinkTask(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void run() {
      // Each run flips the time label between VISIBLE and INVISIBLE. INVISIBLE keeps the
      // label's layout space, so nothing shifts.
      if (player.currentTimeView != null) {
         if (player.blinkVisible) {
            player.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            player.currentTimeView.setVisibility(View.INVISIBLE);
         }

         player.blinkVisible = !player.blinkVisible;
      }
   }
}
