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
      // Title and path always come from the item. Artist, album and year come from the metadata,
      // or are blank when it is null.
      player.removeDialog(3);
      Audio146209.clearLoadingState(player);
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
      player.trackInfoPath = item.getPath();
      Audio146209.resetTrackInfo(player);
      player.showingTrackInfo = true;
      Audio146209.clearTrackDisplay(player);
      player.showDialog(2);
   }
}
