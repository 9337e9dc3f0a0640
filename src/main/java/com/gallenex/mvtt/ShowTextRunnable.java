/*
 * Runs on the UI thread after FileReadTask has read a file, copying MainActivity.fileContent into
 * the editor. Content of 65536 chars or more is cut to that length and followed by a notice giving
 * the file name and full length, plus an extra toast; shorter content is shown whole. Either way
 * the cursor is then moved to the start and runInBackground(null) is called. fileContent must be
 * non-null here, which holds because FileReadTask posts this only from its non-null branch.
 */
package com.gallenex.mvtt;

class ShowTextRunnable implements Runnable {
    final FileReadTask task;

    ShowTextRunnable(FileReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Only the first 64KB of a large file are shown in the editor
        if (task.runnable.readCallback.listener.mainActivity.fileContent.length() >= 65536) {
            // The test is >=, so content of exactly 65536 chars also gets the notice although
            // nothing is cut; 70000 chars keeps chars 0 to 65535. Lengths count UTF-16 chars, not
            // file bytes.
            task.runnable.readCallback.listener.mainActivity.editor.setText(task.runnable.readCallback.listener.mainActivity.fileContent.substring(0, 65536));
            // Appended after setText so the notice follows the cut text; the Actual size value is
            // fileContent.length(), the char count of the joined text.
            task.runnable.readCallback.listener.mainActivity.editor.getText().append("\n\n\n" +
                    " - This file is very large and Malayalam Voice To TextEditor is unable to open it right now. " +
                    "\u0d26\u0d2f\u0d35\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u200d\u0d24\u0d4d \u0d15\u0d4d\u0d37\u0d2e\u0d3f\u0d15\u0d4d\u0d15\u0d23\u0d02... \u0d08 \u0d2b\u0d2f\u0d32\u0d4d\u200d \u0d35\u0d33\u0d30\u0d46 \u0d35\u0d32\u0d41\u0d24\u0d3e\u0d2f\u0d24\u0d4d \u0d15\u0d4a\u0d23\u0d4d\u0d1f\u0d4d \u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02 \u0d35\u0d4b\u0d2f\u0d3f\u0d38\u0d4d \u0d1f\u0d41 \u0d1f\u0d46\u0d15\u0d4d\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4d \u0d0e\u0d21\u0d3f\u0d31\u0d4d\u0d31\u0d31\u0d3f\u0d28\u0d4d \u0d07\u0d24\u0d4d \u0d15\u0d48\u0d15\u0d3e\u0d30\u0d4d\u0d2f\u0d02 \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d28\u0d4d\u200d \u0d24\u0d32\u0d4d\u200d\u0d15\u0d3e\u0d32\u0d02 \u0d38\u0d3e\u0d27\u0d4d\u0d2f\u0d2e\u0d32\u0d4d\u0d32.\n" +
                    "\u0d08 \u0d06\u0d2a\u0d3f\u0d28\u0d4d \u0d07\u0d2a\u0d4d\u0d2a\u0d4b\u0d33\u0d4d\u200d \u0d2a\u0d30\u0d2e\u0d3e\u0d35\u0d27\u0d3f 64KB \u0d35\u0d30\u0d46\u0d2f\u0d41\u0d33\u0d4d\u0d33 \u0d2b\u0d2f\u0d32\u0d41\u0d15\u0d33\u0d4d\u200d \u0d2e\u0d3e\u0d24\u0d4d\u0d30\u0d2e\u0d47 \u0d2a\u0d42\u0d30\u0d4d\u200d\u0d23\u0d4d\u0d23\u0d2e\u0d3e\u0d2f\u0d41\u0d02 \u0d15\u0d48\u0d15\u0d3e\u0d30\u0d4d\u0d2f\u0d02 \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d28\u0d41\u0d33\u0d4d\u0d33 \u0d15\u0d46\u0d32\u0d4d\u200d\u0d2a\u0d4d\u0d2a\u0d41\u0d33\u0d4d\u0d33\u0d42.\n" +
                    "\n" +
                    "File name: " + task.runnable.readCallback.listener.mainActivity.fileName + "\n\n" +
                    "Actual size: " + task.runnable.readCallback.listener.mainActivity.fileContent.length() + "bytes.\n\n");
            task.runnable.readCallback.listener.mainActivity.showToast("\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d3f\u0d2a\u0d4d\u0d2a\u0d4b\u0d33\u0d4d\u200d \u0d24\u0d41\u0d31\u0d15\u0d4d\u0d15\u0d3e\u0d28\u0d4d\u200d \u0d36\u0d4d\u0d30\u0d2e\u0d3f\u0d1a\u0d4d\u0d1a\u0d24\u0d4d  \u0d35\u0d33\u0d30\u0d46 \u0d35\u0d32\u0d3f\u0d2f \u0d2b\u0d2f\u0d32\u0d3e\u0d2f\u0d24\u0d4d \u0d15\u0d4a\u0d23\u0d4d\u0d1f\u0d4d \u0d05\u0d24\u0d3f\u0d28\u0d4d\u0d31\u0d46 64KB \u0d35\u0d30\u0d46 \u0d2e\u0d3e\u0d24\u0d4d\u0d30\u0d2e\u0d47 Mvtt\u0d15\u0d4d\u0d15\u0d4d \u0d24\u0d41\u0d31\u0d15\u0d4d\u0d15\u0d3e\u0d28\u0d4d\u200d \u0d38\u0d3e\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d41\u0d33\u0d4d\u0d33\u0d42. (\u0d07\u0d24\u0d4d Mvtt\u0d2f\u0d41\u0d1f\u0d46 \u0d12\u0d30\u0d41 \u0d2a\u0d4b\u0d30\u0d3e\u0d2f\u0d4d\u200d\u0d2e\u0d2f\u0d3e\u0d2f\u0d24\u0d4d \u0d15\u0d4a\u0d23\u0d4d\u0d1f\u0d4d \u0d15\u0d4d\u0d37\u0d2e \u0d1a\u0d4b\u0d26\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d41)");
        } else {
            task.runnable.readCallback.listener.mainActivity.editor.setText(task.runnable.readCallback.listener.mainActivity.fileContent);
        }
        // Called after setText in both branches, since the new text must be in place before the
        // cursor is moved.
        task.runnable.readCallback.listener.mainActivity.moveCursorToStart();
        task.runnable.readCallback.listener.mainActivity.runInBackground(null);
    }
}
