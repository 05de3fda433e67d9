/*
 * Checks the power-of-two sample size BitmapSampler picks for a 1024 by 1024 request.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import org.junit.Test;

public class BitmapSamplerTest {
    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapSampler.calculateSampleSize(options, 1024, 1024);
    }

    @Test
    public void keepsBothSidesAtOrAboveTheRequest() {
        assertEquals(1, sampleSize(800, 600));
        assertEquals(1, sampleSize(4000, 1500));
        // 4000 by 3000 halves to 2000 by 1500, both still at least 1024, while halving again gives
        // 1000 by 750, so the size is 2.
        assertEquals(2, sampleSize(4000, 3000));
        assertEquals(8, sampleSize(8192, 8192));
    }
}
