/*
 * Holds the editor text captured at the save click and, when the scheduled delay elapses, writes
 * it on a new thread through FileWriteTask.
 */
package com.gallenex.mvtt;

class SaveCallback implements FontConverter.DelayedCallback {
    final SaveClickListener listener;
    final String content;

    SaveCallback(SaveClickListener listener, String content) {
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onDelayElapsed() {
        new Thread(new FileWriteTask(this)).start();
    }
}
