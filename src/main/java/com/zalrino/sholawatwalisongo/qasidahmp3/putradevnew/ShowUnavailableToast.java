/*
 * Reports a failed track info lookup. The player itself serves as the Context for the string
 * resource, and dialog 3 is removed before the toast appears.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.Toast;

final class ShowUnavailableToast implements Runnable {
   final Audio146209 player;

   ShowUnavailableToast(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void run() {
      // Closes dialog 3, then shows a long toast.
      player.removeDialog(3);
      Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
