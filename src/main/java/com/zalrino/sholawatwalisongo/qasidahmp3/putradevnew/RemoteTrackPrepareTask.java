package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class RemoteTrackPrepareTask implements Runnable {
   final Audio146737 player;
   final AudioItem item;
   final TrackDetails trackInfo;

   RemoteTrackPrepareTask(Audio146737 player, AudioItem item, TrackDetails trackInfo) {
      this.player = player;
      this.item = item;
      this.trackInfo = trackInfo;
   }

   @Override
   public final void run() {
      // Closes dialog 3 and fills the track fields. It then marks the info dialog as showing,
      // opens dialog 2, and loads more info for the item's URL.
      player.removeDialog(3);
      Audio146737.applyTrackInfo(player, item, trackInfo);
      Audio146737.resetTrackInfo(player);

      player.showingTrackInfo = true;
      player.showDialog(2);
      Audio146737.loadTrackInfo(player, item.getUrl());
   }
}
