/*
 * Receives the result of a status page lookup for one item. Success passes the item and info to
 * prepareTrackInfo. Failure only records the URL for two error codes.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class TrackLoadCallback implements ShoutcastStatusListener {
   final Audio146209 player;
   final AudioItem item;

   TrackLoadCallback(Audio146209 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onTrackInfoReady(ShoutcastStatus info) {
      player.prepareTrackInfo(item, info);
   }

   @Override
   public final void onError(String url, int why) {
      String msg = "onError: " + why + " for: " + url;
      // Only ERROR_BAD_URI and ERROR_NOT_STATUS_PAGE set lastBad7Html; other codes are ignored.
      switch (why) {
         case HtmlLoadTask.ERROR_BAD_URI:
         case HtmlLoadTask.ERROR_NOT_STATUS_PAGE:
            // Each such error overwrites the field, so it holds only the latest bad URL.
            player.lastBad7Html = url;
            break;
         default:
            break;
      }

   }
}
