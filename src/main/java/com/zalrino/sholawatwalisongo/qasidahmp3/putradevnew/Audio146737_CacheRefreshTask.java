package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles playlist cache entries with the player. It returns Boolean true
 * when any state changed, so the list gets redrawn.
 */
final class Audio146737_CacheRefreshTask extends AsyncTask {
    Audio146737 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
	int count;
	AudioItem current;
	Boolean changed = false;

	// Make sure the playlist and the cache service are ready
	if (activity.playlist == null || activity.cacheService == null) {
	    // Without a playlist or cache service nothing is checked, and false is returned.
	    return changed;
	}

	// Get connectivity state once for all checks
	boolean connected = ConnectivityUtils.isConnected();
	boolean wifi = ConnectivityUtils.isWifi();

	// If the service is connected, get its current track when it plays this playlist
	if (activity.audioService != null) {
	    // When the service plays another playlist, isThis is false. Every PLAYING or STREAMING
	    // entry below is then stopped, whatever current holds.
	    boolean isThis = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
	    if (isThis) {
		current = activity.audioService.getCurrentItem();
	    } else {
		current = AudioItem.empty();
	    }

	    // Get the number of items in the playlist
	    count = activity.playlist.size();

	    // Cycle through all items in play list
	    int i = 0;
	    // Cancellation is checked per item. Changes made before the cancel stay in the cache.
	    for (; i < count; i++) {
		// Stop if we have been cancelled
		if (isCancelled()) {
		    break;
		}

		AudioItem item = activity.playlist.getItem(i);
		// Make sure item is not null
		if (item == null) {
		    continue;
		}

		String uri = item.getUri();
		// See if this is the current AudioItem
		boolean isCurrent = item.isSame(current);

		if (activity.cacheService.contains(uri)) {
		    CacheItem cacheItem = activity.cacheService.getItem(uri);
		    if (cacheItem.isStale()) {
			// A stale entry is kept only while connected and the track is cached. When offline,
			// every stale entry is marked as not downloaded.
			boolean isProtected = connected && this.activity.isCached(uri);
			if (!isProtected) {
			    activity.cacheService.setDownloaded(uri, false);
			    changed = true;
			}
		    }
		    // Get current state
		    CacheState state = cacheItem.getState();
		    // Check to see if the cache item is queued
		    if (wifi && state == CacheState.QUEUED) {
			// Queued downloads start only on wifi, and only for downloadable items whose source is
			// not local.
			if (item.isDownloadable() && !item.getTrackType().isLocal()) {
			    activity.cacheService.download(item.getUri(), false, false);
			}
		    }
		    // Check to see if the cache item is playing or streaming
		    else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
			// Stop the item if it is not current
			if (!isThis || !isCurrent) {
			    activity.cacheService.setState(uri, CacheState.STOPPED);
			    changed = true;
			}
		    }
		}

		// If this is the service's current track, update its cache state
		if (isThis && isCurrent) {
		    if (activity.audioService.isPlaying()) {
			if (activity.audioService.isStreaming()) {
			    // Update status
			    activity.cacheService.setState(uri, CacheState.STREAMING);
			    changed = true;
			} else {
			    // Update status
			    activity.cacheService.setState(uri, CacheState.PLAYING);
			    changed = true;
			}
		    } else if (activity.audioService.isPaused()) {
			// A current track that is neither playing nor paused keeps its existing state.
			activity.cacheService.setState(uri, CacheState.PAUSED);
			changed = true;
		    }
		}
	    }

	    // No service - get info from item state only
	} else {
	    // Get the number of items in the playlist
	    count = activity.playlist.size();

	    // Cycle through all items in play list
	    for (int i = 0; i < count; i++) {
		// Stop if we have been cancelled
		if (isCancelled()) {
		    break;
		}

		AudioItem item = activity.playlist.getItem(i);
		// Make sure item is not null
		if (item == null) {
		    continue;
		}
		String uri = item.getUri();
		if (activity.cacheService.contains(uri)) {
		    CacheItem cacheItem = activity.cacheService.getItem(uri);
		    if (cacheItem.isStale()) {
			boolean isProtected = connected && this.activity.isCached(uri);
			if (!isProtected) {
			    activity.cacheService.setDownloaded(uri, false);
			    changed = true;
			}
		    }
		}
	    }
	}

	return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
	Boolean changed = (Boolean) result;
	// A cancelled task never refreshes the adapter, even if it already changed states.
	if (!isCancelled() && changed) {
	    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    if (adapter != null) {
		// Notify adapter of state changes
		adapter.notifyDataSetChanged();
	    }
	}
    }
}
