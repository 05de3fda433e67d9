/*
 * Gathers up to six tag strings through chained setters, each returning this same builder, and
 * hands them in a fixed order to the TrackMetadata constructor. Setters may be called in any order
 * or skipped: a skipped tag stays null, and a repeated call keeps only the last value.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Collects the tags of one track, each of which may be null, and builds a TrackMetadata.
 */
public final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackMetadata from the current fields, so two calls give two separate
     * objects with the same tags.
     */
    public TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
