/*
 * Reads the file picked in the open dialog on a background thread into MainActivity.fileContent,
 * using MainActivity's charset and buffer size. It is reached through OpenFileClickListener,
 * ReadCallback and ReadThreadRunnable, and gets at MainActivity through their links. A failed read
 * leaves fileContent null and shows an error toast; a read that succeeds posts ShowTextRunnable to
 * fill the editor. The wait dialog is dismissed on every path.
 */
package com.gallenex.mvtt;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

class FileReadTask implements Runnable {
    final ReadThreadRunnable runnable;

    FileReadTask(ReadThreadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The tapped index picks the name from the dialog's list; storing it on MainActivity lets
        // the messages below and later saves use it.
        runnable.readCallback.listener.mainActivity.fileName = runnable.readCallback.listener.fileNames[runnable.readCallback.index];
        File file = new File(runnable.readCallback.listener.mainActivity.getAppDirectory(), runnable.readCallback.listener.mainActivity.fileName);
        // Cleared first so that an exception below leaves null, which the check after the try
        // turns into the error toast.
        runnable.readCallback.listener.mainActivity.fileContent = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fis, Charset.forName(runnable.readCallback.listener.mainActivity.charsetName)), runnable.readCallback.listener.mainActivity.bufferSize);
            StringBuilder stringBuilder = new StringBuilder();
            boolean firstLine = true;
            // readLine strips each line ending, so lines are rejoined with a single \n and no
            // trailing newline: a file holding a\r\nb\n becomes a\nb.
            while (true) {
                String next = bReader.readLine();
                if (next == null) {
                    break;
                }
                if (firstLine) {
                    firstLine = false;
                } else {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(next);
            }
            bReader.close();
            fis.close();
            runnable.readCallback.listener.mainActivity.fileContent = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
             Log.e("FileNotFoundException: ", e.getLocalizedMessage());
             Log.e("FileNotFoundException: ", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
             Log.e("IOException: ", e.getLocalizedMessage());
             Log.e("IOException: ", e.getMessage());
        }
        if (runnable.readCallback.listener.mainActivity.fileContent == null) {
            runnable.readCallback.listener.mainActivity.showToast("Error occurred when attempting to open the file '" + runnable.readCallback.listener.mainActivity.fileName + "'");
        } else {
            // An empty file still counts as read: a toast is shown and the empty text still goes
            // on to the editor.
            if (runnable.readCallback.listener.mainActivity.fileContent.length() == 0) {
                runnable.readCallback.listener.mainActivity.showToast("\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d3f\u0d2a\u0d4d\u0d2a\u0d4b\u0d33\u0d4d\u200d \u0d24\u0d41\u0d31\u0d28\u0d4d\u0d28  '" + runnable.readCallback.listener.mainActivity.fileName + "' \u0d15\u0d3e\u0d32\u0d3f\u0d2f\u0d3e\u0d23\u0d4d..!");
            }

            // Without a live MainActivity instance and editor, the content stays in fileContent
            // and is not shown.
            if(MainActivity.instance!=null &&runnable.readCallback.listener.mainActivity.editor!=null) {
                MainActivity.instance.runOnUiThread(new ShowTextRunnable(this));
            }
        }

        runnable.readCallback.listener.mainActivity.dismissDelayed();
    }
}
