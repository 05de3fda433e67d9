package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager receives jobs by using intents that are added to its work queue, and sends back
 * its results and reports errors by broadcasting intents.
 * <p/>
 * It does the following:
 * <ul>
 * <li>Loads playlists from files.</li>
 * <li>Saves playlists to files.</li>
 * <li>Expands playlists into lists of audio tracks that are ready to play.</li>
 * </ul>
 */
public class Audio146808_PlaylistManager extends IntentService {

    /**
     * Stores the playlist currently loaded in memory.
     */
    private static Playlist currentPlaylist;

    /**
     * Stores the PlaylistStore object that does the work of loading, saving and deserializing
     * playlist files, so that it can be cancelled.
     */
    private volatile PlaylistStore store;

    /**
     * Stores the PlaylistBuilder object that does the work of expanding a playlist, so that it can
     * be cancelled.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set to true when PlaylistManager has been asked to stop by the CANCEL action.
     */
    private volatile boolean cancelled;

    /**
     * Cached value of the current status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor, needed by Android.
     */
    public Audio146808_PlaylistManager() {
        // Names the worker thread on which onHandleIntent runs, one intent at a time.
        super("Audio146808_PlaylistManager");
    }

    /**
     * Getter of currentPlaylist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file. Returns null if the file is missing, too old or could not be
     * read.
     *
     * @param fileName The name of the playlist file.
     * @param maxAge   The maximum age of the playlist file. Files that are older than this are
     *                 assumed to be too old and are not loaded. A value of zero or less means that
     *                 a playlist of any age will do, so it is always loaded.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (null != store) {
            try {
                // The time is taken before reading, so the time spent reading never adds to the
                // file's age.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                // A cancelled read sets no status here (the caller reports it), and a failed one
                // is ERROR_LOADING. Both return null.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // A maxAge of zero or less skips the age check. Otherwise a timestamp in the
                    // future (negative age) counts as stale, as does one older than maxAge. With
                    // the default 86400000 ms, a file written 25 hours ago has an age of 90000000
                    // ms, so it is STALE and null is returned.
                    if ((0 < maxAge) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first or a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the last status stored by PlaylistManager. If no status has been stored then
     * UNKNOWN is returned.
     *
     * @param context The context of the activity that wishes to check the status. This must not be
     *                null.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and the "STATUS" key must match those written in setStatus().
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager",
                Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            if (sharedPreferences.contains("STATUS")) {
                // The value is only ever written as an enum name(), so valueOf() finds it. A
                // renamed or removed constant would make valueOf() throw IllegalArgumentException.
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Setter of currentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist.
     *
     * @param playlist The playlist to be saved.
     * @param fileName The name of the stored file.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Playlist must not be null and filename must be valid
        if ((null != playlist) && (null != fileName) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The store is replaced so that a CANCEL or onDestroy acts on this save.
            store = new PlaylistStore(playlist);
            if (null == store) {
                return;
            }
            try {
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Report the failure
        setStatus(PlaylistStatus.ERROR_SAVING);
        // This is reached when the playlist is null, the file name is null or empty, or the write
        // threw. A null file name is left out of the broadcast.
        broadcastError(fileName, null);
    }

    /**
     * Sets the status of PlaylistManager. The new status is stored in shared preferences so that
     * other activities may also read it.
     *
     * @param newStatus The new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // broadcastError() reads this cached value, so the status must be set before any error is
        // broadcast.
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager",
                Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor) {
                editor.putString("STATUS", newStatus.name());
                // commit() writes synchronously, so readStatus() in another component sees the new
                // value once this returns. Blocking is acceptable because this runs on the worker
                // thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast intent to notify other activities of an error in processing.
     *
     * @param fileName   The playlist file currently associated with that playlist. Can be null if
     *                   there is no file associated.
     * @param playlistId The ID of this playlist. Can be null if no such ID has been assigned yet.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra carries the last status set, so callers set the status first.
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS",
                status.name());
        if (null != fileName) {
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", fileName);
        }
        if (null != playlistId) {
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Checks whether the stored status of PlaylistManager is EXPANDING.
     *
     * @param context The context of the activity that wishes to check the status. This must not be
     *                null.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the stored status of PlaylistManager is LOADING or EXPANDING.
     *
     * @param context The context of the activity that wishes to check the status. This must not be
     *                null.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSavingOrExpanding().
        return (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether the stored status of PlaylistManager is SAVING or EXPANDING.
     *
     * @param context The context of the activity that wishes to check the status. This must not be
     *                null.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called when this service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread while the worker may still be busy, so it only flags the store and
     * expander to stop.
     */
    @Override
    public void onDestroy() {
        // Fail safe to cancel all processing if it was still running
        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING, an in-progress write is left to finish here. A CANCEL
            // received through onStartCommand still cancels it.
            if ((null != store) && (store.isLoading() || store.isSaving())) {
                store.cancelState = CancelState.CANCELLED;
            }
        }
        if (null != expander) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Retrieves a job from the work queue and does the actual work.
     *
     * @param workIntent The intent describing the job.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (null != workIntent) {
            String action = workIntent.getAction();
            //
            // Process the action intent LOAD: load playlist
            //
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = workIntent.getStringExtra(
                        "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
                long maxAge = workIntent.getLongExtra(
                        "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                // An empty or null file name is reported as ERROR_LOADING without touching the
                // store.
                if ((null != fileName) && !"".equals(fileName)) {
                    // Try to load the playlist
                    Playlist playlist = loadPlaylist(fileName, maxAge);

                    // If loading was cancelled, do not update the current playlist
                    if (!cancelled && ((null == store) || !store.isCancelled())
                            && ((null == expander) || !expander.isCancelled())) {
                        if (null != playlist) {
                            if (null != playlist) {
                                Intent intent = new Intent();
                                intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers that call getCurrentPlaylist() see the new one.
                                currentPlaylist = playlist;
                                intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(intent);
                            }
                        } // Broadcast "not loaded"
                        else {
                            // The STATUS extra tells receivers why nothing loaded: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent intent = new Intent();
                            intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(
                                    "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS", status.name());
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intent);
                        }
                    } else {
                        // Loading a playlist has been cancelled - report
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // Invalid file name - report
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            //
            // Process the action intent EXPAND: expand playlist
            //
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A snapshot of the static field, so that setCurrentPlaylist() on another thread
                // cannot swap the playlist mid-job.
                Playlist openPlaylist = currentPlaylist;
                String currentPlaylistId = null;

                if (null != openPlaylist) {
                    currentPlaylistId = openPlaylist.getId();
                    Playlist loadedPlaylist = null;
                    int filesResId = workIntent.getIntExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = workIntent.getIntExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descriptionsResId = workIntent.getIntExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = workIntent.getIntExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = workIntent.getStringExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null file name passes this test, so the save flag is still read.
                    // savePlaylist() then rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = workIntent.getBooleanExtra(
                                "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    }
                    if (cancelled) {
                        // It was cancelled while waiting in the queue, so do not even start a
                        // playlist to expand
                        loadedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Only the playlist id is reported, because no file has been involved yet.
                        broadcastError(null, openPlaylist.getId());
                        return;

                    } else if (null != openPlaylist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            expander = new PlaylistBuilder(openPlaylist.getId(), openPlaylist.getTitle());
                            if (null != expander) {
                                // Each of the four resource ids defaults to 0 when its extra is
                                // missing. Resources throws NotFoundException for an id it does
                                // not know, so callers must supply all four.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Populate and expand playlist
                                loadedPlaylist = expander.setDescription(openPlaylist.getDescription()).setPlaylistMode(openPlaylist.getPlaylistMode
                                        ()).setRepeatMode(openPlaylist.getRepeatMode()).setActivityClassName(openPlaylist.getActivityClassName())
                                        .addTracks(files, titles,
                                                descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (!((null != expander) && expander.isCancelled())) {
                        if (null != loadedPlaylist) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (null != loadedPlaylist) {
                                Intent intent = new Intent();
                                intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers see the expanded playlist.
                                currentPlaylist = loadedPlaylist;
                                intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.getId());
                                sendBroadcast(intent);
                            }
                            // Save playlist if required
                            if (saveAfterExpanding) {
                                // Saving moves the stored status on from EXPANDED to SAVING, then
                                // to SAVED or ERROR_SAVING.
                                savePlaylist(loadedPlaylist, fileName);
                            }
                        } else {
                            // Expanding the tracks list failed
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    } else {
                        // It was cancelled sometime midway while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            //
            // Process the action intent SAVE: save current playlist
            //
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = workIntent.getStringExtra(
                        "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
                // Only save the playlist if it is not null
                savePlaylist(currentPlaylist, fileName);
            }
            //
            // Process the action intent CANCEL: nothing to do here
            //
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as the intent arrives, so CANCEL
            // reaches the running store and expander at once instead of waiting behind the job in
            // the queue.
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing in this class sets this flag back to false, so every LOAD or EXPAND
                // handled later by this service instance reports as cancelled.
                cancelled = true;
                if (null != store) {
                    store.cancelState = CancelState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any reading or expanding
                // still in progress.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on to the work queue. A queued CANCEL
        // does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
