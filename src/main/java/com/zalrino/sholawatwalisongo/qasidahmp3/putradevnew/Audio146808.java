/*
 * Shows a list of audio tracks and controls their playback through a bound AudioService, with
 * play, pause, seek, shuffle and repeat controls and per-track context actions. The list is built
 * in one of two ways. It is built at once from four parallel string-array resources, or, when
 * Playlist.isExpandable says so, it is loaded, expanded and saved by Audio146808_PlaylistManager,
 * which is started by intent and answers with broadcasts. onStart binds the service and registers
 * three broadcast receivers; onStop saves the playlist, unbinds and unregisters, so service calls
 * only reach a live service between those two callbacks. Shuffle and repeat choices are kept in a
 * private preferences file and pushed to both the local playlist and the service's copy. Track
 * details are fetched by a background task behind a progress dialog and shown in a second dialog,
 * and their fields survive recreation through the saved-state bundle.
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

public class Audio146808 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity shares one value. It is read through
     * isAutoResumeEnabled.
     */
    private static boolean autoResumeEnabled = true;
    /**
     * Static, so all instances share one manager. onCreate asks it for a "list" banner, which
     * ThemeHelper places in the action bar.
     */
    private static AdManager adManager = new AdManager();
    Playlist playlist;
    /**
     * Added to a list position to get a playlist index, and subtracted again when scrolling to the
     * current track. With the field at 0, list position 5 is playlist index 5.
     */
    private int listOffset;
    private Audio146808_AudioServiceReceiver audioServiceReceiver;
    private Audio146808_PlaylistManagerReceiver playlistManagerReceiver;
    private MenuItem refreshMenuItem;
    /**
     * True when the track list goes through the playlist manager rather than straight from
     * resources. It decides whether onStop saves the playlist and whether onRestart reloads it,
     * and it is kept across recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    boolean pendingAutoPlay;
    /**
     * Keeps the refresh item in the options menu. When it is false, onCreateOptionsMenu removes
     * the item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * These four switches gate both the context menu entries and their handlers in
     * onContextItemSelected; shareMenuEnabled separately gates the share action in the action bar.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from binding twice.
     * onStop unbinds when either one is set, then clears both.
     */
    boolean serviceBound = false;
    boolean blinkVisible = false;
    private boolean bindRequested = false;
    boolean cacheServiceBound;
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotationValue = -1;
    AudioService audioService;
    /**
     * Whether the track-info dialog is up. It is saved across recreation, and together with
     * trackInfoItem it chooses the max age onCreate passes to loadPlaylist.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text given to setTrackTitleText. It is saved as "StatusText" and written back to the
     * title view in onCreate.
     */
    String statusText;
    int trackInfoScrollY;
    /**
     * The live-stream URI that isNewHtml compares against. Being volatile, each read sees the
     * latest write from any thread.
     */
    volatile String lastBad7Html;
    /**
     * The item whose details are being fetched. It is set before showDialog(PROGRESS_DIALOG), read
     * in onPrepareDialog, and cleared once a result is posted. While it is non-null it is saved as
     * "GettingTrackInfo", which also makes onCreate treat track info as pending.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    private Parcelable savedListState;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * -1 means not resolved yet; onCreate looks it up only in that case.
     */
    int themeId = -1;
    private Toast toast = null;
    AudioCacheService audioCacheService;
    private Audio146808_SetRingtoneReceiver setRingtoneReceiver;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView albumArtView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * trackInfoTask holds the running details task, so onDestroy can cancel it. pendingLoadTask is
     * cancelled and dropped in onStop.
     */
    InfoLoadTask infoLoader;
    InfoLoadTask trackInfoTask;
    private boolean retainingInstance;
    private InfoLoadTask pendingLoadTask;
    private final Handler uiHandler = new Handler();
    /**
     * Holds the shuffle and repeat modes. The list scroll position goes to getPreferences(0)
     * instead, which is a separate per-activity file.
     */
    private static final String PREFERENCES_FILE = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final int SEEKBAR_UPDATE_INTERVAL = 1000;
    /**
     * Dialog ids used by onCreateDialog: 0 is the about dialog, 2 the track details, and this 3
     * the progress dialog.
     */
    private static final int PROGRESS_DIALOG = 3;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio146808_CacheServiceConnection(this);
    /**
     * Blinks the current-time view through Audio146808_BlinkTask. It is driven by startTimeBlink
     * and stopTimeBlink.
     */
    AutoHideController autoHideController = new AutoHideController(new Audio146808_BlinkTask(this));
    /**
     * updateSeekBar posts this on the seek bar SEEKBAR_UPDATE_INTERVAL ms later, and only while
     * the service is playing.
     */
    Runnable positionUpdater = new PositionUpdateRunnable(this);

    /**
     * Takes milliseconds and lets TimeFormatter produce the text, which is the same formatting
     * updateSeekBar uses.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the text used to share a track. Present artist, album and year are joined in that
     * order inside brackets after the title, and empty ones are skipped. For example, title "Song"
     * with artist "A" and album "B" gives "Song (A, B)"; with only album "B" it gives "Song (B)".
     * A remote item also gets a space and its URI appended. The result is passed through
     * R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String s;
        if (audioItem != null) {
            s = audioItem.getTitle();
            if (s != null && s.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = s + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    s = details + ")";
                }
                if (audioItem.isRemote()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUri();
                } else {
                    s = "";
                }
            }
        } else {
            s = "";
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and for the ringtone type, a device with a phone radio. The first check that
     * fails shows its toast and stops. Any type other than the three RingtoneManager ones makes
     * getRingtoneTypeName throw, but only on the messages that name the type.
     */
    private void setRingtone(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService does the work. Its RINGTONE_SET or ERROR broadcast
                        // reaches setRingtoneReceiver only while it is registered, which is
                        // between onStart and onStop.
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
     * Asks the playlist manager to load the playlist from "Audio146808_playlist.json", passing
     * maxAgeMillis as the max-age extra. onCreate passes a day unless track info is showing or
     * pending, and then passes 0; onRestart passes a day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.LOAD",
                null, this, Audio146808_PlaylistManager.class);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME",
                "Audio146808_playlist.json");
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets the adapter the first time and later only swaps the playlist into the existing one, so
     * the list view keeps its adapter. It then scrolls back to the row and pixel offset stored by
     * savePlaylistPosition; with nothing stored, that is row 0 at offset 0.
     */
    private void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146808));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-play of track 0 fires at most once per pending auto-play, because the flag is
            // cleared whether or not playback starts. By operator precedence the test is "stopped,
            // or (paused and on a different playlist)". So a paused service on this same playlist
            // is left paused.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Static forwarders like this one let the package's helper classes reach private members. Each
     * one simply calls the instance method on the given activity.
     */
    static void setupListAdapter(Audio146808 audio, ListView listView) {
        audio.setupListAdapter(listView);
    }

    /**
     * ShoutcastStatus.empty() is compared by identity and treated like null. A stream song title is
     * appended after a blank line, for example "Station" + blank line + "Song". The status line
     * reads online for any nonzero server status. Artist, album and year are always blanked, so
     * the dialog hides those rows.
     */
    static void fillTrackInfo(Audio146808 audio, AudioItem item, ShoutcastStatus metadata) {
        if (metadata != null && metadata != ShoutcastStatus.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getServerStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clearing the task and item first means onSaveInstanceState stops saving "GettingTrackInfo"
     * once a result has arrived. Showing the result is posted to the UI thread through uiHandler.
     */
    private void showTrackInfo(AudioItem item, ShoutcastStatus metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new ShowTrackInfoRunnable(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off".
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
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
     * Applies the mode to the local playlist, then to the service's playlist, updates the icon,
     * stores the mode and shows the message. Passing null or "" as the message, as the options
     * menu does, suppresses the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service's playlist is reshuffled only when there is no local playlist or the two
            // orders differ. If the service holds the same playlist that was just shuffled, the
            // shuffle is not run twice, so both views keep the one new order.
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit() writes synchronously, so getPlaylistMode sees the new value on the very next
        // call.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
     * Pushes the mode to the service and to the local playlist, shows it on the indicator, and
     * stores it for getRepeatMode. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button shows only when the caller reports playback and the service is on this
     * activity's playlist; otherwise the play button shows. Both buttons are looked up lazily and
     * cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Fixed build-time switches read by the helper classes.
    static boolean isMetadataEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI, and a file at the path the cache
     * service maps that URI to.
     */
    static boolean isCached(Audio146808 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Null is never new. The comparison is against the last failed URI, which survives
     * recreation under the "LastBad7Html" key.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * Makes the service play track index of this playlist. It sets the local cursor, hands the
     * playlist to the service, reloads it, turns off auto-resume and sends the play action with
     * the index. If the service is not bound yet, the same intent is used to bind it; otherwise
     * the seek bar is refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The list adapter must already be set, because the item is read through it. Nothing
        // happens unless the service is connected.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reloadPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar reload the title from the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void showTrackInfo(Audio146808 audio, AudioItem item, ShoutcastStatus metadata) {
        audio.showTrackInfo(item, metadata);
    }

    // Hands a freshly loaded playlist to the service, keeping the track that is currently playing.
    static void updateServicePlaylist(Audio146808 audio, Playlist newPlaylist) {
        // Gives a freshly loaded playlist to the service. If the service holds a different
        // playlist object that is not the same playlist, it returns and leaves the service alone.
        // Otherwise it finds the playing track in the new list: first by the service's current
        // index, then by item, then by URI. For example, a track at service index 4 whose URI sits
        // at index 2 in the new list moves the new cursor to 2. If the service has no playlist,
        // the new one is handed over without copying state.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this activity's own playlist object, no index
                // search is needed; only the player state is copied.
                if (!servicePlaylist.isSameObject(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The stored index is trusted only if it still points at the item the service
                    // reports as current; -1 or a mismatch falls back to the searches below.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // If neither search finds the track (index -1), the new playlist keeps its own
                    // cursor.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.reloadPlaylist();
        }
    }

    static void updatePlayPauseButtons(Audio146808 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Reuses a single Toast, so each new message updates that same toast instead of creating
     * another. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    static boolean isDebugMode() {
        return false;
    }

    static boolean isNewHtml(Audio146808 audio, String uri) {
        return audio.isNewHtml(uri);
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looks the view up lazily and caches it; if the layout has no such view, the call does
     * nothing.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    static boolean isAutoAdvanceEnabled() {
        return true;
    }

    /**
     * Static setters like this one return the value they store, so helper classes can assign and
     * use it in one expression.
     */
    static int resetTrackInfoScrollY(Audio146808 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Same lazy lookup as setTotalTimeText. onStop does not clear this cached view, so it stays
     * valid across a stop.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean isVerboseLogging() {
        return false;
    }

    /**
     * The value AudioServiceConnection hands to AudioService.setAutoResume on connect.
     */
    static boolean isAutoResumeEnabled() {
        return autoResumeEnabled;
    }

    static AudioItem clearTrackInfoItem(Audio146808 audio) {
        audio.trackInfoItem = null;
        return null;
    }

    static AudioCacheService clearAudioCacheService(Audio146808 audio) {
        audio.audioCacheService = null;
        return null;
    }

    /**
     * Starts an expansion in the playlist manager. An empty playlist carrying the id and the
     * stored modes is registered statically before startService, so the manager finds it when the
     * intent arrives. The four resource array ids are sent, and the result is saved to the JSON
     * file afterwards. The refresh spinner then shows until hideRefreshProgress is called.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio146808_PlaylistManager.class);
        Playlist emptyPlaylist = new PlaylistBuilder(this).setId("Audio146808/playlist_610185_341420_146808")
                .setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName()).build();
        if (emptyPlaylist != null) {
            Audio146808_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio146808_track_files);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio146808_track_titles);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio146808_track_descriptions);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio146808_track_types);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME",
                    "Audio146808_playlist.json");
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If build() returns null, no expansion starts; the list is refreshed with whatever
            // playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * Also records the text in statusText, so it can be restored after recreation even if the view
     * is missing now.
     */
    final void setTrackTitleText(String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static InfoLoadTask clearTrackInfoTask(Audio146808 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * With the preferences file available, the stored name decides, and OFF is used when nothing
     * is stored. The name must match a RepeatMode constant, since valueOf throws
     * IllegalArgumentException otherwise. The later fallbacks to the playlist, the service and OFF
     * only run if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = RepeatMode.valueOf(sharedPreferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Works like getRepeatMode: the stored name wins, SEQUENTIAL is the default when nothing is
     * stored, and an unknown name makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = PlaylistMode.valueOf(sharedPreferences.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its top offset in pixels. For example, row 7 scrolled 20
     * px under the top is stored as 7 and -20, and setupListAdapter hands those to
     * setSelectionFromTop. An empty list stores offset 0. Player state and current track are added
     * only when a playlist exists.
     */
    private void savePlaylistPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when the service is unbound or no playlist is loaded, so callers can rely on a
     * non-null audioService after a true result.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Forces the time view visible after stopping, so a blink that was mid-hide does not leave it
     * hidden.
     */
    static void stopTimeBlink(Audio146808 audio) {
        if (audio.autoHideController != null && audio.currentTimeView != null) {
            audio.autoHideController.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null TelephonyManager counts as a phone. Only an explicit PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean isCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, ignoring it when it equals the no_track string, and
     * appends the URI for a remote item. If the service has no track, it uses the local playlist's
     * current item. If both give nothing, it falls back to the theme title in the listening_to
     * format.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = buildNowPlayingText(playlist.getCurrentItem());
        }
        String text = s.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId)) : s;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, only the flag is set, and the spinner
     * is applied when the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Puts the bar at 0 and the time text at "0:00". The bar is looked up again if onStop dropped
     * it.
     */
    static void resetSeekBar(Audio146808 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Clearing the flag also cancels a spinner requested before the menu existed.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Looks the bar up on every call. It is enabled only when the service plays this playlist; the
     * maximum is the duration and the progress is the position, both in ms. A position or duration
     * of -1 shows as "0:00". For example, a duration of 185000 gives a max of 185000, formatted by
     * TimeFormatter.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The next refresh is only scheduled while playing, so a paused track does
                        // not keep the updater running.
                        seekBar.postDelayed(positionUpdater, SEEKBAR_UPDATE_INTERVAL);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call; it replaces the previous one instead of
                // adding to it.
                seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is registered statically before startService, because the intent carries only
     * the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.action.SAVE",
                null, this, Audio146808_PlaylistManager.class);
        intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME",
                "Audio146808_playlist.json");
        Audio146808_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Audio146808 audio) {
        if (audio.autoHideController != null) {
            audio.autoHideController.start();
        }
    }

    /**
     * Both icons come from the stored modes, not from the service.
     */
    static void updateModeIndicators(Audio146808 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio146808 audio) {
        audio.playTrack(0);
    }

    static boolean clearPendingAutoPlay(Audio146808 audio) {
        audio.pendingAutoPlay = false;
        return false;
    }

    static InfoLoadTask clearInfoLoader(Audio146808 audio) {
        audio.infoLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on view id. Play, pause and stop go to the service when it is bound; otherwise
     * they do nothing. Prev and next go to the service only when it plays this playlist; otherwise
     * they move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reloadPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a local playlist, track 0 is requested.
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Moving the local cursor does not start playback; the adapter refresh only
                    // redraws the current-track marking.
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a click from there switches to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each click moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF, with a toast for each new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu items carry the list position as their item id and the action as their group id, so the
     * playlist index is rebuilt here with listOffset. An item id of -1 or an unknown group goes to
     * the superclass; every known group counts as handled even when its checks skip the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // For example, with listOffset 0 and a long press on row 5, index is 5.
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String s = buildNowPlayingText(selectedItem);
                                String text = s.length() == 0
                                        ? getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId)) : s;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog; onPrepareDialog then starts the
                // fetch for trackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLive();
                            trackInfoItem = selectedItem;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the last download argument and the AUTOPLAY
                // extra, which is true for 11. A bound cache service is called directly, and the
                // break skips the intent. Otherwise a DOWNLOAD intent starts the cache service.
                // Live and non-downloadable items are ignored.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancelling works only with a bound cache service; no intent fallback is sent.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause (16) and stop (17) act only when the selected row is the service's current
                // track on this same playlist.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.reloadPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.reloadPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Restarts a track from the beginning. For the current track it seeks the service
                // to 0 and clears the cached progress. For any other track it only clears the
                // cached progress, which needs a bound cache service. The list is redrawn only if
                // something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reloadPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file, either directly through the bound cache service or
                // through a DELETE intent that starts it.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selectedItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * The controls stub is inflated once. setInflatedId(View.NO_ID) keeps the ids defined
     * inside the inflated layout, so later lookups of R.id.play, R.id.seekbar and so on still find
     * them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The buttons live in music_controls, so they can only be found after the stub above has
        // been inflated.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
            repeatBox.setOnClickListener(this);
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        // The banner and theme are applied only when an action bar exists.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ThemeHelper.setupActionBar(supportActionBar, false, adManager.createBanner(this, "list"));
            ThemeHelper.applyTheme(this, supportActionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(2134061875);
        boolean trackInfoPending;
        // Restores everything onSaveInstanceState wrote, using the same keys. The title text is
        // written back right away.
        if (bundle != null) {
            boolean wasShowing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Details count as pending when an item was being fetched or the details dialog was
            // showing.
            trackInfoPending = trackInfoItem != null ? true : wasShowing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        // Always reset on creation. No code ever raises it again.
        pendingAutoPlay = false;
        // While the manager is loading or expanding, no new load is started. Otherwise an
        // expandable list is loaded through the manager, and a plain one is built from resources
        // and shown at once.
        if (!Audio146808_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio146808_track_types, R.array.Audio146808_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A day-old file is accepted normally; 0 is passed when track info is showing or
                // pending.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setId("Audio146808/playlist_610185_341420_146808")
                        .setResources(this, R.array.Audio146808_track_files,
                                R.array.Audio146808_track_titles, R.array.Audio146808_track_descriptions,
                                R.array.Audio146808_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName()).build();
                setupListAdapter(listView);
            }
        } else {
            // On a fresh start with the manager busy, the expandable flags are computed here,
            // because no saved bundle supplies them.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio146808_track_types, R.array.Audio146808_track_files);
            }
            if (Audio146808_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.initialize(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
            displayRotationValue = display.getRotation();
    }

    /**
     * Adds the track-info entry for a real item, then ringtone, notification, alarm and share
     * entries as their switches allow. Each entry uses the list position as its item id and its
     * action as its group. Nothing is added for a position outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int i = adapterInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem item = playlist.getItem(i);
            if(item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with a phone radio; setRingtone checks
            // this again.
            if(ringtoneEnabled && isCellularPhone())
                menu.add(1, adapterInfo.position, 0, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                menu.add(2, adapterInfo.position, 0, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                menu.add(3, adapterInfo.position, 0, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                menu.add(4, adapterInfo.position, 0, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept so onPrepareDialog can fill its rows each time the
                // dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio146808_TrackInfoOkListener(this))
                        .setOnCancelListener(new Audio146808_TrackInfoCancelListener(this)).create();
                break;
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio146808_ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider gets an intent built
     * now, so it reflects the track playing when the menu was created. The refresh item is kept
     * only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else
        {
            menu.removeItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.share);
        }
        menuinflater.inflate(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.refresh);
            if(progressWhenReady)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running details task and drops the references to the service and the album-art
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A negative index is ignored, but the superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = listOffset + position;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles each item here. Any item left unhandled goes next to ThemeHelper.handleMenuItem and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch(item.getItemId())
        {
        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.refresh:
            // Saving the scroll position first lets the list come back at the same row when it is
            // rebuilt after expansion.
            savePlaylistPosition();
            expandPlaylist();
            handled = true;
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

        // The shuffle items change the mode without a toast but leave handled false, so the item
        // is still offered to ThemeHelper and the superclass.
        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

        // The repeat items act only when a playlist exists; otherwise they fall through to
        // ThemeHelper and the superclass.
        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
                // Scrolls only when the service is active on this playlist; in every other case
                // the no_current_track toast shows.
                if(audioservice != null && !audioservice.isStopped() && isPlayingThisPlaylist())
                {
                    // Converts the playlist index back to a list position. For example, index 9
                    // with listOffset 0 selects row 9.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        // The result is true if this method or any of the fallbacks handled the item.
        if(!handled && !ThemeHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
            handled = false;
        else
            handled = true;
        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is stored on every pause, so setupListAdapter can restore it after a
        // restart.
        savePlaylistPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills the details view from the trackInfo* fields. Dialog 3 starts the background
     * fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.string.track_has_no_title));
                // Artist, album, year, shoutcast and description each have a heading, a divider
                // line and a text view; an empty or null value hides all three, and a non-empty
                // one shows them with the text.
                View heading = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.artist_heading);
                View view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.artist_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.artist_text);
                if(trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(textview4 != null)
                        textview4.setVisibility(View.GONE);
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(textview4 != null)
                    {
                        textview4.setText(trackInfoArtist);
                        textview4.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.album_heading);
                view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.album_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.album_text);
                if(trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(textview5 != null)
                        textview5.setVisibility(View.GONE);
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(textview5 != null)
                    {
                        textview5.setText(trackInfoAlbum);
                        textview5.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.year_heading);
                view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.year_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.year_text);
                if(trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(textview6 != null)
                        textview6.setVisibility(View.GONE);
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(textview6 != null)
                    {
                        textview6.setText(trackInfoYear);
                        textview6.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shoutcast_heading);
                view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shoutcast_line);
                TextView textview7 = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shoutcast_text);
                if(trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(textview7 != null)
                        textview7.setVisibility(View.GONE);
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(textview7 != null)
                    {
                        textview7.setText(trackInfoShoutcast);
                        textview7.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.description_heading);
                view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.description_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.description_text);
                if(trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(textview1 != null)
                        textview1.setVisibility(View.GONE);
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(textview1 != null)
                    {
                        textview1.setText(trackInfoDescription);
                        textview1.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.scrollview);
                        if(scrollView != null)
                        {
                            // The runnable is posted to the ScrollView, so it runs later on the UI
                            // thread, after this method returns.
                            scrollView.post(new Audio146808_ScrollRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if(id == PROGRESS_DIALOG)
        {
            AudioItem item = trackInfoItem;
            if(item != null)
            {
                // Live streams reload their HTML only when the URI differs from the last one
                // that failed. A repeat request shows the dialog at once with empty metadata.
                if(item.getTrackType().isLive())
                {
                    if(isNewHtml(item.getUri()))
                    {
                        trackInfoItem = item;
                        TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
                        HtmlLoadTask htmlTask = new HtmlLoadTask(callback);
                        trackInfoTask = htmlTask;
                        htmlTask.execute(new String[] {
                            item.getUri()
                        });
                    } else
                    {
                        showTrackInfo(item, ShoutcastStatus.empty());
                    }
                } else
                {
                    // A non-live item is read with MetadataLoadTask from the app's assets, or with
                    // StreamTask when it is not an asset. Both report to the same
                    // TrackInfoResultCallback.
                    trackInfoItem = item;
                    TrackInfoResultCallback callback = new TrackInfoResultCallback(this, item);
                    if(item.isAsset())
                    {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        trackInfoTask = metadataTask;
                        try
                        {
                            String uri = item.getUri();
                            String folder = playlist.getFolder();
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or empty folder
                            // uses the URI alone. The playlist must be non-null here.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(uiHandler != null)
                            {
                                uiHandler.post(new TrackInfoIoErrorRunnable(this, item));
                            }
                        }
                    } else
                    {
                        StreamTask streamTask = new StreamTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            } else if(uiHandler != null)
            {
                uiHandler.post(new NoCurrentItemRunnable(this));
            }
        }
    }

    /**
     * Ticks the submenu entries that match the stored shuffle and repeat modes; any other repeat
     * mode ticks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if(submenu != null)
            {
                MenuItem modeItem = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shuffle_mode_off
                        : com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.shuffle_mode_on);
                if(modeItem != null)
                {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode);
        if(repeatItem != null)
        {
            SubMenu submenu = repeatItem.getSubMenu();
            if(submenu != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int checkedId;
                switch(repeatmode)
                {
                case OFF:
                    checkedId = com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedId = com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedId = com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_all;
                    break;
                default:
                    checkedId = com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = submenu.findItem(checkedId);
                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable list is refreshed after a restart. An EXPANDED status starts a new
        // expansion, SAVED reloads the file with a day's max age, and any other status does
        // nothing.
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio146808_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // The list state is only stored here and applied in onResume.
        savedListState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(savedListState != null)
        {
            // Applied once and then dropped, so a later resume does not jump back to an old
            // position.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set when the activity is being recreated with a retained instance, and cleared again in
        // onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Writes every value onCreate reads back. The list state is also put under "listState" for
        // onRestoreInstanceState.
        super.onSaveInstanceState(bundle);
        savedListState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", savedListState);
        if(trackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset of the details text is captured only while the dialog is open and its
        // view exists.
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        // Binds the service if no bind is active or pending, registers the three receivers once
        // per start, and then refreshes the seek bar with whatever the service already reports.
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.applyTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);
        // bindRequested is set before binding, so a later playTrack or a second onStart does not
        // bind again before the connection arrives.
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop nulls the
        // fields, so every start registers them again.
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio146808_AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio146808_SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter1);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio146808_PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter2);
        }
        // Runs before the service connects on a first start, so at that point it can only disable
        // the bar.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        // Saves, cancels the pending task, unbinds and unregisters, so no callback reaches this
        // activity while it is stopped.
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is still busy saving it.
        if(playlistExpandable && !Audio146808_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(pendingLoadTask != null)
        {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        // A bind that is still pending is also unbound, and both flags are cleared so the next
        // onStart binds again.
        if(serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The blink restarts when the service connects again after the next start.
        stopTimeBlink(this);
        // Dropping the cached views makes the next updateSeekBar look them up again and reload the
        // title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }
}
