package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.graphics.drawable.Drawable;

/**
 * Holder of the artwork loader that ArtworkDeliveryTask reads from. Nothing in the app creates
 * one; it has only the members that task uses.
 */
final class ArtworkHost {
    Loader loader;

    static final class Loader {
        Cache cache;
    }

    interface Cache {
        /**
         * The cached artwork of the item, or null when none is cached.
         */
        Drawable getArtwork(AudioItem item);
    }
}
