/*
 * Runs in the background to bring each playlist track's cache entry in line with the network and
 * the playback service. On the UI thread it then refreshes the list adapter if any entry changed.
 * For tracks the cache service holds, stale entries lose their downloaded mark unless the network
 * is up and the player still counts the URL as cached. With a playback service it also starts
 * queued downloads over Wi-Fi, stops entries wrongly marked playing or streaming, and records the
 * current track's live state. The player field must be set before execute, since no constructor
 * sets it.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
   Audio146209 player;

   @Override
   protected final Object doInBackground(Object[] objects) {
      // Set by every state or downloaded-mark write; it alone decides whether the adapter is
      // notified.
      boolean cacheStateChanged = false;

      if (player.playlist != null && player.audioCacheService != null) {
         // Connectivity is sampled once for the whole run, not per track.
         boolean network = ConnectivityUtils.isConnected();
         boolean wifi = ConnectivityUtils.isWifi();

         if (player.audioService != null) {
            final Playlist playing = player.audioService.getPlaylist();
            // When the service plays another playlist, comparisons use an empty item, so no track
            // here counts as the current one.
            final boolean same = player.playlist.isSamePlaylist(playing);
            final AudioItem audioItemPlayingFinal
                  = same ?
                  player.audioService.getCurrentItem() : AudioItem.empty();

            for (int i = 0, max = player.playlist.size();
                 i < max && !isCancelled();
                 ++i) {
               AudioItem my = player.playlist.getItem(i);

               if (my != null) {
                  String myURL = my.getUri();
                  boolean playingThisTrack = my.isSame(audioItemPlayingFinal);

                  // check if this is cached
                  if (player.audioCacheService.contains(myURL)) {
                     CacheItem cacheItem = player.audioCacheService.getItem(myURL);

                     // clear stale cache items
                     if (cacheItem.isStale() && !(network && player.isCached(myURL))) {
                        player.audioCacheService.setDownloaded(myURL, false);
                        cacheStateChanged = true;
                     }

                     CacheState cacheState = cacheItem.getState();

                     // Queued entries start downloading only over Wi-Fi and only for remote items
                     // whose track type is not local.
                     if (wifi && cacheState == CacheState.QUEUED) {
                        if (my.isRemote() && !my.getTrackType().isLocal())
                           player.audioCacheService.download(my.getUri(), false, false);
                     }
                     // reset tracks that are marked as playing but are not the current track
                     else if ((cacheState == CacheState.PLAYING
                           || cacheState == CacheState.STREAMING)
                           && (!same || !playingThisTrack)) {
                        player.audioCacheService.setState(myURL, CacheState.STOPPED);
                        cacheStateChanged = true;
                     }
                  }

                  // mark the state of the track being played
                  if (same && playingThisTrack) {
                     if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                           player.audioCacheService.setState(myURL,
                                 CacheState.STREAMING);
                           cacheStateChanged = true;
                        } else {
                           player.audioCacheService.setState(myURL,
                                 CacheState.PLAYING);
                           cacheStateChanged = true;
                        }
                     } else if (player.audioService.isPaused()) {
                        player.audioCacheService.setState(myURL,
                              CacheState.PAUSED);
                        cacheStateChanged = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service, only the staleness check runs.
            for (int i = 0, max = player.playlist.size();
                 i < max && !isCancelled();
                 ++i) {
               AudioItem my = player.playlist.getItem(i);

               if (my != null) {
                  String myURL = my.getUri();

                  // check if this is cached
                  if (player.audioCacheService.contains(myURL)) {
                     CacheItem cacheItem =
                           player.audioCacheService.getItem(myURL);

                     // clear stale cache items
                     if (cacheItem.isStale() && !(network && player.isCached(myURL))) {
                        player.audioCacheService.setDownloaded(myURL, false);
                        cacheStateChanged = true;
                     }
                  }
               }
            }
         }
      }

      // The flag is boxed because this untyped AsyncTask returns Object; onPostExecute casts it
      // back.
      return new Boolean(cacheStateChanged);
   }

   @Override
   protected final void onPostExecute(Object o) {
      Boolean cacheStateChanged = (Boolean) o;

      // The list is redrawn only when something changed and the task was not cancelled.
      if (!isCancelled() && cacheStateChanged) {
         final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   @Override
   protected final void onCancelled() {
   }
}
