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
 * Background service that loads, builds and saves the shared Playlist. IntentService runs one
 * queued intent at a time on a worker thread. Results go out as broadcasts, and each status is
 * also written to shared preferences so other components can read it through getStatus.
 */
public class Audio146209_PlaylistManager extends IntentService
{
	/**
	 * Static reference to the current Playlist
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Reference to a PlaylistStore
	 * Need volatile for multi-threaded operations which access this member
	 */
	volatile private PlaylistStore store;

	/**
	 * Reference to a PlaylistBuilder
	 * Need volatile for multi-threaded operations which access this member
	 */
	volatile private PlaylistBuilder expander;

	/**
	 * Whether service should be cancelled (or is being cancelled) or not
	 * Need volatile for multi-threaded operations which access this member
	 */
	volatile private boolean cancelled = false;

	/**
	 * Keeps track of the current status of the service
	 * Need volatile for multi-threaded operations which access this member
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor for the service
	 */
	public Audio146209_PlaylistManager() 
	{
		super("Audio146209_PlaylistManager");
	}

	/**
	 * Simple accessor for current Playlist
	 * @return The currently loaded/made Playlist, or null
	 */
	static Playlist getCurrentPlaylist()
	{
		// Static, so any component in the process sees the last playlist set by a successful load
		// or expansion, or by setCurrentPlaylist. It is null until one of these happens.
		return currentPlaylist;
	}

	/**
	 * Load Playlist from a named file, subject to maximum age constraint
	 * @param filename Name of file to load
	 * @param maxAgeMillis Maximum allowed age before saved Playlist considered stale. 0 or less means no limit.
	 * @return The Playlist if loaded, otherwise null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist pl = null;
		store = new PlaylistStore();	
		if (store != null)
		{
			try
			{
				// Captured before the load starts, so the age is measured against the start of the
				// load.
				long now = System.currentTimeMillis();				

				store.load(this, filename);
				// A cancelled read sets no status here (the caller reports it), and a failed one is
				// ERROR_LOADING. Both return null.
				if (!store.isCancelled() && !store.isFailed())
				{
					// With max 86400000 (one day) and a save 90000000 ms ago, the result is STALE
					// and null. A negative age means the saved time is later than now, and it is
					// also treated as stale. A maxAgeMillis of 0 or less skips the check.
					long ageMillis = now - store.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else
					{
						pl = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException fnf){
				// This catch must come before the IOException catch because FileNotFoundException
				// is its subclass. In the reverse order the code would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Get current app status for PlaylistManager service from shared preferences
	 * @param context
	 * @return Current status of PlaylistManager
	 */
	static PlaylistStatus getStatus(Context context)
	{
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		// Must use the same preference file name and key as setStatus, or reads fall back to
		// UNKNOWN.
		SharedPreferences settings = context.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS"))
		{
			String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name is not a current
			// PlaylistStatus constant.
			s = PlaylistStatus.valueOf(statusName);
		}
		return s;
	}

	/**
	 * Set current Playlist
	 * @param pl Current playlist
	 */
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * Save Playlist to a named file
	 * @param pl Playlist to be saved
	 * @param filename Name of file to save to
	 */
	private void savePlaylist(Playlist pl, String filename)
	{
		// A null playlist, or a null or empty filename, reports ERROR_SAVING. A null filename is
		// left out of the error broadcast.
		if (pl == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(pl);
			if (store == null) return;
			try
			{
				// SAVED and PLAYLIST_SAVED are only reached when save returns without an
				// exception.
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Broadcast an intent to notify anyone who's interested
				Intent intent = new Intent();
				intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);				
			}
			catch (IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}	

	/**
	 * Set app status for the PlaylistManager service in shared preferences
	 * @param status Status value to be set
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field is read by onDestroy and broadcastError. The preference copy is for other
		// components.
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a getStatus call made after this returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast an error together with the current status of the service
	 * @param filename Filename
	 * @param playlistId Playlist ID
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status most recently set, so callers set the error status before calling this.
		intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Whether or not PlaylistManager service is in expanding status
	 * @param context The application context
	 * @return True if status is EXPANDING, otherwise false
	 */
	static boolean isExpanding(Context context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determine if PlaylistManager service is loading or expanding
	 * @param context The application context
	 * @return True if LOADING or EXPANDING (concurrent loading with expansion), otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}	

	/**
	 * Determine if PlaylistManager service is saving or expanding
	 * @param context
	 * @return True if SAVING or EXPANDING (concurrent saving with expansion), otherwise false
	 */
	static boolean isSavingOrExpanding(Context context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Basic service initialization
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * Ensure cancellations have taken place and resources are cleaned up
	 */
	@Override
	public void onDestroy() 
	{
		// While SAVING, the store is not cancelled, so destruction does not cut off a save in
		// progress.
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isLoading() || store.isSaving()))
				store.cancelState = CancelState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Entry point for invoking the service. This method runs on a background thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename))
				{
					final Playlist pl = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns and takes precedence: the
					// result is CANCELLED_LOADING even if a playlist was loaded.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (pl != null)
					{
						// Set static variable and broadcast an intent to notify anyone who's interested
						if (pl != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast, so receivers calling
							// getCurrentPlaylist get the new playlist. Status stays FRESH from
							// loadPlaylist.
							currentPlaylist = pl;
							broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else
					{
						Intent broadcast = new Intent();
						broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells the receiver why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store was cancelled or failed.
						broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}					
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = null;
				String filename = null;
				String playlistId = null;
				// A local copy, so the whole expansion uses one base playlist even if
				// currentPlaylist is replaced meanwhile.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null)
				{
					playlistId = basePlaylist.getId();
					// An id of 0 is never a valid resource, so getStringArray throws
					// Resources.NotFoundException when an extra is absent.
					final int filesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving. A null filename passes this test and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled)
					{
						// Cancelled before it began: reported once here, and nothing is built.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if (basePlaylist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId); 
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								pl = expander.setDescription(basePlaylist.getDescription())
										.setRepeatMode(basePlaylist.getRepeatMode())
										.setPlaylistMode(basePlaylist.getPlaylistMode())
										.setActivityClassName(basePlaylist.getActivityClassName())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancelled builder takes precedence over any playlist it returned.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (pl != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Set static variable and broadcast an intent to notify anyone who's interested
						if (pl != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcast.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(broadcast);
						}

						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(pl, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// Expansion needs a base playlist from an earlier successful LOAD or EXPAND,
					// or from setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.FILENAME");
				// Always saves currentPlaylist. If that is null the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand (from another thread)
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches
		// running work immediately instead of waiting behind it. This is why the shared fields are
		// volatile. The queued CANCEL then does nothing in onHandleIntent.
		if (intent != null && "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Only ever set to true. It stays true for the rest of this service instance.
			cancelled = true;
			if (store != null)
				store.cancelState = CancelState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
