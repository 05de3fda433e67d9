/*
 * When its progress dialog is cancelled, stops the running track info load. It clears the task and
 * the pending item, then closes dialog 3.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
   final Audio146209 player;

   CancelLoadListener(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no task running, the cancel changes nothing.
      if (player.infoLoadTask != null) {
         player.infoLoadTask.cancel(true);
         player.gettingTrackInfo = null;
         player.infoLoadTask = null;
         player.removeDialog(3);
      }
   }
}
