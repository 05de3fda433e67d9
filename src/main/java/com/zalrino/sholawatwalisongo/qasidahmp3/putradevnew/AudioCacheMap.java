package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache store held in memory. It travels between the service, the saver and the loader
 * as a Parcelable, and the saver writes the same bytes to the cache file (toBytes/fromBytes).
 * The listener is not part of that data. Files go to the "audio" folder of the app's cache
 * directory. Methods are synchronized because the refresh tasks call them from their worker
 * threads.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

    /** A shared empty store: reading it gives the neutral values, writing to it changes nothing. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** First int of the bytes, so that a file in another format is refused. */
    private static final int MAGIC = 0x41434d31;

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** The entry for key, created when missing; a throwaway item for the EMPTY store. */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            if (this != EMPTY && key != null)
                items.put(key, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        Context context = ConnectivityUtils.getContext();
        return (context != null) ? new File(context.getCacheDir(), "audio").getPath() : "";
    }

    @Override
    public synchronized void setListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    @Override
    public synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    @Override
    public void setProgress(String key, int progress, CacheState state) {
        setProgress(key, progress);
        setState(key, state);
    }

    @Override
    public void setState(String key, CacheState state) {
        CacheListener notify;
        synchronized (this) {
            entry(key).state = (state != null) ? state : CacheState.NONE;
            notify = (this != EMPTY) ? listener : null;
        }
        if (notify != null)
            notify.onStateChanged(key, (state != null) ? state : CacheState.NONE);
    }

    @Override
    public synchronized void setPath(String key, String path) {
        entry(key).path = (path != null) ? path : "";
    }

    @Override
    public synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    @Override
    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean isCached(String key) {
        return getItem(key).downloaded;
    }

    @Override
    public synchronized CacheState getState(String key) {
        return getItem(key).state;
    }

    @Override
    public synchronized String getPath(String key) {
        return getItem(key).path;
    }

    /**
     * The last path segment of the key without its query, made safe for a file name and prefixed
     * with the key's hash, so that equal names from different places do not share a file.
     */
    @Override
    public String getName(String key) {
        if (key == null || key.length() == 0)
            return "";
        String name = key.substring(key.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0)
            name = name.substring(0, query);
        return Integer.toHexString(key.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    public String getTempPath(String key) {
        String directory = getDirectory();
        String name = getName(key);
        return (directory.length() > 0 && name.length() > 0) ? new File(directory, name).getPath() : "";
    }

    /** The entries as bytes: the cache file's content and the parcelled form. */
    synchronized byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                CacheItem item = e.getValue();
                out.writeUTF(e.getKey());
                out.writeUTF(item.state.name());
                out.writeInt(item.progress);
                out.writeUTF(item.path);
                out.writeBoolean(item.downloaded);
            }
            out.flush();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A new store read from toBytes' output; IOException when the bytes are not such. */
    static AudioCacheMap fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readInt() != MAGIC)
            throw new IOException("Not an audio cache file");
        AudioCacheMap map = new AudioCacheMap();
        for (int i = in.readInt(); i > 0; --i) {
            CacheItem item = map.entry(in.readUTF());
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            item.progress = in.readInt();
            item.path = in.readUTF();
            item.downloaded = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(toBytes());
    }

    /** Always gives a new store, never EMPTY, since the receiver attaches a listener to it. */
    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            try {
                return fromBytes(source.createByteArray());
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
