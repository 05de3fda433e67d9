package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.graphics.drawable.Drawable;

/**
 * One request for an item's artwork, as ArtworkDeliveryTask reads it. Nothing in the app creates
 * one; it has only the members that task uses.
 */
final class ArtworkRequest {
    AudioItem item;
    Callback callback;

    interface Callback {
        void onArtworkLoaded(Drawable artwork);
    }
}
