package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class Audio146737_TrackPrepareTask implements Runnable {
   final Audio146737 player;
   final AudioItem item;
   final ShoutcastStatus trackInfo;

   Audio146737_TrackPrepareTask(Audio146737 player, AudioItem item, ShoutcastStatus trackInfo) {
      this.player = player;
      this.item = item;
      this.trackInfo = trackInfo;
   }

   @Override
   public final void run() {
      // Closes dialog 3, fills the track fields and resets the scroll offset. It then marks the
      // info dialog as showing and opens dialog 2.
      player.removeDialog(3);
      player.applyTrackInfo(item, trackInfo);
      player.trackInfoScrollY = 0;

      player.showingTrackInfo = true;
      player.showDialog(2);
   }
}
