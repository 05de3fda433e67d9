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
      player.infoLoadTask = null;
      player.gettingTrackInfo = null;

      // Fallback display: only title and description are known, so every other field is blanked
      // before dialog 2 opens.
      player.trackInfoTitle = item.getTitle();
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
      player.trackInfoShoutcast = "";
      player.trackInfoDescription = item.getDescription();
      player.trackInfoScrollY = 0;

      player.showingTrackInfo = true;
      player.showDialog(2);
   }
}
