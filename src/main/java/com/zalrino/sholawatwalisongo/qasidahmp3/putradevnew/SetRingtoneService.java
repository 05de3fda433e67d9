/*
 * Each request runs on the IntentService worker thread: onHandleIntent reads the extras and calls
 * setSound, which picks the public folder for the type, names the file with getFileName, fills it
 * with copy and then registers it with MediaStore before making it the default. Any exception or
 * false result in that path ends in the ERROR broadcast instead of RINGTONE_SET.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes an item the default ringtone, notification sound or alarm: copies its audio to the
 * matching public folder, registers the copy with MediaStore and sets it as the default. Answers
 * with the RINGTONE_SET or ERROR broadcast. The callers have checked that storage is mounted and
 * that the item is not a live stream.
 */
@SuppressWarnings("deprecation")
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.";
    public static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    public static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    public static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String ERROR = PREFIX + "ERROR";

    /**
     * Used as both the connect and the read timeout of a remote download, so each phase may take
     * up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false when anything below throws, so every failure reaches the ERROR broadcast.
        boolean done = false;
        try {
            // A missing RINGTONE_TYPE extra counts as TYPE_RINGTONE, and a null intent counts as a
            // failure.
            done = intent != null && setSound(intent.getParcelableExtra(AUDIO_ITEM),
                    intent.getStringExtra(AUDIO_FOLDER), intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // SecurityException among others: the app may not write the system settings.
            ex.printStackTrace();
        }
        Intent result = new Intent(done ? RINGTONE_SET : ERROR);
        // Limits delivery of the answer to receivers in this app's package.
        result.setPackage(getPackageName());
        sendBroadcast(result);
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        // Any other type, TYPE_ALL for example, leaves directory null, and setSound then returns
        // false.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES : null;
        if (item == null || item.getUri() == null || item.getTrackType().isLive() || directory == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // mkdirs is tried only when the folder does not exist yet.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, getFileName(item.getUri()));
        // copy throws on failure, so the MediaStore steps below run only when the file holds the
        // complete audio.
        copy(item, folder, file);

        String path = file.getAbsolutePath();
        // For "track.ogg" the extension is "ogg"; when no MIME type is known for it, the row falls
        // back to audio/mpeg.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // Exactly one of the three flags is true, the one that matches type.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // A copy set before is registered anew rather than twice.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        // Removing any row for the same path first lets a repeated request replace its earlier
        // entry.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        Uri sound = getContentResolver().insert(table, values);
        // A failed insert reports an error but leaves the copied file in the folder.
        if (sound == null) {
            return false;
        }
        // Runs last, so the default changes only once the new row exists.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        return true;
    }

    /**
     * Copies the audio into file: an asset at folder/uri, a device file, or a remote URL. A failed
     * copy leaves no file behind.
     */
    private void copy(AudioItem item, String folder, File file) throws IOException {
        String uri = item.getUri();
        HttpURLConnection connection = null;
        InputStream in;
        // With folder "music" and uri "a.mp3" the asset path is "music/a.mp3"; a null or empty
        // folder uses the uri alone.
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (item.getTrackType() == TrackType.FILE) {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        } else {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // On any status other than 200 the connection is closed before throwing, because the
            // finally block below is not reached yet.
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            in = connection.getInputStream();
        }
        boolean copied = false;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            // Set only after the output has been closed without error, so a failed read, write or
            // close deletes the partial file.
            copied = true;
        } finally {
            // The input stream is closed even when the output file cannot be created.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
            if (!copied) {
                file.delete();
            }
        }
    }

    /**
     * The last path segment of the uri, without query, as a safe file name.
     */
    static String getFileName(String uri) {
        String name = uri;
        int end = name.indexOf('?');
        // The query is removed before the last slash is searched, so a slash inside the query
        // cannot change the name.
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // A uri that ends in "/" gives "sound", and ".mp3" gives "sound.mp3", so the name is never
        // empty and never starts with a dot.
        return name.length() > 0 && !name.startsWith(".") ? name : "sound" + name;
    }
}
