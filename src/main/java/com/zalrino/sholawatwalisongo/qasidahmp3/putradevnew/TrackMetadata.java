package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Tags of one track as read by MediaMetadataRetriever. Any value may be null, because
 * extractMetadata returns null for a missing tag; readers null-check. The dialog reads artist,
 * album and year; title, duration and genre are kept as read.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The one "nothing could be read" value: every tag is null. Loaders return it instead of null.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
