/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; which button is not
 * checked.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
   final Audio146209 player;

   DialogClickListener(Audio146209 player) {
      this.player = player;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      player.showingTrackInfo = false;
   }
}
