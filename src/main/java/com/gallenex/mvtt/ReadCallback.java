/*
 * Carries the open-dialog listener and tapped index through the scheduled delay; when it elapses,
 * starts the read via the UI thread, or drops it if no MainActivity instance exists.
 */
package com.gallenex.mvtt;

class ReadCallback implements FontConverter.DelayedCallback {
    final OpenFileClickListener listener;
    final int index;

    ReadCallback(OpenFileClickListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onDelayElapsed() {
        if(MainActivity.instance!=null){
            MainActivity.instance.runOnUiThread(new ReadThreadRunnable(ReadCallback.this));
        }
    }
}
