package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.graphics.Color;

/**
 * Parses color strings such as "#bebebe".
 */
public final class ColorParser {
    private ColorParser() {
    }

    /**
     * @throws IllegalArgumentException when the string is not a color
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
