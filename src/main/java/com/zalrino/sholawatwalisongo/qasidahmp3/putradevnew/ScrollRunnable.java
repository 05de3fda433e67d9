/*
 * Restores the saved vertical offset of one scroll view when run, reading it at run time and
 * keeping horizontal at 0.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
   final Audio146209 player;
   final ScrollView scrollView;

   ScrollRunnable(Audio146209 player, ScrollView scrollView) {
      this.player = player;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, player.trackInfoScrollY);
   }
}
