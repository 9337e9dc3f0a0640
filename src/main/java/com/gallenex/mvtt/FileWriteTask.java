/*
 * Writes the text captured by SaveCallback to a .txt file in the app directory on a background
 * thread, replacing any earlier content, then reports the full path or an error in a toast and
 * dismisses the wait dialog.
 */
package com.gallenex.mvtt;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class FileWriteTask implements Runnable{
    final SaveCallback callback;

    FileWriteTask(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
             // Make sure the file name ends with ".txt"
             if (callback.listener.mainActivity.fileName.length() > 4) {
                // lastIndexOf equals length minus 4 only when the name ends in .txt: notes becomes
                // notes.txt, while a.txt stays as it is.
                if (callback.listener.mainActivity.fileName.lastIndexOf(".txt") != callback.listener.mainActivity.fileName.length() - 4) {
                    callback.listener.mainActivity.fileName = callback.listener.mainActivity.fileName + ".txt";
                }
            } else {
                // A name of four chars or fewer always gets the suffix, so .txt becomes .txt.txt;
                // the result is written back to MainActivity.fileName.
                callback.listener.mainActivity.fileName = callback.listener.mainActivity.fileName + ".txt";
            }
             File file = new File(callback.listener.mainActivity.getAppDirectory(), callback.listener.mainActivity.fileName);
             file.setWritable(true);
            file.setLastModified(System.currentTimeMillis());
             Log.e("Path:", file.getAbsolutePath());
             // false opens the file for overwriting, so an existing file is truncated rather than
             // appended to.
             try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(callback.content.getBytes(Charset.forName(callback.listener.mainActivity.charsetName)));
                fos.flush();
                fos.close();
            }
            // Reached only when the write did not throw; a failure leaves autoSavePending as it
            // was.
            callback.listener.mainActivity.autoSavePending = false;
            callback.listener.mainActivity.showLongToast(file.getAbsolutePath() + " written successfully!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error: ", e.getMessage());
            Log.e("Error: ", e.getLocalizedMessage());
            callback.listener.mainActivity.showToast("Error occured while attempting to create the Document file!");
        }
        callback.listener.mainActivity.dismissDelayed();
    }
}
