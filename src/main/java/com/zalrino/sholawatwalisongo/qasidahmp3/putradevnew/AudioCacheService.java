/*
 * Keeps a map of audio cache entries keyed by source URI and drives three worker services through
 * intents: a file downloader, plus a saver and a loader that write and read the whole map under a
 * file name. Requests arrive as start commands or through the bound interface, whose store methods
 * forward to cacheStore and fall back to neutral values when it is null. Worker results come back
 * as broadcasts to three nested receivers registered in onCreate. These receivers update entry
 * state and the loading and saving flags, then rebroadcast AudioCache events to the rest of the
 * app. Switching cache files is ordered: the current file is saved first, and the queued name is
 * loaded only after the saver reports back.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Name of the file the current map came from. It is set only when a load completes and stays
     * empty before that; switchCache reads empty as nothing to save.
     */
    String cacheFileName = "";
    /**
     * Name handed to the loader that has not been answered yet. Loader broadcasts for any other
     * name are ignored, and loadCache will not start a second load for this same name.
     */
    String loadingFilename;
    boolean loading;
    /**
     * Name handed to the saver that has not been answered yet. It plays the same matching and
     * de-duplication role for saves that loadingFilename plays for loads.
     */
    String savingFilename;
    boolean saving;
    /**
     * Cache file to load once the running save reports back; empty means nothing is waiting.
     */
    String queuedFilename = "";
    CacheListener listener;

    /**
     * Backing map for every AudioCacheStore call. A completed load replaces it and onDestroy sets
     * it to null, which is why each delegate checks for null. saveCache casts it to AudioCacheMap,
     * so it must hold that type.
     */
    AudioCacheStore cacheStore = new AudioCacheMap();

    private final Handler handler = new Handler();

    /**
     * Each receiver is created and registered at most once per instance. Null means not
     * registered, and onDestroy sets it back to null after unregistering.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * On API 33 and above, registration passes RECEIVER_NOT_EXPORTED so these receivers get no
     * broadcasts from other apps. Older versions have no such flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the saver service with the whole map and the target name. A null or empty name, a
     * null store, or a repeat request for the name already being saved is ignored. saving and
     * savingFilename stay set until the saver receiver handles a result carrying that name.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheStore != null) {
                if (!filename.equals(savingFilename)) {
                    Intent saveService = new Intent(this, AudioCacheSaver.class);
                    saveService.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUDIO_CACHE",
                            (AudioCacheMap) cacheStore);
                    saveService.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME", filename);
                    saving = true;
                    savingFilename = filename;
                    startService(saveService);
                }
            }
        }
    }

    /**
     * This accessor and the delegates after it forward to cacheStore. Once cacheStore is null they
     * return an empty item, an empty string, NONE or false instead of throwing, and the setters do
     * nothing.
     */
    @Override
    public final CacheItem getItem(String key) {
        return (cacheStore != null) ? cacheStore.getItem(key) : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return (cacheStore != null) ? cacheStore.getDirectory() : "";
    }

    @Override
    public final void setListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    @Override
    public final void setProgress(String key, int progress) {
        if (cacheStore != null)
            cacheStore.setProgress(key, progress);
    }

    @Override
    public final void setProgress(String key, int progress, CacheState state) {
        if (cacheStore != null)
            cacheStore.setProgress(key, progress, state);
    }

    @Override
    public final void setState(String key, CacheState state) {
        if (cacheStore != null)
            cacheStore.setState(key, state);
    }

    @Override
    public final void setPath(String key, String path) {
        if (cacheStore != null)
            cacheStore.setPath(key, path);
    }

    /**
     * Called by FileDownloaderReceiver after the entry is marked downloaded, so listeners see the
     * store already updated. The autoplay flag chosen in download() is passed through unchanged.
     */
    final void broadcastDownloaded(String key, String toFile, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH", toFile);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    @Override
    public final void setDownloaded(String key, boolean downloaded) {
        if (cacheStore != null)
            cacheStore.setDownloaded(key, downloaded);
    }

    @Override
    public final boolean contains(String key) {
        return (cacheStore != null) && cacheStore.contains(key);
    }

    @Override
    public final boolean isCached(String key) {
        return (cacheStore != null) && cacheStore.isCached(key);
    }

    @Override
    public final CacheState getState(String key) {
        return (cacheStore != null) ? cacheStore.getState(key) : CacheState.NONE;
    }

    @Override
    public final String getPath(String key) {
        return (cacheStore != null) ? cacheStore.getPath(key) : "";
    }

    @Override
    public final String getName(String key) {
        return (cacheStore != null) ? cacheStore.getName(key) : "";
    }

    @Override
    public final String getTempPath(String key) {
        return (cacheStore != null) ? cacheStore.getTempPath(key) : "";
    }

    /**
     * Uses the same guards as saveCache. The map is not replaced here; that happens only when the
     * loader's LOADED broadcast for this name arrives. Clearing queuedFilename for a matching name
     * stops the saver receiver from loading the same file a second time.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheStore != null) {
                if (!filename.equals(loadingFilename)) {
                    Intent loadService = new Intent(this, AudioCacheLoader.class);
                    loadService.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME", filename);
                    loading = true;
                    loadingFilename = filename;
                    startService(loadService);
                    if (filename.equals(queuedFilename)) {
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Example: with "a.dat" loaded, switchCache("b.dat") queues "b.dat" and saves "a.dat". A
     * SAVED, CANCELLED or ERROR result for "a.dat" then calls loadCache("b.dat").
     * switchCache("a.dat") only clears the queue. Before any file has been loaded, the name is
     * loaded directly with nothing saved first.
     */
    public final void switchCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheFileName != null && cacheFileName.length() != 0) {
                if (!filename.equals(cacheFileName)) {
                    // Save the current cache first; the queued one is loaded once saving finishes.
                    queuedFilename = filename;
                    saveCache(cacheFileName);
                } else {
                    queuedFilename = "";
                }
            } else {
                loadCache(filename);
            }
        }
    }

    /**
     * Returns true when the entry is served from the cache or a download is started. It returns
     * false for a null or empty key, a null store, or no network. The result of the download
     * arrives later through FileDownloaderReceiver.
     */
    public final boolean download(String key, boolean overwrite, boolean autoplay) {
        if (cacheStore != null && key != null && key.length() > 0) {
            // With overwrite set, this check is skipped. A cached entry whose file no longer
            // exists on disk also falls through to a fresh download.
            if (!overwrite && cacheStore.isCached(key)) {
                String filePath = cacheStore.getPath(key);
                File file = new File(filePath);
                if (file.exists()) {
                    // The entry is marked READY, and ALREADY_IN_CACHE carries the existing path,
                    // so listeners can play it without waiting for a download.
                    cacheStore.setState(key, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH", filePath);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if (!NetworkUtils.isOnline())
                return false;
            // The entry becomes QUEUED before the downloader starts, and it changes to DOWNLOADING
            // when that broadcast arrives. The directory is created first so the downloader can
            // write into it.
            cacheStore.setState(key, CacheState.QUEUED);
            File dir = new File(cacheStore.getDirectory());
            dir.mkdirs();
            String tempFilePath = cacheStore.getTempPath(key);
            // The entry's path is set to the temporary path before the intent is built, so TO_PATH
            // sent to the downloader matches what getPath reports from then on.
            cacheStore.setPath(key, tempFilePath);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH", cacheStore.getPath(key));
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.OVERWRITE", false);
            ArrayList<String> unacceptableTypes = new ArrayList<String>();
            unacceptableTypes.add("text/html");
            intent.putStringArrayListExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.UNACCEPTABLE_MIME_TYPES",
                    unacceptableTypes);
            startService(intent);
            return true;
        }
        return false;
    }

    /**
     * A cancel request is sent only when the entry's state is DOWNLOADING; queued entries and
     * entries in any other state get none. The CANCELLED state itself is set later by
     * FileDownloaderReceiver when the downloader confirms.
     */
    public final void cancelDownload(String key) {
        if (cacheStore != null) {
            if (key != null && key.length() > 0) {
                CacheState state = cacheStore.getState(key);
                if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
                    Context context = getApplicationContext();
                    Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.action.CANCEL", null,
                            context, FileDownloader.class);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns false when offline, for a null or empty key, a null store, or an entry that is not
     * cached. It returns true for a cached entry even when its path is empty and nothing is done.
     */
    public final boolean deleteCache(final String key) {
        if (cacheStore != null && key != null && key.length() > 0) {
            if (!NetworkUtils.isOnline())
                return false;
            if (cacheStore.isCached(key)) {
                String filePath = cacheStore.getPath(key);
                if (filePath != null && filePath.length() > 0) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // An existing file is removed asynchronously. DeleteCallback receives this
                        // service, the key and the path, so the store is updated after the task
                        // finishes rather than here.
                        FileDeleteTask fileDeleteTask
                                = new FileDeleteTask(new DeleteCallback(this, key, filePath));
                        fileDeleteTask.execute(filePath);
                    } else {
                        // With no file on disk, the entry is updated at once: it is marked not
                        // downloaded and READY.
                        cacheStore.setDownloaded(key, false);
                        cacheStore.setState(key, CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    final void broadcastDownloading(String key, String toFile) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    /**
     * The state is sent as its enum name, so receivers compare it against CacheState names. The
     * FILE extra carries the entry key.
     */
    final void broadcastStatusChange(String key, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.STATUS", state.name());
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILE", key);
        sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastErrorMessage and broadcastFileError. Listeners tell
     * them apart by the FILE extra, which is empty here, and by whether ERROR_MESSAGE is present.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String key, String message) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILE", key);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILE", filename);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String toFile) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", key);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    /**
     * Sent by the saver receiver after a save for the pending name succeeds; FILENAME names the
     * saved file.
     */
    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Sent by the loader receiver after cacheStore has been replaced, so listeners that query the
     * service see the new map.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Used for both cancelled saves and cancelled loads; only FILENAME shows which file was
     * affected.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind, rather than onBind, when clients bind again
     * later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Receivers are registered here and not per command, so worker broadcasts reach the service
     * for as long as it lives.
     */
    @Override
    public void onCreate() {
        ConnectivityUtils.setContext(this);
        // A null store or a reference to AudioCacheMap.EMPTY is replaced with a fresh map, so
        // writes before the first load have somewhere to go.
        if (cacheStore == null || cacheStore == AudioCacheMap.EMPTY) {
            cacheStore = new AudioCacheMap();
        }
        cacheStore.setListener(new ServiceCacheListener(this));

        if (downloaderReceiver == null) {
            // The filter lists the four downloader actions that FileDownloaderReceiver handles.
            // Every category of a broadcast must appear in the filter, so CATEGORY_DEFAULT is
            // added to match senders that set it.
            IntentFilter intentFilter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, intentFilter);
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // The saving flags are reset together with registration, so no save counts as
                // pending before a receiver exists to clear it.
                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                // The loading flags are reset the same way, so the first loadCache call is never
                // blocked by a stale name.
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * Receivers are unregistered before the final save. The saver's result broadcast for that save
     * is therefore not handled by this instance.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }

        // savingFilename was just cleared above, so the same-name guard in saveCache cannot block
        // this last save of the current file. An empty cacheFileName makes it a no-op.
        saveCache(cacheFileName);

        if (cacheStore != null)
            cacheStore.setListener(null);
        // cacheStore is detached from its listener and nulled only after saveCache has put it into
        // the saver intent.
        cacheStore = null;
    }

    /**
     * Each action maps to one public method. START_NOT_STICKY means the system does not restart
     * the service after killing it until another explicit start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Start.
        if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.START")) {

        }  // Save.
        else if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
            if (filename != null && filename.length() > 0) {
                saveCache(filename);
            } else {
                // A missing or empty FILENAME falls back to a fixed default cache file name. The
                // load branch below uses the same name, so a save and a load without names refer
                // to one file.
                filename = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew_cache.dat";
                saveCache(filename);
            }
        } // Load
        else if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
            if (filename != null && filename.length() > 0) {
                loadCache(filename);
            } else {
                filename = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew_cache.dat";
                loadCache(filename);
            }
        } // Set cache item.
        else if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.SET_ITEM")) {

        } // Download.
        else if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD")) {
            String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", false);
            // download()'s boolean result is dropped here. Callers of this action learn the
            // outcome only from the broadcasts.
            download(key, overwrite, autoplay);
        } // Delete cache.
        else if (action.equals("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DELETE")) {
            String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
            // As with download, the result is not reported back; deletion outcomes come only
            // through broadcasts.
            deleteCache(key);
        }
        return START_NOT_STICKY;
    }

    /**
     * Completes the loader step of the load protocol. Each branch acts only when the broadcast's
     * FILENAME equals the pending loadingFilename, so stale or unrelated loader results are
     * ignored.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On AudioCacheLoader LOADED broadcast.
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String loadingFilename = service.loadingFilename;
                if (filename != null && filename.equals(loadingFilename)) {
                    service.cacheFileName = filename;
                    // The whole store is replaced by the map parcelled into the LOADED broadcast.
                    // Entries written to the previous map after the load started are not merged.
                    service.cacheStore = (AudioCacheMap) intent.getParcelableExtra(
                            "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUDIO_CACHE");
                    if (filename.equals(service.queuedFilename)) {
                        service.queuedFilename = "";
                    }
                    // The new map gets a LoaderCacheListener bound to this receiver, because the
                    // listener set in onCreate belonged to the replaced map.
                    service.cacheStore.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(filename);
                    // loading is cleared only after LOADED is broadcast. Listeners that react
                    // synchronously therefore still see the load as pending.
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } // On AudioCacheLoader CANCELLED broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String loadingFilename = service.loadingFilename;
                if (filename != null && filename.equals(loadingFilename)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } // On AudioCacheLoader ERROR broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String loadingFilename = service.loadingFilename;
                if (filename != null && filename.equals(loadingFilename)) {
                    // A loader error is reported through broadcastError with an empty FILE, not
                    // with the failed file name.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFilename = "";
                }
            }
        }
    }

    /**
     * Completes the save step. For the pending name, SAVED, CANCELLED and ERROR all clear the
     * saving flags and then load any queued file, so a switch proceeds even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On AudioCacheSaver SAVED broadcast.
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String savingFilename = service.savingFilename;
                if (filename != null && filename.equals(savingFilename)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    // The flags are cleared before loadCache runs. This order lets a later save
                    // start immediately.
                    if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                        service.loadCache(service.queuedFilename);
                        // loadCache already clears a matching queuedFilename. This line also
                        // clears it when loadCache returned early, for example because the same
                        // name was already loading.
                        service.queuedFilename = "";
                    }
                }
            } // On AudioCacheSaver CANCELLED broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String savingFilename = service.savingFilename;
                if (filename != null && filename.equals(savingFilename)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                        service.loadCache(service.queuedFilename);
                        service.queuedFilename = "";
                    }
                }
            } // On AudioCacheSaver ERROR broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FILENAME");
                String savingFilename = service.savingFilename;
                if (filename != null && filename.equals(savingFilename)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFilename = "";
                    if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                        service.loadCache(service.queuedFilename);
                        service.queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Maps downloader broadcasts onto entry states. Keys missing from the store are ignored. It
     * reads cacheStore without a null check; cacheStore is non-null while this receiver is
     * registered, because onDestroy unregisters it before nulling the store.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On FileDownloader DOWNLOADING broadcast.
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (service.cacheStore.contains(key)) {
                        String filepath = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH");
                        // Moves the entry from QUEUED to DOWNLOADING. TO_PATH is passed on exactly
                        // as the downloader reported it.
                        service.cacheStore.setState(key, CacheState.DOWNLOADING);
                        service.broadcastDownloading(key, filepath);
                    }
                }
            }
            // On FileDownloader DOWNLOADED broadcast.
            if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (service.cacheStore.contains(key)) {
                        String filepath = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TO_PATH");
                        // Both the downloaded flag and the DOWNLOADED state are set before the
                        // broadcast goes out, so listeners that check isCached or getState see the
                        // finished entry.
                        service.cacheStore.setDownloaded(key, true);
                        service.cacheStore.setState(key, CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(key, filepath, autoplay);
                    }
                }
            } // On FileDownloader CANCELLED broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (service.cacheStore.contains(key)) {
                        // Only the state changes. No AudioCache broadcast is sent for a cancelled
                        // download.
                        service.cacheStore.setState(key, CacheState.CANCELLED);
                    }
                }
            } // On FileDownloader ERROR broadcast.
            else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (service.cacheStore.contains(key)) {
                        // The entry is marked ERROR first. A non-empty ERROR_MESSAGE is relayed
                        // with the key; otherwise a generic error with an empty FILE is sent.
                        service.cacheStore.setState(key, CacheState.ERROR);
                        String error = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            service.broadcastErrorMessage(key, error);
                        } else {
                            service.broadcastError();
                        }
                    }
                }
            }
        }
    }
}
