package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the store from the app-private file FILENAME and broadcasts LOADED with FILENAME and the
 * AUDIO_CACHE store. A file that does not exist yet loads as an empty store, so a first load
 * starts a new cache file; a file that cannot be read as a store gives ERROR with FILENAME.
 * Requests are handled one at a time on a worker thread.
 */
public class AudioCacheLoader extends IntentService {

    private static final String PREFIX = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        AudioCacheMap map = null;
        if (filename != null && filename.length() > 0) {
            try {
                File file = getFileStreamPath(filename);
                if (file.exists()) {
                    byte[] data = new byte[(int) file.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    try {
                        in.readFully(data);
                    } finally {
                        in.close();
                    }
                    map = AudioCacheMap.fromBytes(data);
                } else {
                    map = new AudioCacheMap();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.w("AudioCacheLoader", "Could not load " + filename, e);
            }
        }
        Intent result = new Intent(PREFIX + "AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        result.putExtra(PREFIX + "extra.FILENAME", filename);
        if (map != null)
            result.putExtra(PREFIX + "extra.AUDIO_CACHE", map);
        sendBroadcast(result);
    }
}
