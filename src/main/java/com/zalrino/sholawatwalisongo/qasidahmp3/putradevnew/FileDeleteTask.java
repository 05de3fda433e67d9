package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the UI thread and reports to the callback on the UI thread whether
 * all of them are gone.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            deleted &= file.delete() || !file.exists();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
