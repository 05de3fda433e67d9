package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE store to the app-private file FILENAME (written beside it first, then
 * renamed over it) and broadcasts SAVED, or ERROR when there is no store or the write fails. Both
 * carry FILENAME as given. Requests are handled one at a time on a worker thread.
 */
public class AudioCacheSaver extends IntentService {

    private static final String PREFIX = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE");
        boolean saved = false;
        if (filename != null && filename.length() > 0 && map != null) {
            File part = null;
            try {
                File file = getFileStreamPath(filename);
                part = new File(file.getPath() + ".part");
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(map.toBytes());
                    out.getFD().sync();
                } finally {
                    out.close();
                }
                saved = part.renameTo(file);
            } catch (IOException | IllegalArgumentException e) {
                Log.w("AudioCacheSaver", "Could not save " + filename, e);
            }
            if (!saved && part != null)
                part.delete();
        }
        Intent result = new Intent(PREFIX + "AudioCacheSaver.broadcast." + (saved ? "SAVED" : "ERROR"));
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        result.putExtra(PREFIX + "extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
