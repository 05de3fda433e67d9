package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class ShowTrackInfoTask implements Runnable {
   final Audio146209 player;
   final AudioItem item;

   ShowTrackInfoTask(Audio146209 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void run() {
      player.removeDialog(3);
      Audio146209.clearLoadingState(player);
      Audio146209.clearTrackDisplay(player);

      // Fallback display: only title and path are known, so every other field is blanked before
      // dialog 2 opens.
      player.trackInfoTitle = item.getTitle();
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
      player.trackInfoShoutcast = "";
      player.trackInfoPath = item.getPath();
      Audio146209.resetTrackInfo(player);

      player.showingTrackInfo = true;
      player.showDialog(2);
   }
}
