package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class TrackPrepareTask implements Runnable {
   final Audio146209 player;
   final AudioItem item;
   final ShoutcastStatus trackInfo;

   TrackPrepareTask(Audio146209 player, AudioItem item, ShoutcastStatus trackInfo) {
      this.player = player;
      this.item = item;
      this.trackInfo = trackInfo;
   }

   @Override
   public final void run() {
      // Closes dialog 3 and fills the track fields. It then marks the info dialog as showing
      // and opens dialog 2.
      player.removeDialog(3);
      player.setTrackInfo(item, trackInfo);
      player.trackInfoScrollY = 0;

      player.showingTrackInfo = true;
      player.showDialog(2);
   }
}
