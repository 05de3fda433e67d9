/*
 * Reads tag metadata from the first asset file descriptor on a background thread and hands the
 * result to a listener on the UI thread. Clearing the listener on cancel keeps a cancelled load
 * from reporting. Any read failure yields empty metadata instead of null.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements MetadataSource {
   /**
    * Set to null by onCancelled and checked in onPostExecute.
    */
   private MetadataListener listener;

   public MetadataLoadTask(MetadataListener listener) {
      this.listener = listener;
   }

   private static TrackMetadata loadMetadata(AssetFileDescriptor... params) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();

      // load metadata from file
      if (params[0] != null) {
         try {
            AssetFileDescriptor descriptor = params[0];
            // Offset and length limit reading to the asset's region inside the shared file.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            return new TrackMetadataBuilder()
               .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
               .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
               .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
               .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
               .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
               .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
         } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
         } catch (RuntimeException ex) {
            ex.printStackTrace();
         } finally {
            try {
               // The finally runs on success as well, after the metadata object has been built.
               retriever.release();
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }
      }

      return TrackMetadata.empty();
   }

   @Override
   protected final TrackMetadata doInBackground(AssetFileDescriptor... descriptors) {
      return loadMetadata(descriptors);
   }

   @Override
   protected final void onPostExecute(TrackMetadata metadata) {
      // A cancelled task or a cleared listener gets no callback.
      if (!isCancelled() && listener != null) {
         listener.onMetadataLoaded(metadata);
      }
   }

   @Override
   protected final void onCancelled() {
      listener = null;
   }
}
