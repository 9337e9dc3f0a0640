/*
 * Handles a tap on an entry of the open-file dialog: shows the wait dialog, calls showAdIfDue(10),
 * and schedules a ReadCallback carrying the tapped index into fileNames, which FileReadTask uses
 * to pick the file.
 */
package com.gallenex.mvtt;

import android.content.DialogInterface;

class OpenFileClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final String fileNames[];

    OpenFileClickListener(MainActivity mainActivity, String[]fileNames) {
        this.mainActivity = mainActivity;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        mainActivity.showPleaseWaitDialog();
        mainActivity.showAdIfDue(10);
        FontConverter.schedule(100, new ReadCallback(this,i));
    }
}
