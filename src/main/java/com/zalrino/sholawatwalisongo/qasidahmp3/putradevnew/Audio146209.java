/*
 * Runs a list screen for one fixed playlist of audio tracks and drives a separately running
 * playback service from it. The playlist is either built at once from resource arrays or, when
 * those arrays mark it as expandable, requested from a playlist manager service whose broadcasts
 * hand it back later; refreshList then installs or updates the list adapter. onStart binds the
 * playback service and registers three broadcast receivers, and onStop may save the playlist, then
 * unbinds and unregisters them; in between, playback commands go out as intents built from the
 * bound service's action names. Shuffle and repeat modes live in one shared preferences file and
 * are read back on each use, while the list scroll position goes to the activity's own
 * preferences. Track details pass from the context menu through a progress dialog that starts a
 * load task, into the trackInfo fields, and on to the details dialog that shows them.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio146209 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoResumeEnabled = true;
    /**
     * Created once per process and shared by every instance of this screen; onCreate asks it for
     * the banner passed to the action bar setup, under the placement name "list".
     */
    private static AdManager adManager = new AdManager();
    /**
     * -1 marks the theme as not yet looked up; onCreate resolves it from ThemeHelper only while it
     * still holds -1, and the resolved id drives theming and the fallback share title.
     */
    int themeId = -1;
    /**
     * The playlist shown in the list and handed to the service on play; it is null until built in
     * onCreate or delivered by the playlist manager, and may stay null while the manager is still
     * loading.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * toast on screen instead of queueing a second one.
     */
    private Toast toast = null;
    /**
     * Looked up lazily by resetProgress and updateSeekBar; onStop sets it to null so the next
     * start finds the view again.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime; stopBlinking does nothing until this lookup has
     * happened, because it needs the view to make visible again.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Reset to null by playTrack and onStop; updateSeekBar treats null as the cue to fetch the
     * now-playing text from the service and set the title again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, saved as StatusText so onCreate can put the title back
     * after recreation.
     */
    String statusText;
    boolean cacheServiceBound;
    /**
     * Bound playback service; commands are sent as intents whose action names come from its
     * getters. onDestroy clears it, and the code here checks it for null before calling it.
     */
    AudioService audioService;
    /**
     * serviceBound and bindRequested together decide binding: onStart binds only when both are
     * false, playTrack binds only when serviceBound is false, and onStop unbinds when either is
     * true and then clears both, so a bind still pending at stop is undone too.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * When this is null, the download and delete menu actions fall back to starting the cache
     * service with an intent; cancelling a download and resetting progress need it bound.
     */
    AudioCacheService audioCacheService;
    /**
     * These four flags gate the ringtone, notification, alarm and share entries in both
     * onCreateContextMenu and onContextItemSelected; shareMenuEnabled decides whether the options
     * menu keeps its share action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so the track info runnables posted
     * through it run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    
    /**
     * Added to a list row position to get a playlist index, and subtracted again when scrolling to
     * the current track.
     */
    private int listOffset;
    /**
     * List view state read in onRestoreInstanceState and held until onResume applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean configChanging;
    /**
     * When true, refreshList starts track 0 once a playlist and a service are both present;
     * onCreate clears it.
     */
    boolean pendingAutoPlay;

    /**
     * Whether the resource arrays describe a playlist that the playlist manager expands; when true
     * the playlist comes from and goes to the JSON file through the manager instead of being built
     * here.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item once the options menu exists; null before then or when the item was
     * removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * it; saved across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * Each receiver is registered in onStart only while its field is null and is unregistered and
     * set to null in onStop, so at most one registration of each is active.
     */
    private Audio146209_PlaylistManagerReceiver playlistManagerReceiver;
    private Audio146209_SetRingtoneReceiver setRingtoneReceiver;
    private Audio146209_AudioServiceReceiver audioServiceReceiver;

    /**
     * Whether the details dialog is showing; it gates filling that dialog in onPrepareDialog and
     * saving its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Content view of the details dialog, inflated when that dialog is first created and reused
     * each time it is prepared.
     */
    private View trackInfoView;
    /**
     * The trackInfo strings are what the details dialog displays; a null or empty string hides
     * that section with its heading and divider. setTrackInfo writes them and onSaveInstanceState
     * keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the details dialog's scroll view, saved and restored across recreation.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched; set before the progress dialog is shown, saved as a
     * Parcelable, and cleared by prepareTrackInfo, a failed asset open and onDestroy.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running details load task; onDestroy cancels it with interruption, while
     * prepareTrackInfo and a failed asset open only drop the reference.
     */
    InfoLoadTask infoLoadTask;
    /**
     * Uri of the last live item whose HTML load failed. While an item's uri equals it, the track
     * info dialog skips the HTML load. It is volatile so a write from another thread is seen here,
     * and it is saved across recreation.
     */
    volatile String lastBad7Html;
    
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * Binding callbacks for the playback and cache services, each built with this activity.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    
    /**
     * Drives the blinking of the current time; startBlinking and stopBlinking start and stop it.
     */
    AutoHideController autoHideController = new AutoHideController(new BlinkTask(this));
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Builds the "listening to" line for one item. Title "T" with artist "A", album "B" and year
     * "Y" gives "T (A, B, Y)". With only album and year it gives "T (B, Y)". With none of the
     * three it gives just "T". For a remote item, a space and the uri follow.
     */
    private String buildNowPlayingText(AudioItem playingItem) {
        String trackInfo = "";
        if (playingItem != null) {
            trackInfo = playingItem.getTitle();
            // With a null or empty title, the else branch below uses the uri on its own instead of
            // the bracketed details.
            if (trackInfo != null && trackInfo.length() > 0) {
                String artist = playingItem.getArtist();
                String album = playingItem.getAlbum();
                String year = playingItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    trackInfo += " (";
                    if (hasArtist) {
                        trackInfo += artist;
                        if (hasAlbum)
                            trackInfo += ", " + album;
                        if (hasYear)
                            trackInfo += ", " + year;
                    }
                    else if (hasAlbum) {
                        trackInfo += album;
                        if (hasYear)
                            trackInfo += ", " + year;
                    }
                    else if (hasYear) {
                        trackInfo += year;
                    }
                    trackInfo += ")";
                }
                // Only titled items reach this; for example a remote item titled "T" by "A" at uri
                // U gives "T (A) U".
                if (playingItem.isRemote()) {
                    if (trackInfo.length() > 0)
                        trackInfo += " ";
                    trackInfo += playingItem.getUri();
                }
            }
            else {
                // Example: no title and uri "a.mp3" gives "a.mp3"; no title and no uri gives an
                // empty string, which is still wrapped by the listening_to format.
                String path = playingItem.getUri();
                if (path != null && path.length() > 0) {
                    trackInfo = playingItem.getUri();
                }
                else {
                    trackInfo = "";
                }
            }
        }
        // A null item also ends here, formatting the listening_to string around an empty string.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, then that the track is
     * not live and that a ringtone is only set on a phone device; the first failing check shows
     * its own long toast. When all pass, the item, the playlist folder and the type go to
     * SetRingtoneService, whose result comes back through the RINGTONE_SET or ERROR broadcasts
     * registered in onStart.
     */
    private void setRingtone(int position, int type) {
        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            if (playlist != null) {
                AudioItem item = null;
                // An index outside the playlist leaves item null, which leads to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager to load the playlist from its JSON file, passing maxCacheAge as
     * its maximum age in milliseconds; callers pass one day, or 0 while the details dialog is
     * being restored. Nothing is returned here: the outcome arrives later as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to the receiver registered in onStart.
     */
    private void loadPlaylist(long maxCacheAge) {
        Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.LOAD", null, this, Audio146209_PlaylistManager.class);
        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146209_playlist.json");
        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
     * the same adapter object survives playlist reloads. It then restores the scroll position
     * stored by saveListState; with nothing stored, index 0 and offset 0 show the top of the list.
     * The view argument only serves as a null check, since the scroll is applied to getListView().
     */
    void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146209);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // pendingAutoPlay is cleared only inside this block, so while the playlist or the
            // service is still missing it stays set and a later call tries again.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts the first track when the service is stopped, or is paused on a different
                // playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                    playTrack(0);
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Fills the details dialog fields for a live item. The metadata is compared with
     * ShoutcastStatus.empty() by reference, so only that instance counts as no data. With song
     * title "S" for an item titled "R", the title becomes R, two line separators, then S. Artist,
     * album and year are always cleared here, and the description comes from the item.
     */
    void setTrackInfo(AudioItem item, ShoutcastStatus metadata) {
        if (metadata != null && metadata != ShoutcastStatus.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // A server status of 0 reads as offline and any other value as online; current and
            // unique listeners, peak, maximum and bitrate follow, one per line.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getServerStatus() != 0 ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the load as finished by clearing the task and the pending item first, then posts
     * TrackPrepareTask so the item and metadata are handled later on the handler's thread rather
     * than inside this call.
     */
    void prepareTrackInfo(AudioItem item, ShoutcastStatus metadata) {
        this.infoLoadTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new TrackPrepareTask(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, stores it as
     * PLAYLIST_MODE and updates the icon. Switching to shuffle shuffles this playlist; the
     * service's playlist is shuffled as well only when there is no local playlist or hasSameOrder
     * reports a different order, so a list whose order already matches is not shuffled a second
     * time. A null or empty message shows no toast, which is how the menu calls it.
     */
    private void setShuffle(PlaylistMode mode, String playerMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(mode);
        // This is the file getPlaylistMode and getRepeatMode read, so the stored name becomes the
        // mode every later read returns.
        SharedPreferences prefs = this.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (playerMessage != null && playerMessage.length() > 0) {
            this.showToast(playerMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }

    /**
     * Sets the mode on the service and then on this playlist, each only when present, stores it as
     * REPEAT_MODE and updates the indicator; the toast follows the same rule as in setShuffle.
     */
    private void setRepeat(RepeatMode mode, String playerMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        this.updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (playerMessage != null && playerMessage.length() > 0) {
            this.showToast(playerMessage);
        }
    }

    /**
     * The pause button shows only when the caller reports playing and the service holds this
     * screen's playlist; otherwise play shows. Example: the service is playing another playlist,
     * so wasPlaying is true but isPlayingPlaylist is false and the play button appears. Once both
     * views are found, exactly one of the two is visible.
     */
    void updatePlayPause(boolean wasPlaying) {
        boolean isPlaying = wasPlaying && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A track counts as cached when the cache service is bound, the uri is non-empty and a file
     * exists at the path the service maps the uri to; with the service unbound the answer is false
     * even if the file exists.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Returns false for a null uri and for the uri held in lastBad7Html; any other uri counts as
     * new and gets an HTML load.
     */
    private boolean isNewHtml(String b7Url) {
        return b7Url != null && !b7Url.equals(this.lastBad7Html);
    }

    /**
     * Makes index current in this playlist, gives the playlist to the service, reloads it and
     * switches auto-resume off before sending the play action with TRACK_INDEX. The item is read
     * through the list adapter, so refreshList must have installed one first. Nothing is sent when
     * that item or the service is null. Clearing trackTitleView makes the next updateSeekBar fetch
     * fresh now-playing text.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reloadPlaylist();
            this.audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", index);
            this.startService(serviceIntent);
            this.trackTitleView = null;
            // Binding with the same intent covers a call made before the connection is up; once
            // bound, the seek bar is refreshed at once instead.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(serviceIntent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateSeekBar();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the position of the track it is playing.
    void updateServicePlaylist(Playlist newPlaylist) {
        // When the service already holds this screen's playlist object, index matching is skipped
        // and only the player state is copied. When it holds a different object, the new list is
        // adopted only if isSamePlaylist says it is the same playlist; otherwise the method
        // returns and the service keeps its list.
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                if (!currentPlaylist.isSameObject(this.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only when it still points at the item
                    // the service is playing; otherwise that item is looked up in the new list,
                    // first as an item and then by its uri. Example: the playing track sat at
                    // index 3 but the new list has it at 5, so indexOf gives 5 and that becomes
                    // current. A result of -1 leaves the new list's index as it was.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's player state before it replaces the old
                // one in the service.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.reloadPlaylist();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other type throws
     * IllegalArgumentException, and setRingtone only passes those three.
     */
    private String getTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                typeName = this.getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = this.getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resource arrays and save the
     * result to the JSON file. A new playlist with the same id and the stored modes, with no
     * tracks set here, is handed to the manager's static setter before the request starts, and the
     * refresh spinner is shown. If the builder returns null, a toast appears and the list is
     * redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146209_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio146209/playlist_610185_341420_146209").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Audio146209_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146209_track_files);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146209_track_titles);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146209_track_descriptions);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146209_track_types);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146209_playlist.json");
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(serviceIntent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
        
    }
    
    /**
     * Stores the text in statusText before touching the view, so it is saved for recreation even
     * when the view is not yet found.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE from the preferences file setRepeat writes; a missing key yields OFF, so
     * the playlist and service fallbacks run only when no preferences object is returned. A stored
     * string that is not a constant name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top edge in pixels, negative when that row is partly
     * scrolled off, in the activity's own preferences; refreshList reads listIndex and listTop
     * back. Example: row 12 scrolled 40 pixels up saves 12 and -40, and setSelectionFromTop(12,
     * -40) later restores that view. Player state and current track are written only when a
     * playlist exists.
     */
    private void saveListState() {
        int index = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }

    }

    /**
     * True whenever the service's playlist is this screen's playlist, whether it is playing,
     * paused or stopped; callers check the service state themselves when they need playback.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Makes the time visible after stopping, so a blink does not leave it hidden; nothing happens
     * until the time view has been looked up.
     */
    void stopBlinking() {
        if (this.autoHideController != null && this.currentTimeView != null) {
            this.autoHideController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as a phone; only a reported phone type of NONE counts as
     * a device without one.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order: the service's now-playing text when it has a track, skipping
     * the no_track placeholder, with a remote item's uri appended; else this playlist's current
     * item; and when both give nothing, the listening_to line built around the theme's title.
     * Example: service text "Song" for a remote item at uri U gives listening_to around "Song", a
     * space, then U.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = this.playlist.getCurrentItem();
            shareText = this.buildNowPlayingText(currentItem);
        }
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Before the options menu exists refreshItem is null, so the request is remembered in
     * startProgressWhenReady and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar back to 0 and the current time to 0:00, looking the bar up again if onStop
     * cleared it.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Also drops a pending spinner request, so a menu created later does not show it.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * The bar is looked up on every call because onStop clears it. It is enabled only while the
     * service holds this screen's playlist; its maximum is the duration and its progress the
     * position, both in the units the service reports. A position or duration of -1 shows 0:00.
     * While playing, progressUpdater is posted for one second later, and each call installs a new
     * seek listener and syncs the play and pause buttons.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    int duration;
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    if ((duration = this.audioService.getDuration()) != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    // With no track loaded, the bar goes back to 0 but stays enabled.
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                this.updatePlayPause(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist goes to the manager through its static setter before the SAVE request is sent;
     * the file name matches the one loadPlaylist and expandPlaylist use.
     */
    final void savePlaylistToFile() {
        Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.SAVE", null, this, Audio146209_PlaylistManager.class);
        serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146209_playlist.json");
        Audio146209_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(serviceIntent);
    }

    void startBlinking() {
        if (this.autoHideController != null) {
            this.autoHideController.start();
        }
    }

    /**
     * Both icons follow the stored modes, not the playlist objects.
     */
    void updateIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play hands this playlist to the service and sends
     * the play action for the current index, or index 0 with no playlist; unlike playTrack it
     * leaves auto-resume as it is. Pause and stop send their actions only while the service is
     * bound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reloadPlaylist();
                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist, the service moves to the previous track;
                // otherwise only this playlist's cursor moves and the list is redrawn, without
                // starting playback.
                if (this.isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Same as previous, with next(AdvanceMode.MANUAL) moving the local cursor when the
                // service holds another playlist.
                if (this.isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles from the stored mode, so the toast names the state just switched to.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffle(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffle(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF: {
                        this.setRepeat(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeat(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeat(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    }
                }
            }
        }
    }

    /**
     * Each entry's item id is the list row position, so adding listOffset turns it into a playlist
     * index; an id of -1 goes to the default handler. The group id picks the action, and groups 1
     * to 4 and 6 are the ones onCreateContextMenu adds. Every handled group returns true, even
     * when its checks fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int position = this.listOffset + index;
        switch (item.getGroupId()) {
            case 1: {
                if (this.ringtoneEnabled) {
                    this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    this.setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 4: {
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = this.buildNowPlayingText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Shows the progress dialog; its onPrepareDialog starts loading details for the item
            // stored in gettingTrackInfo.
            case 6: {
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position);
                    if (selectedItem != null) {
                        selectedItem.getTrackType().isLive();
                        this.gettingTrackInfo = selectedItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Groups 11 and 12 download a downloadable, non-live track, with and without autoplay;
            // with the cache service bound the call goes to it directly, otherwise a DOWNLOAD
            // intent carries the uri and the autoplay flag.
            case 11: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLive()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", true);
                            this.startService(serviceIntent);
                        }
                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLive()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", false);
                            this.startService(serviceIntent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the cache service bound; otherwise nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            }
            // Groups 14 and 15 both start the track at this row.
            case 14: {
                this.playTrack(position);
                break;
            }
            case 15: {
                this.playTrack(position);
                break;
            }
            // Groups 16 and 17 pause or stop only when the row is the service's current track on
            // this playlist; for any other row they do nothing.
            case 16: {
                if (this.audioService != null && this.playlist != null) {
                    boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (samePlaylist) {
                        this.audioService.reloadPlaylist();
                        this.audioService.setAutoResume(false);
                        Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(serviceIntent);
                    }
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null) {
                    boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (samePlaylist) {
                        this.audioService.reloadPlaylist();
                        this.audioService.setAutoResume(false);
                        Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(serviceIntent);
                    }
                }
                break;
            }
            // Group 18 resets the saved position to 0 under the track's uri. If the row is
            // the current track, the service also seeks to 0. The list is redrawn only when
            // something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean pending = false;
                    boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (samePlaylist) {
                        this.audioService.reloadPlaylist();
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                        }
                        pending = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                        pending = true;
                    }
                    if (pending) {
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached file for the row, directly or through a DELETE intent when the
            // cache service is not bound.
            case 19: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(audioItem.getUri());
                        }
                        else {
                            Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                            this.startService(serviceIntent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Builds the screen: inflates the controls, wires click listeners, applies the theme, decodes
     * the background, restores saved fields and then obtains the playlist, either directly or
     * through the playlist manager. The bundle is read before the playlist decision because the
     * restored details dialog state changes the age passed to loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The music controls come from a ViewStub inflated here; when inflate returns nothing, the
        // stub is hidden.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID as the inflated id, the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View root = stub.inflate();
            if (root == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)root.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                        // keep the default colour
                    }
                }
            }
        }
        // Play and pause are kept in fields because updatePlayPause toggles their visibility; the
        // other buttons only need a listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        if ((button = (ImageButton)this.findViewById(R.id.next)) != null) {
            button.setOnClickListener(this);
        }
        View shuffleIndicator = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, adManager.createBanner(this, "list"));
            ThemeHelper.applyTheme(this, bar, this.themeId);
        }
        ListView listView = this.getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageView backgroundView = this.backgroundImage;
            Resources backgroundRes = this.getResources();
            if (backgroundView != null) {
                // Decodes twice: the first pass with inJustDecodeBounds only reads the image size,
                // from which BitmapSampler picks a sample size for a 1024 by 1024 target, and the
                // second pass decodes the reduced bitmap, so the full-size image is not held in
                // memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(backgroundRes, R.drawable.audio146209_background_image, options);
                options.inSampleSize = BitmapSampler.calculateSampleSize(options, 1024, 1024);
                String sampleSizeMessage = "Using sample size: " + options.inSampleSize;
                options.inJustDecodeBounds = false;
                Bitmap backgroundBitmap = BitmapFactory.decodeResource(backgroundRes, R.drawable.audio146209_background_image, options);
                if (backgroundBitmap != null) {
                    String loadedMessage = "Loaded bitmap: " + backgroundBitmap;
                    backgroundView.setImageBitmap(backgroundBitmap);
                }
            }
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean showingTrack = false;
        // Restores the fields onSaveInstanceState wrote; a saved pending item also counts as the
        // details dialog being shown.
        if (savedInstanceState != null) {
            this.showingTrackInfo = showingTrack = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String lastHtmlMessage = "got mLastBad7Html: " + this.lastBad7Html;
            this.gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.gettingTrackInfo != null) {
                showingTrack = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.pendingAutoPlay = false;
        // While the playlist manager is loading, nothing is loaded or built here. The manager's
        // broadcast delivers the playlist instead. A status left by a process that died while
        // loading (this process has no playlist from the manager yet) is loaded again.
        if (!Audio146209_PlaylistManager.isLoadingOrExpanding(this) || Audio146209_PlaylistManager.getCurrentPlaylist() == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio146209_track_types, R.array.Audio146209_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum age of the cached file is one day. It becomes 0 while the track info
                // dialog is being restored.
                this.loadPlaylist(!(this.showingTrackInfo || showingTrack) ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else {
                // A non-expandable playlist is built at once from the resource arrays with the
                // stored modes and shown, with no round trip through the manager.
                this.playlist = new PlaylistBuilder(this).setId("Audio146209/playlist_610185_341420_146209").setResources(this, R.array.Audio146209_track_files, R.array.Audio146209_track_titles, R.array.Audio146209_track_descriptions, R.array.Audio146209_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            // On a fresh start expandability is worked out here; after recreation the values
            // already came from the bundle.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio146209_track_types, R.array.Audio146209_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio146209_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        
        ActivityHelper.initialize(this);
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        
    }

    /**
     * Entries use info.position as their item id, which onContextItemSelected adds listOffset to.
     * Nothing is added for a position outside the playlist. A null track gets the generic header
     * and no details entry, and the ringtone entry also requires a phone device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int currentPos = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(currentPos)) {
            AudioItem track = this.playlist.getItem(currentPos);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 is the about dialog, 2 the track details dialog and 3 the progress dialog
     * shown while details load. Android creates each once per id and calls onPrepareDialog before
     * every show, which is where dialog 2 is filled and dialog 3 starts its load task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.createAboutDialog(this);
                break;
            }
            case 2: {
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * The share intent is built once here, so the share action shares what was playing when the
     * menu was created. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any details load with interruption, drops the service and the pending item, then
     * clears both drawables on the background view so it no longer references the decoded bitmap.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService oldService = this.audioService;
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        this.gettingTrackInfo = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Converts the row to a playlist index and plays it; negative indexes are ignored.
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(list, v, position, id);
    }

    /**
     * Items marked handled stop here; anything else goes on to ThemeHelper and then to the default
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first so refreshList can restore it when the expanded
                // playlist arrives.
                this.saveListState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffle(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffle(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            // Repeat modes change only when a playlist exists; otherwise the item falls through to
            // the other handlers.
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeat(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeat(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeat(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            // Scrolls to the current track only when the service is not stopped and holds this
            // playlist; in any other case a no-current-track toast is shown.
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService currentService = this.audioService;
                    if (currentService != null && !currentService.isStopped() && this.isPlayingPlaylist()) {
                        this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position on every pause so refreshList can restore it later.
        this.saveListState();
        this.configChanging = false;
    }

    /**
     * For dialog 2, each section, artist, album, year, stream status and description, is shown
     * with its heading and divider when its text is non-empty and hidden otherwise; nothing is
     * filled unless showingTrackInfo is set and the view exists. For dialog 3, a load task is
     * chosen for the pending item and kept in infoLoadTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // Restoring the saved scroll is posted to the scroll view, so it runs
                        // after this method returns and the new text is in place.
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = this.gettingTrackInfo;
            if (item != null) {
                // Live items load HTML from their uri unless it equals lastBad7Html, in which case
                // details are prepared at once with an empty stream status.
                if (item.getTrackType().isLive()) {
                    if (this.isNewHtml(item.getUri())) {
                        this.gettingTrackInfo = item;
                        TrackLoadCallback callback = new TrackLoadCallback(this, item);
                        HtmlLoadTask task = new HtmlLoadTask(callback);
                        this.infoLoadTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else {
                        this.prepareTrackInfo(item, ShoutcastStatus.empty());
                    }
                }
                else {
                    // Non-live items read metadata: assets through a file descriptor opened from
                    // the app's assets, anything else as a stream from its uri.
                    this.gettingTrackInfo = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        this.infoLoadTask = task;
                        try {
                            String trackPath = item.getUri();
                            // A recreated screen may still wait for the manager's playlist; its
                            // folder is then the one of this screen's playlist id.
                            String albumFolder = this.playlist != null ? this.playlist.getFolder() : "Audio146209";
                            // Example: folder "F" and uri "t.mp3" open "F/t.mp3"; a null or empty
                            // folder opens the uri as it stands.
                            String assetPath = albumFolder != null && !"".equals(albumFolder) ? albumFolder + "/" + trackPath : trackPath;
                            task.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the load state is cleared and
                            // ShowTrackInfoTask is posted with the item instead of running a load.
                            e.printStackTrace();
                            this.infoLoadTask = null;
                            this.gettingTrackInfo = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoTask(this, item));
                            }
                        }
                    }
                    else {
                        StreamTask task = new StreamTask(callback);
                        this.infoLoadTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                // With no pending item, a ShowUnavailableToast is posted instead of a load.
                this.handler.post(new ShowUnavailableToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Menu subMenu;
        // Checks the submenu entries that match the stored shuffle and repeat modes each time the
        // menu is about to show.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null && (subMenu = shuffle.getSubMenu()) != null) {
            int itemToCheck = this.getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem item = subMenu.findItem(itemToCheck);
            if (item != null) {
                item.setChecked(true);
            }
        }
        if ((shuffle = menu.findItem(R.id.repeat_mode)) != null && (subMenu = shuffle.getSubMenu()) != null) {
            RepeatMode repeat = this.getRepeatMode();
            int itemToCheck = R.id.repeat_mode_off;
            switch (repeat) {
                case OFF: {
                    itemToCheck = R.id.repeat_mode_off;
                    break;
                }
                case ONE_TRACK: {
                    itemToCheck = R.id.repeat_mode_single;
                    break;
                }
                case ALL_TRACKS: {
                    itemToCheck = R.id.repeat_mode_all;
                }
            }
            MenuItem item = subMenu.findItem(itemToCheck);
            if (item != null) {
                item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        PlaylistStatus status;
        super.onRestart();
        // Only for expandable playlists: an EXPANDED status asks for a new expansion, a SAVED
        // status reloads the file with a one-day maximum age, and any other status leaves things
        // as they are.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            status = Audio146209_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and cleared before LifecycleHelper.onResume runs.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key onCreate reads back, plus listState for onRestoreInstanceState. The
        // details dialog's scroll offset is written only while that dialog is showing.
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        outState.putString("LastBad7Html", this.lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Re-applies the theme, refreshes the player type, binds the service with a START intent
        // unless a bind exists or is pending, registers the three receivers and brings the seek
        // bar up to date.
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar bar = this.getSupportActionBar();
        ThemeHelper.applyTheme(bar, this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent serviceIntent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
            this.bindService(serviceIntent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter = null;
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.STATE_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.POSITION_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.TRACK_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio146209_AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio146209_SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio146209_PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        this.updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels the cache refresh task, unbinds, unregisters the receivers and clears
        // cached views and the spinner.
        super.onStop();
        if (this.playlistExpandable && !Audio146209_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistToFile();
        }
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The blink restarts when the service connects again after the next start.
        this.stopBlinking();
        // Clearing these makes the next start look the views up again and fetch the title afresh.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService oldService = this.audioService;
    }

}
