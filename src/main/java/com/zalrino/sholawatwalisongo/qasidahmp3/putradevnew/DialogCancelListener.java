/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example by back
 * press.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   final Audio146209 player;

   DialogCancelListener(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      player.showingTrackInfo = false;
   }
}
