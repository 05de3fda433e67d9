/*
 * Passes cached artwork for one request to that request's callback when run. The drawable comes
 * from the host loader's cache, looked up by the request's item.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.graphics.drawable.Drawable;

final class ArtworkDeliveryTask implements Runnable {
   final ArtworkHost host;
   final ArtworkRequest request;

   ArtworkDeliveryTask(ArtworkHost host, ArtworkRequest request) {
      this.host = host;
      this.request = request;
   }

   @Override
   public final void run() {
      if (request.callback != null) {
         Drawable artwork = host.loader.cache.getArtwork(request.item);
         // On a cache miss nothing is delivered, so the callback never receives null.
         if (artwork != null) {
            request.callback.onArtworkLoaded(artwork);
         }
      }
   }
}
