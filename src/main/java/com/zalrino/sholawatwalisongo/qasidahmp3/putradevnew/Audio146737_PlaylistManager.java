/*
 * Runs playlist work on a background thread as an IntentService: it loads a cached playlist from a
 * file, builds a full playlist from string-array resources, and saves playlists, reporting each
 * outcome by broadcast. onHandleIntent handles LOAD, EXPAND and SAVE requests one at a time, while
 * onStartCommand catches CANCEL on the main thread so it can interrupt the job already running.
 * Each step's status is kept in a volatile field and also written to shared preferences, so static
 * helpers can query it from other components through a context. A loaded or built playlist is not
 * put in the broadcast but handed over through the static currentPlaylist, which receivers read
 * after the broadcast arrives.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio146737_PlaylistManager extends IntentService {

    /**
     * Store used by the latest load or save; a new one replaces it on every call. It is volatile
     * because onStartCommand and onDestroy read it on the main thread to cancel work running on
     * the worker thread.
     */
    private volatile PlaylistStore fileCache;

    /**
     * Builder for the current EXPAND request, kept in a field so a CANCEL handled on the main
     * thread can reach it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL in onStartCommand. Once set, later LOAD requests and EXPAND requests
     * that have a current playlist report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Shared by every instance and by the receivers; it holds the last playlist loaded or built,
     * and EXPAND and SAVE read from it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Starts at UNKNOWN for each instance; the copy in shared preferences keeps the last value
     * written by any instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns a playlist only when the store loads without being cancelled or failing and is fresh
     * enough; otherwise it returns null and leaves the reason in status. Example with the one-day
     * default of 86,400,000 ms: a cache stamped 2 hours ago gives an age of 7,200,000 and is
     * FRESH; one stamped 2 days ago gives 172,800,000 and is STALE. A maxAge of zero or less skips
     * the age check, and a negative age (timestamp after now) counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        fileCache = new PlaylistStore();
        if (fileCache != null) {
            try {
                // The time is taken before reading, so the time spent loading is not added to the
                // cache's age.
                long now = System.currentTimeMillis();

                fileCache.load(this, filename);
                // A cancelled load that did not fail matches neither branch, so status stays
                // LOADING and null is returned; the caller detects it through isCancelled().
                if (!fileCache.isCancelled() && !fileCache.isFailed()) {
                    // check the age of the cache
                    long age = now - fileCache.timestamp;
                    if (maxAgeMilliseconds <= 0 || age >= 0 && age <= maxAgeMilliseconds) {
                        // read the cached playlist
                        playlist = fileCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileCache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Validates the input, marks SAVING, writes through a new store, and broadcasts PLAYLIST_SAVED
     * with the filename. On invalid input or an IOException it ends at ERROR_SAVING with an error
     * broadcast, and a null filename is then left out of that broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        fileCache = new PlaylistStore(playlist);
        if (fileCache == null) {
            return;
        }
        try {
            fileCache.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcast = new Intent();
            broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcast.addCategory("android.intent.category.DEFAULT");
            broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
            this.sendBroadcast(broadcast);
            // Returning here skips the error reporting below, so that reporting runs only after an
            // exception.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first because broadcastError reads status.name(). commit() writes
     * synchronously, so getStatus called by another component sees the new value as soon as this
     * method returns.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        // save the status of the playlist in shared preferences
        SharedPreferences settings = this.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports UNKNOWN when nothing has been stored. Otherwise the stored string must be a
     * PlaylistStatus constant name, which holds because setStatus writes only value.name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // read the status of the playlist from shared preferences
        SharedPreferences settings = context.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager", MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Carries the current status name so receivers can tell which step failed. The filename and
     * playlist-id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(broadcast);
    }

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Audio146737_PlaylistManager() {
        super("Audio146737_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // don't do anything if the playlist is being saved
        if (status != PlaylistStatus.SAVING && fileCache != null &&
                (fileCache.isLoading() || fileCache.isSaving())) {
            // cancel any loading if we exit
            fileCache.cancelState = CancelState.CANCELLED;
        }
        // The builder is cancelled only while it is pending or running, so a finished builder is
        // left alone.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so a LOAD, EXPAND or SAVE never
     * overlaps another.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // specify a filename for local storage and the maximum age of the metadata before it becomes stale
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
                // Without the extra, a cache older than one day counts as stale.
                long maxAgeMilliseconds = intent.getLongExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename fails at once with ERROR_LOADING and nothing is
                // read.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked first, so a cancelled load is never reported as
                    // loaded or not loaded. A cancelled builder left from an earlier EXPAND in
                    // this instance also counts.
                    if (cancelled || (fileCache != null && fileCache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(broadcast);
                    } else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // store the playlist so it can be retrieved by the receiver
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Building starts from the shared current playlist; when there is none, the
                // request ends at the ERROR_EXPANDING branch at the bottom.
                Playlist rawPlaylist = getCurrentPlaylist();
                String rawPlaylistId = null;
                if (rawPlaylist != null) {
                    rawPlaylistId = rawPlaylist.getId();

                    // All four IDs must name string-array resources. A missing extra gives 0,
                    // which is not a valid resource ID, so getStringArray throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
                    // save the playlist to local storage after expansion
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        // Cancelled before it began: reported once here, and nothing is built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.getId());
                        return;
                    } else if (rawPlaylist == null) {
                        playlist = null;
                    } else {
                        Resources resources = this.getResources();
                        playlist = null;
                        if (resources != null) {
                            // The builder is assigned to the field before building starts, so a
                            // CANCEL arriving during addTracks or build can call
                            // expander.cancel().
                            expander = new PlaylistBuilder(rawPlaylist.getId(), rawPlaylist.getTitle());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(rawPlaylist.getDescription())
                                        .setRepeatMode(rawPlaylist.getRepeatMode())
                                        .setPlaylistMode(rawPlaylist.getPlaylistMode())
                                        .setActivityClassName(rawPlaylist.getActivityClassName())
                                        .addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancelled builder takes priority over any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, rawPlaylistId);
                    } else {
                        // If a save follows, status moves on to SAVING and then SAVED or
                        // ERROR_SAVING, so a later getStatus may no longer show EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);

                        // only broadcast if the playlist finished expanding
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // store the playlist so it can be retrieved by the receiver
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            this.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the shared current playlist holds; if it is null, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME"));
            } else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * This helper and the two below read the status stored in preferences, not the field, so they
     * work without a service instance and report the last value written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio146737_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio146737_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio146737_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the main thread before the intent is queued. Handling CANCEL here lets it reach a
     * job already running, which onHandleIntent cannot do because it handles intents in order. The
     * CANCEL intent is still passed to super, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.CANCEL".equals(action)) {
            cancelled = true;

            if (fileCache != null) {
                fileCache.cancelState = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels any store or builder
            // that is still active.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
