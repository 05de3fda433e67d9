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

public class Audio146737 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity shares one manager. onCreate asks it for the
     * banner view that ThemeHelper.setupActionBar places in the action bar.
     */
    private static AdManager adManager = new AdManager();

    /**
     * -1 means the theme has not been resolved yet. onCreate fills it from ThemeHelper.getThemeId.
     * It then selects the action bar theme and supplies the title used as the last fallback in
     * share texts.
     */
    int themeIndex = -1;

    /**
     * Bundle keys for onSaveInstanceState and the restore branch of onCreate. The key names must
     * stay equal on both sides, or the restored fields silently come back null, false or 0.
     */
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    static boolean autoResumeEnabled = true;

    /**
     * Decides whether onStop saves the playlist and whether onRestart reloads or re-expands it.
     * onCreate computes it, or takes it from the bundle while the manager is busy.
     */
    private boolean playlistExpandable;

    private Audio146737_PlaylistManagerReceiver playlistReceiver;

    /**
     * A one-shot request that refreshList consumes. onCreate resets it, so only a later assignment
     * can make refreshList start track 0.
     */
    boolean pendingAutoPlay;

    /**
     * The activity's own playlist. While an expandable playlist is still loading it stays null,
     * because onCreate then only sends a load request.
     */
    Playlist playlist;

    /**
     * refreshSeekBar posts this on the seek bar one second later, and only while the service
     * reports that it is playing.
     */
    Runnable progressUpdater = new ProgressRunnable(this);

    private ImageView backgroundView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    SeekBar seekBar;

    TextView timeCurrentView;

    private TextView timeTotalView;

    private TextView trackTitleView;

    /**
     * The last text passed to setTrackTitle. It is saved under "StatusText" so a recreated
     * activity shows the same title before the service reconnects.
     */
    String statusText;

    private Audio146737_AudioServiceReceiver audioReceiver;

    private Audio146737_SetRingtoneReceiver ringtoneReceiver;

    /**
     * Created once and reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;

    /**
     * Null until the playback service is bound, and cleared again in onDestroy. Most command paths
     * do nothing while it is null.
     */
    AudioService audioService;

    /**
     * While this is null, the download and delete actions fall back to intents aimed at
     * AudioCacheService. Cancelling a download and resetting progress are skipped instead.
     */
    AudioCacheService cacheService;

    boolean serviceBound = false;

    /**
     * Set before bindService is called, so a second onStart that comes before the connection
     * callback does not bind twice. onStop unbinds when either this or serviceBound is set.
     */
    private boolean bindRequested = false;

    /**
     * These four flags gate the matching context menu entries in onCreateContextMenu and their
     * actions in onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = true;

    private boolean notificationMenuEnabled = true;

    private boolean alarmMenuEnabled = true;

    private boolean shareMenuEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareInOptions = true;

    boolean blinkVisible = false;

    /**
     * These are the ids that onCreateDialog and onPrepareDialog switch on. The context menu calls
     * showDialog(3), the raw value of DIALOG_GETTING_TRACK_INFO.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Replaced each time dialog 2 is created. onPrepareDialog fills its sections from it, and
     * onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;

    /**
     * Saved across recreation. When it is false, onPrepareDialog leaves the track info view
     * untouched. Together with pendingItem it makes onCreate request a playlist load with max age
     * 0.
     */
    boolean showingTrackInfo;

    /**
     * Filled by applyTrackInfo and kept across recreation. onPrepareDialog hides each section
     * whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Taken from the dialog's scroll view in onSaveInstanceState, and only while the dialog is
     * showing. It is restored with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * The item whose info is being fetched. It is saved as "GettingTrackInfo" and cleared by
     * postTrackInfo, by the asset error path and by onDestroy, so a recreated activity asks again
     * only while a fetch is unfinished.
     */
    AudioItem pendingItem;

    /**
     * The running info load. onDestroy cancels it with interruption and postTrackInfo drops the
     * reference.
     */
    InfoLoadTask infoLoadTask;

    boolean cacheReady;

    /**
     * Keys in the AudioActivity preferences file. Values are stored as enum names and read back
     * with valueOf.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * volatile, so a write from any thread is visible when isNewHtml reads it on the UI
     * thread.
     */
    volatile String lastBad7Html;

    private ServiceConnection audioConnection = new Audio146737_PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio146737_CacheServiceConnection(this);

    /**
     * Created on the thread that builds the activity, which is the main thread, so any Runnable
     * posted here runs on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * startBlinking starts it and showCurrentTime stops it. Between those calls,
     * Audio146737_BlinkTask runs under its control.
     */
    AutoHideController autoHideController = new AutoHideController(new Audio146737_BlinkTask(this));

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it only for an
     * expandable playlist, and it is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Records a spinner request made before the refresh item existed. onCreateOptionsMenu replays
     * it, and hideProgressSpinner clears it.
     */
    private boolean progressWhenReady;

    private boolean retainingConfig;

    /**
     * Not assigned in this class, so it keeps its default 0, and a list position and a playlist
     * index are the same number.
     */
    private int listOffset;

    /**
     * Written by onSaveInstanceState and onRestoreInstanceState, applied once in onResume and then
     * cleared, so a later resume does not jump back to an old scroll state.
     */
    private Parcelable listState;

    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh item. showProgressSpinner and
     * hideProgressSpinner put a progress view on it and take it off.
     */
    private MenuItem refreshMenuItem;

    private Audio146737_CacheRefreshTask cacheRefreshTask;

    private int lastRotation = -1;

    /**
     * Builds the listening_to text for one item. With a title, the non-empty artist, album and
     * year follow in parentheses in that order, separated by commas: title Song, artist A, no
     * album and year 2001 give Song (A, 2001). A remote item then gets a space and its URI.
     * Without a title, the URI alone is used and no details are added. A null item, or one with
     * neither title nor URI, gives an empty name that still passes through the listening_to
     * format.
     */
    private String buildTrackLabel(AudioItem item) {
        String itemName = "";
        if(item != null) {
            itemName = item.getTitle();
            if(itemName == null || itemName.length() <= 0) {
                itemName = item.getUri();
                if(itemName == null || itemName.length() <= 0) {
                    itemName = "";
                } else {
                    itemName = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if(artist != null && artist.length() > 0) hasArtist = true;
                if(album != null && album.length() > 0) hasAlbum = true;
                if(year != null && year.length() > 0) hasYear = true;
                // The parentheses appear only when at least one detail is present, so a title with
                // no artist, album or year stays bare.
                if(hasArtist || hasAlbum || hasYear) {
                    itemName += " (";
                    if(hasArtist) {
                        itemName += artist;
                        if(hasAlbum) {
                            itemName += ", " + album;
                        }
                        if(hasYear) {
                            itemName += ", " + year;
                        }
                    } else if(hasAlbum) {
                        itemName += album;
                        if(hasYear) {
                            itemName += ", " + year;
                        }
                    } else if(hasYear) {
                        itemName += year;
                    }
                    itemName += ")";
                }
                // The URI is appended only in the titled branch, so an untitled remote item does
                // not show its URI twice.
                if(item.isRemote()) {
                    if(itemName.length() > 0) itemName += " ";
                    itemName += item.getUri();
                }
            }
        }
        itemName = getString(R.string.listening_to, itemName);
        return itemName;
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The service's RINGTONE_SET and ERROR broadcasts are received by the receiver that onStart
     * registers. Each refusal gets its own long toast: no mounted external storage, no playlist,
     * an invalid index, a live stream, or a ringtone on a device without a cell radio.
     */
    private void setItemAsSound(int index, int type) {
        String extStorageState = Environment.getExternalStorageState();
        // The literal matches the value of Environment.MEDIA_MOUNTED. Any other storage state,
        // such as read-only, takes the no-storage branch.
        if("mounted".equals(extStorageState)) {
            if(playlist != null) {
                AudioItem item = null;
                if(playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if(item != null) {
                    // A live stream has no fixed file to copy, so it is refused before any other
                    // check. The refusal message names the type through getRingtoneTypeName.
                    if(item.getTrackType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if(!hasCellRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved Audio146737_playlist.json. The max age is
     * forwarded unchanged: onCreate passes DAY_IN_MILLIS on an ordinary start and 0 while track
     * info is showing or being restored, and onRestart passes a day after a SAVED status.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.LOAD", null, this, Audio146737_PlaylistManager.class);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146737_playlist.json");
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist. The first call creates the adapter, and later calls only swap
     * the playlist into it, so the list keeps its adapter and listeners. It then restores the
     * scroll position that saveListPosition stored in this activity's own preferences; with
     * nothing stored, the list goes to row 0 at offset 0.
     */
    void refreshList(ListView list) {
        if(list != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146737));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(0);
            if(prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending auto play starts track 0 when the service is stopped, or paused on a different
            // playlist; a paused copy of this playlist is left alone. The flag is cleared either
            // way, so this runs once per request.
            if(pendingAutoPlay && playlist != null && audioService != null) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrackAt(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Fills the track info fields shown by the track info dialog.
    void applyTrackInfo(AudioItem item, ShoutcastStatus info) {
        // Info that is null, or the very ShoutcastStatus.empty() instance (compared by reference),
        // leaves only the item title and an empty Shoutcast section.
        if(info != null && info != ShoutcastStatus.empty()) {
            // Each line break comes from the platform's separator. A song title of X on an item
            // titled Radio gives Radio, an empty line, then X.
            String lineSeparator = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when getServerStatus is non-zero and offline otherwise, then
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getServerStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every path, so after this call onPrepareDialog
        // hides those three sections and only the title, the status text and the item description
        // can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends an info fetch. The task and pendingItem are cleared first, so a state save from now on
     * stores no "GettingTrackInfo" and a recreated activity does not fetch again. The result then
     * goes to the UI thread through uiHandler. onPrepareDialog also calls this directly, with
     * ShoutcastStatus.empty(), for a live URI it will not fetch.
     */
    void postTrackInfo(AudioItem item, ShoutcastStatus metadata) {
        infoLoadTask = null;
        pendingItem = null;
        if(uiHandler != null) {
            uiHandler.post(new Audio146737_TrackPrepareTask(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including one added later, shows the off image.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if(indicator != null) {
            switch(mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which can
     * be a different object or a different playlist. Both are shuffled when the mode is SHUFFLE.
     * The mode name is written to the same preferences file that getShuffleMode reads, so the
     * indicator, the menu radio items and newly built playlists agree. The options menu passes a
     * null message and gets no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE) {
                boolean doShuffle = true;
                if(playlist != null) {
                    // The service playlist is not shuffled again when hasSameOrder reports it
                    // matches the activity playlist, which was just shuffled above.
                    if(servicePlaylist.hasSameOrder(playlist)) {
                        doShuffle = false;
                    }
                }
                if(doShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so a getShuffleMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(indicator != null) {
            switch(mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service and the playlist get the mode, the indicator is
     * redrawn, and the name is stored under REPEAT_MODE for getRepeatMode. Neither the service nor
     * the playlist is required; a null one is skipped.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the pause button only when the service is playing and holds this activity's playlist.
     * Playback of another playlist leaves the play button visible here. The buttons are looked up
     * lazily, because onCreate can run before the controls stub is inflated.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean play = false;
        if(isPlaying && isPlayingThisPlaylist()) {
            play = true;
        }
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service maps that URI to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * True only for a non-null html that differs from lastBad7Html. While lastBad7Html is null,
     * every non-null value counts as changed.
     */
    private boolean isNewHtml(String html) {
        boolean changed = false;
        if(html != null && !html.equals(lastBad7Html)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Starts playback of one row. The playlist's current index moves first, then the item is read
     * from the adapter at the same index. Without a bound service nothing is sent. Otherwise the
     * service gets this playlist, auto resume is turned off, and a play intent carries
     * TRACK_INDEX.
     */
    void playTrackAt(int index) {
        AudioItem item = null;
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        item = ((AudioItem)getListAdapter().getItem(index));
        if(item != null) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reloadPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached view makes the next refreshSeekBar fetch the service's
                // now-playing text again instead of keeping the old title.
                trackTitleView = null;
                // When the service is not bound yet, the same play intent is used to bind. The
                // seek bar is refreshed at once only when a connection already exists.
                if(!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist loadedPlaylist) {
        if(audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                // Playlist.prepare() is called before any comparison below.
                Playlist.prepare();
                // When the service already holds this activity's own playlist object, the index
                // search is skipped and only the player state is copied across.
                if(!servicePlaylist.isSameObject(playlist)) {
                    // A different playlist in the service is left alone: the method returns
                    // without handing over the loaded one.
                    if(!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is used as it is only when it points at the item the
                    // service is actually playing. Otherwise that item is looked up in the loaded
                    // playlist, first as an item and then by URI. Example: a service index of -1
                    // with the current item at position 5 of the loaded list gives index 5.
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A search that finds nothing leaves -1, which fails isValidIndex, so the
                    // loaded playlist keeps whatever current index it already had.
                    if(loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Every setPlaylist call on the service in this class is followed by reloadPlaylist().
            audioService.setPlaylist(loadedPlaylist);
            audioService.reloadPlaylist();
        }
    }

    /**
     * Empty or null messages are ignored. The single toast is created on first use with an empty
     * text and then re-texted for each message.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types used by the context menu are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * The view is looked up on first use and cached. onStop does not clear it.
     */
    private void setTotalTimeText(String text) {
        if(timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if(timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setCurrentTimeText(String text) {
        if(timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * The new playlist reaches the manager through its static setCurrentPlaylist before the
     * intent is started. The intent itself carries only resource ids, the file name and the
     * save-after-expanding request.
     */
    final void requestPlaylistExpand() {
        // The intent targets the application context, so the request is not tied to this activity
        // instance.
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146737_PlaylistManager.class);
        // The temporary playlist carries this playlist's id, the stored shuffle and repeat modes
        // and this class name, but no tracks; the manager expands it from the four resource arrays
        // named in the extras.
        Playlist tempPlaylist = new PlaylistBuilder(this).setId("Audio146737/playlist_610185_341420_146737").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        if(tempPlaylist != null) {
            Audio146737_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146737_track_files);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146737_track_titles);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146737_track_descriptions);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146737_track_types);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146737_playlist.json");
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays up until hideProgressSpinner is called. If the menu is not built
            // yet, it is shown once onCreateOptionsMenu runs.
            showProgressSpinner();
        } else {
            // When the builder returns null, the list is redrawn from the playlist already
            // present, so the screen is not left waiting.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Remembering the text in statusText lets onSaveInstanceState carry it across recreation.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the stored repeat mode name, defaulting to OFF when the key is missing. valueOf throws
     * IllegalArgumentException if the stored text is not a constant name. The playlist, the
     * service and OFF are consulted in that order only when no mode came from preferences.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            if(playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if(audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * The counterpart for shuffle: the default is SEQUENTIAL, with the same valueOf parsing and
     * the same fallback order of playlist, service and SEQUENTIAL.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            shuffleMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if(shuffleMode == null) {
            if(playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if(audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge for refreshList to
     * restore. A list scrolled to row 12 with that row 30 pixels above the top stores 12 and -30.
     * An empty list stores the first position with a top of 0. The player state and current track
     * go into the same activity preferences.
     */
    private void saveListPosition() {
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        int top = 0;
        View child = list.getChildAt(0);
        if(child != null) {
            top = child.getTop();
        }
        SharedPreferences prefs = getPreferences(0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever either side is missing. The prev and next controls, the play and pause
     * buttons and the seek bar use this to decide whether to act on the service or on the local
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlayingThisPlaylist = false;
        if(audioService != null && playlist != null) {
            isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isPlayingThisPlaylist;
    }

    /**
     * Ends the blinking and leaves the current time visible. Nothing happens before
     * timeCurrentView has been looked up.
     */
    void showCurrentTime() {
        if(autoHideController != null && timeCurrentView != null) {
            autoHideController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A device whose TelephonyManager reports PHONE_TYPE_NONE counts as having no cell radio. A
     * missing TelephonyManager counts as having one.
     */
    private boolean hasCellRadio() {
        boolean hasCellRadio = false;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        if(telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasCellRadio = true;
        }
        return hasCellRadio;
    }

    /**
     * Builds the plain-text share intent. The service's now-playing text is used when it has a
     * track, unless that text is empty or equals the no_track string; a remote item also adds its
     * URI. Without a service track, the activity playlist's current item is used. When nothing
     * produced text, the theme title is used.
     */
    private Intent buildShareIntent() {
        String listeningTo = "";
        if(audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.isRemote()) {
                if(listeningTo.length() > 0) listeningTo += " ";
                listeningTo += audioItem.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            listeningTo = buildTrackLabel(audioItem);
        }
        if(listeningTo.length() == 0) listeningTo = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");

        shareIntent.putExtra("android.intent.extra.TEXT", listeningTo);

        return shareIntent;
    }

    /**
     * Puts the indeterminate progress view on the refresh item. Without that item, the request is
     * remembered in progressWhenReady and kept across recreation.
     */
    private void showProgressSpinner() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * The seek bar is looked up lazily, because onStop clears the cached reference.
     */
    void resetProgress() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The flag is cleared as well, so a menu rebuilt later does not bring the spinner back.
     */
    final void hideProgressSpinner() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Syncs the seek bar with the service. The bar is looked up every time, since onStop nulls it.
     * It is enabled only while the service holds this playlist. Position and duration go through
     * TimeFormatter, and -1 means unknown and shows 0:00. The progress updater is queued only
     * while playing, and the change listener is attached again on each call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            if(audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if(audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is fetched only when the title view is not cached. That is the
                    // case after onStop or playTrackAt, so a refresh in between keeps the shown
                    // text.
                    if(trackTitleView == null) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int currentTime = audioService.getCurrentPosition();
                    if(currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        String currentTimeText = TimeFormatter.format(currentTime);
                        setCurrentTimeText(currentTimeText);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if(totalTime != -1) {
                        String totalTimeText = TimeFormatter.format(totalTime);
                        setTotalTimeText(totalTimeText);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio146737_ProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist travels through the static Audio146737_PlaylistManager.setCurrentPlaylist, not
     * the intent, so it is set before startService.
     */
    final void savePlaylist() {
        // onStop calls this for an expandable playlist, unless the manager is already saving or
        // expanding it.
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.action.SAVE", null, this, Audio146737_PlaylistManager.class);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", "Audio146737_playlist.json");
        Audio146737_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if(autoHideController != null) {
            autoHideController.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes, not from the playlist or the service.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the on-screen controls. Play hands the playlist to the service and plays its
     * current index, or 0 when there is no playlist. Pause and stop only send intents and do
     * nothing without a service. Prev and next drive the service while it plays this playlist.
     * Otherwise they only move the local playlist's cursor and redraw the rows, and nothing starts
     * playing.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reloadPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if(playlist != null) index = playlist.getCurrentIndex();
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", index);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.prev) {
                if(isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two modes with a toast. The repeat box
                // cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                if(getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position set in onCreateContextMenu; adding listOffset
     * turns it into a playlist index. The group id picks the action. An id of -1, or an unknown
     * group, goes to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if(index != -1) {
            handled = true;
            index += listOffset;
            AudioItem audioItem = null;
            int groupId = item.getGroupId();
            switch(groupId) {
                case 1:
                    if(ringtoneMenuEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(notificationMenuEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(alarmMenuEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares one chosen track rather than the playing one, with the same label as
                // buildTrackLabel.
                case 4:
                    if(shareMenuEnabled) {
                        Intent intent = null;
                        if(playlist != null) {
                            audioItem = playlist.getItem(index);
                            if(audioItem != null) {
                                String listeningTo = buildTrackLabel(audioItem);
                                if(listeningTo.length() == 0) listeningTo = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");

                                intent.putExtra("android.intent.extra.TEXT", listeningTo);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only records the item and shows dialog 3. onPrepareDialog then starts the actual
                // fetch for pendingItem.
                case 6:
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            audioItem.getTrackType().isLive();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag of the intent and in the third
                // argument of the direct call. Both skip items that are not downloadable and live
                // streams. With no cache service bound, a DOWNLOAD intent starts the cache service
                // instead.
                case 11:
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLive()) {
                                if(cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLive()) {
                                if(cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; there is no intent fallback.
                case 13:
                    if(playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                // Groups 16 and 17 pause or stop only when the service holds this playlist and the
                // chosen row is its current track. Any other row is ignored.
                case 16:
                    if(audioService != null) {
                        boolean doPause = false;
                        if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            doPause = true;
                        }
                        if(doPause) {
                            audioService.reloadPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if(audioService != null) {
                        boolean doStop = false;
                        if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            doStop = true;
                        }
                        if(doStop) {
                            audioService.reloadPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Restarts a track from the beginning. The current track of a playing playlist is
                // sought to 0 and its cached progress reset. Any other track only has its cached
                // progress reset, and only with a bound cache service. The rows are redrawn when
                // something changed.
                case 18:
                    if(audioService != null && playlist != null) {
                        boolean doneSomething = false;
                        boolean doStop = false;
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            doStop = true;
                        }
                        if(doStop) {
                            audioService.reloadPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if(cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            doneSomething = true;
                        } else if(cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            doneSomething = true;
                        }
                        if(doneSomething) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // With no cache service bound, deletion goes out as a DELETE intent to
                // AudioCacheService.
                case 19:
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls are inflated from a stub. With View.NO_ID as the inflated id, the inflated
        // root keeps the id from its own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                if(trackTitle != null) {
                    // A parse failure leaves the title at its default color.
                    try {
                        int textColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton controlButton = (ImageButton)findViewById(R.id.prev);
        if(controlButton != null) {
            controlButton.setOnClickListener(this);
        }
        controlButton = (ImageButton)findViewById(R.id.next);
        if(controlButton != null) {
            controlButton.setOnClickListener(this);
        }
        View controlBox = findViewById(R.id.indicator_shuffle_box);
        if(controlBox != null) {
            controlBox.setOnClickListener(this);
        }
        controlBox = findViewById(R.id.indicator_repeat_box);
        if(controlBox != null) {
            controlBox.setOnClickListener(this);
        }
        // A theme resolved earlier is kept; only -1 triggers a lookup.
        if(themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ThemeHelper.setupActionBar(ab, false, adManager.createBanner(this, "list"));
            ThemeHelper.applyTheme(this, ab, themeIndex);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        View tintView = findViewById(R.id.background_frosting);
        if(tintView != null) {
            tintView.setBackgroundColor(0x7F333333);
        }

        // True when an info fetch was pending or the dialog was showing. The load request then
        // passes a max age of 0 instead of a day.
        boolean restoringTrackInfo = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML);
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title here means it shows before the service reconnects.
            if(statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // pendingAutoPlay always starts false here; refreshList acts on it only after something sets
        // it.
        pendingAutoPlay = false;

        // While the manager is not loading or expanding, an expandable playlist is loaded by the
        // manager service and gets the refresh action, while a fixed one is built from the
        // resource arrays and shown at once. While it is busy, expandability is recomputed only on
        // a fresh start; a recreated activity takes it from the bundle.
        // A status left by a process that died while loading (this process has no playlist from
        // the manager yet) does not count.
        boolean managerBusy = Audio146737_PlaylistManager.isLoadingOrExpanding(this) && Audio146737_PlaylistManager.getCurrentPlaylist() != null;
        if(!managerBusy) {
            // Example: on a fresh start with no dialog the load request passes DAY_IN_MILLIS;
            // after recreation with the info dialog open it passes 0.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio146737_track_types, R.array.Audio146737_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // A fixed playlist is built from the four resource arrays, using the stored modes,
                // and shown through refreshList straight away.
                playlist = builder.setId("Audio146737/playlist_610185_341420_146737").setResources(this, R.array.Audio146737_track_files, R.array.Audio146737_track_titles, R.array.Audio146737_track_descriptions, R.array.Audio146737_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                refreshList(list);
            }
        } else {
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio146737_track_types, R.array.Audio146737_track_files);
                if(playlistExpandable) {
                    needRefreshAction = true;
                }
            }
            // Only an expansion shows the spinner; a plain load in progress does not.
            if(Audio146737_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityHelper.initialize(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * The menu is built only for a valid playlist index. Each entry's item id is the raw list
     * position, which onContextItemSelected turns back into an index by adding listOffset. Track
     * info is offered only when the item exists. The ringtone entry also needs a cell radio,
     * matching the check in setItemAsSound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneMenuEnabled && hasCellRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids are 0 (about), 2 (track info) and 3 (getting track info). The track info view is
     * kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(Audio146737.this);
                // Each creation inflates a fresh view and replaces the stored one, so
                // onPrepareDialog always fills the view that is on screen.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(Audio146737.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(Audio146737.this)).setOnCancelListener(new TrackInfoCancelListener(Audio146737.this));
                dialog = trackInfoBuilder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(Audio146737.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(Audio146737.this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so the provider's text reflects the
     * track at that moment. The refresh item is kept only when needRefreshAction is set. A spinner
     * request recorded in progressWhenReady is then shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareInOptions == true) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenReady) {
                showProgressSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after super.onDestroy. A running info task is cancelled with interruption,
        // and the service reference and background drawables are dropped.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if(backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position made negative by the offset is ignored and plays nothing.
        int index = position + listOffset;
        if(index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here stop the search. Anything else goes to ThemeHelper and then to the
     * default handling, and the result is true when any of them consumed the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        boolean handled = false;
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.stop:
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                itemHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is stored before expanding, so refreshList can restore it
                // once the expanded playlist arrives.
                saveListPosition();
                requestPlaylistExpand();
                itemHandled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                itemHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The three repeat items act only when a playlist exists; with none they fall
                // through to ThemeHelper and super.
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService service = audioService;
                    // The list jumps to the current track only when the service is not stopped and
                    // is playing this playlist. Every other case shows no_current_track.
                    if(service != null && !service.isStopped() && isPlayingThisPlaylist()) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        itemHandled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;
        }
        if(itemHandled == false && !ThemeHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause means refreshList can restore the scroll position even if the
        // process is killed later.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the stored fields, or starts the fetch for dialog 3. Dialog 2 is left
     * untouched while it is not marked as showing or before its view exists. Each of the five
     * sections is shown only when its text is non-empty. An empty title shows the
     * track_has_no_title string instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_TRACK_INFO) {
            if(!showingTrackInfo || trackInfoView == null) return;
            TextView trackTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
            if(trackTitle != null) {
                if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    trackTitle.setText(trackInfoTitle);
                } else {
                    trackTitle.setText(getString(R.string.track_has_no_title));
                }
            }
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView value = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if(heading != null) heading.setVisibility(View.VISIBLE);
                if(line != null) line.setVisibility(View.VISIBLE);
                if(value != null) {
                    value.setText(trackInfoArtist);
                    value.setVisibility(View.VISIBLE);
                }
            } else {
                if(heading != null) heading.setVisibility(View.GONE);
                if(line != null) line.setVisibility(View.GONE);
                if(value != null) value.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            value = (TextView)trackInfoView.findViewById(R.id.album_text);
            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if(heading != null) heading.setVisibility(View.VISIBLE);
                if(line != null) line.setVisibility(View.VISIBLE);
                if(value != null) {
                    value.setText(trackInfoAlbum);
                    value.setVisibility(View.VISIBLE);
                }
            } else {
                if(heading != null) heading.setVisibility(View.GONE);
                if(line != null) line.setVisibility(View.GONE);
                if(value != null) value.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            value = (TextView)trackInfoView.findViewById(R.id.year_text);
            if(trackInfoYear != null && trackInfoYear.length() > 0) {
                if(heading != null) heading.setVisibility(View.VISIBLE);
                if(line != null) line.setVisibility(View.VISIBLE);
                if(value != null) {
                    value.setText(trackInfoYear);
                    value.setVisibility(View.VISIBLE);
                }
            } else {
                if(heading != null) heading.setVisibility(View.GONE);
                if(line != null) line.setVisibility(View.GONE);
                if(value != null) value.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            value = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if(heading != null) heading.setVisibility(View.VISIBLE);
                if(line != null) line.setVisibility(View.VISIBLE);
                if(value != null) {
                    value.setText(trackInfoShoutcast);
                    value.setVisibility(View.VISIBLE);
                }
            } else {
                if(heading != null) heading.setVisibility(View.GONE);
                if(line != null) line.setVisibility(View.GONE);
                if(value != null) value.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            value = (TextView)trackInfoView.findViewById(R.id.description_text);
            if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if(heading != null) heading.setVisibility(View.VISIBLE);
                if(line != null) line.setVisibility(View.VISIBLE);
                if(value != null) {
                    value.setText(trackInfoDescription);
                    value.setVisibility(View.VISIBLE);
                    ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if(scrollview != null) {
                        // The scroll runnable is posted, so it runs on a later turn of the UI
                        // thread's message loop instead of in the middle of preparing the dialog.
                        scrollview.post(new Audio146737_ScrollRunnable(this, scrollview));
                    }
                }
            } else {
                if(heading != null) heading.setVisibility(View.GONE);
                if(line != null) line.setVisibility(View.GONE);
                if(value != null) value.setVisibility(View.GONE);
            }
        } else if(id == DIALOG_GETTING_TRACK_INFO) {
            // Every showDialog(3) passes through here, so each showing starts a new fetch for the
            // item recorded in pendingItem.
            AudioItem item = pendingItem;
            if(item != null) {
                if(item.getTrackType().isLive()) {
                    String url = item.getUri();
                    // A live stream is fetched only when its URI differs from lastBad7Html. An
                    // equal or null URI goes straight to the dialog with empty Shoutcast info.
                    if(isNewHtml(url)) {
                        pendingItem = item;
                        Audio146737_TrackInfoLoadCallback callback = new Audio146737_TrackInfoLoadCallback(this, item);
                        HtmlLoadTask htmlLoadTask = new HtmlLoadTask(callback);
                        infoLoadTask = htmlLoadTask;
                        htmlLoadTask.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, ShoutcastStatus.empty());
                    }
                } else {
                    // A non-live item is read from the app's assets when isAsset reports so, and
                    // otherwise streamed from its URI by a StreamTask. Both report to the same
                    // metadata callback.
                    pendingItem = item;
                    Audio146737_MetadataCallback callback = new Audio146737_MetadataCallback(this, item);
                    if(item.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        infoLoadTask = metadataLoadTask;
                        try {
                            String innerPath = item.getUri();
                            // A recreated screen may still wait for the manager's playlist; its
                            // folder is then the one of this screen's playlist id.
                            String folder = playlist != null ? playlist.getFolder() : "Audio146737";
                            if(folder != null && !"".equals(folder)) {
                                // Example: folder Audio146737 and URI song.mp3 give the asset path
                                // Audio146737/song.mp3. An empty or null folder leaves the URI as
                                // it is.
                                innerPath = folder + "/" + innerPath;
                            }
                            metadataLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(innerPath)});
                        } catch(IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if(uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamTask streamTask = new StreamTask(callback);
                        infoLoadTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if(uiHandler != null) {
                // With no item recorded, the dialog is told through NoTrackRunnable that there is
                // nothing to fetch.
                uiHandler.post(new NoTrackRunnable(this));
            }
        }
    }

    /**
     * The radio items are checked from the stored modes each time the menu is shown. Any repeat
     * mode other than the three known ones checks the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
        if(submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if(submenu != null) {
                PlaylistMode shuffleMode = getShuffleMode();
                MenuItem radioItem = null;
                if(shuffleMode == PlaylistMode.SEQUENTIAL) {
                    radioItem = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    radioItem = submenu.findItem(R.id.shuffle_mode_on);
                }
                if(radioItem != null) radioItem.setChecked(true);
            }
        }
        submenuItem = menu.findItem(R.id.repeat_mode);
        if(submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if(submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                MenuItem radioItem = null;
                switch(repeatMode) {
                    case OFF:
                        radioItem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        radioItem = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        radioItem = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        radioItem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if(radioItem != null) radioItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs only for an expandable playlist. An EXPANDED status expands again, and a SAVED status
     * loads the saved file with a one-day max age. Any other status requests nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio146737_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
            } else if(status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it, because the list may not hold its rows yet at this
        // point.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress. onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate or onRestoreInstanceState. The dialog's
     * scroll offset is captured only while track info is showing. The pending item is written only
     * while a fetch is unfinished.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if(scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.applyTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // The service is bound once per start, with the START action and player type 0. The same
        // intent is not started as a service, so the binding alone keeps the service alive.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null. onStop unregisters it and
        // clears the field, so each start and stop pair registers exactly once.
        if(audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.STATE_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.POSITION_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.TRACK_CHANGED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio146737_AudioServiceReceiver(this);
            if(audioReceiver != null) registerReceiver(audioReceiver, filter);
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio146737_SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio146737_PlaylistManagerReceiver(this);
            if(playlistReceiver != null) registerReceiver(playlistReceiver, filter);
        }
        // The seek bar is synced at the end of start-up, after the receivers are in place.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable) {
            // An expandable playlist is written out before the activity goes to the background,
            // unless the manager is already saving or expanding it.
            if(!Audio146737_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if(cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // bindService was called in both cases, so unbinding is needed even when the connection
        // never arrived.
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The blink restarts when the service connects again after the next start.
        showCurrentTime();
        // Clearing these cached views makes the next refreshSeekBar look them up again and fetch
        // the now-playing title afresh.
        trackTitleView = null;
        seekBar = null;
        hideProgressSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * onStart overwrites this with the value from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;

}
