package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Formats a position in milliseconds as the time labels show it.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * "m:ss" below an hour, "h:mm:ss" from an hour on. Negative input counts as 0.
     */
    public static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        String rest = twoDigits(seconds % 60);
        return hours > 0 ? hours + ":" + twoDigits(minutes) + ":" + rest : minutes + ":" + rest;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
