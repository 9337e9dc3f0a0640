/*
 * Posted to the UI thread by ReadCallback, it only starts a new thread for FileReadTask so the
 * file is read off the UI thread.
 */
package com.gallenex.mvtt;

class ReadThreadRunnable implements Runnable {
    final ReadCallback readCallback;

    ReadThreadRunnable(ReadCallback readCallback) {
        this.readCallback = readCallback;
    }

    @Override
    public void run() {
        new Thread(new FileReadTask(this)).start();
    }
}
