package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class MetadataCallback implements MetadataListener {
   final Audio146209 player;
   final AudioItem item;

   MetadataCallback(Audio146209 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackMetadata metadata) {
      // Title and description always come from the item. Artist, album and year come from the
      // metadata, or are blank when it is null.
      player.removeDialog(3);
      player.infoLoadTask = null;
      player.trackInfoTitle = item.getTitle();
      if (metadata != null) {
         player.trackInfoArtist = metadata.getArtist();
         player.trackInfoAlbum = metadata.getAlbum();
         player.trackInfoYear = metadata.getYear();
      } else {
         player.trackInfoArtist = "";
         player.trackInfoAlbum = "";
         player.trackInfoYear = "";
      }

      // Shoutcast text is always cleared on this path.
      player.trackInfoShoutcast = "";
      player.trackInfoDescription = item.getDescription();
      player.trackInfoScrollY = 0;
      player.showingTrackInfo = true;
      player.gettingTrackInfo = null;
      player.showDialog(2);
   }
}
