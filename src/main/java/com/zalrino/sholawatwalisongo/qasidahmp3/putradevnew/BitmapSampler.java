package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.graphics.BitmapFactory;

/**
 * Picks the sample size for decoding a large bitmap from its bounds.
 */
public final class BitmapSampler {
    private BitmapSampler() {
    }

    /**
     * The largest power of two that, used as inSampleSize, keeps both sides of the decoded image
     * at or above the requested size. options holds the bounds from an inJustDecodeBounds decode.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
