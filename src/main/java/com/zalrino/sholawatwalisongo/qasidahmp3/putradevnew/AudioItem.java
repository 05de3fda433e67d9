package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable entry of a Playlist: where the audio is (its uri), what to show for it and what
 * kind of track it is. An asset's uri is relative to the playlist's folder in the assets.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem(null, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final String type;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackType trackType;

    public AudioItem(String uri, String title, String description, String type) {
        this(uri, title, description, type, null, null, null);
    }

    /**
     * Full form, used by the playlist store and the podcast expansion.
     */
    public AudioItem(String uri, String title, String description, String type, String artist,
            String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = TrackType.fromString(type, uri);
    }

    /**
     * The "no item" value: it is the same as no other item, not even itself.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are the same object or have the same uri. Null-safe; false when either is
     * null or empty().
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        if (a == null || b == null || a == EMPTY || b == EMPTY) {
            return false;
        }
        return a == b || (a.uri != null && a.uri.equals(b.uri));
    }

    public boolean isSame(AudioItem other) {
        return isSame(this, other);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    /**
     * The raw type string from the track_types array (or "remote" for an expanded podcast item).
     */
    public String getType() {
        return type;
    }

    /**
     * Never null; see TrackType.fromString.
     */
    public TrackType getTrackType() {
        return trackType;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /**
     * True when the item has a network address worth sharing, i.e. it is not an asset or a file
     * on the device.
     */
    public boolean isRemote() {
        return !trackType.isLocal() && uri != null && uri.length() > 0;
    }

    /**
     * True for a non-live http(s) file, which the cache can download.
     */
    public boolean isDownloadable() {
        return trackType == TrackType.REMOTE && uri != null
                && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    @Override
    public String toString() {
        return title != null ? title : String.valueOf(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
