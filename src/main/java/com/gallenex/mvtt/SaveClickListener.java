/*
 * Handles the save button of the file-name dialog: picks a name, refuses a file that already
 * exists, and schedules a SaveCallback that writes the editor text in the background.
 */
package com.gallenex.mvtt;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

class SaveClickListener implements android.view.View.OnClickListener {
    final MainActivity mainActivity;
    final EditText txtFileInput;
    final android.app.Dialog dialog;

    SaveClickListener(MainActivity mainActivity, EditText txtFileInput, android.app.Dialog dialog) {
        this.mainActivity = mainActivity;
        this.txtFileInput = txtFileInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        mainActivity.fileName = txtFileInput.getText().toString();
        // A blank entry falls back to getTimestamp so the file always gets a name; a name made
        // only of spaces is kept as it is.
        if (mainActivity.fileName.equals("")) {
            mainActivity.fileName = mainActivity.getTimestamp();
        }
        if (mainActivity.isExternalStorageMounted()) {
            // The text is copied now, on the UI thread, so edits made during the scheduled delay
            // are not part of this save.
            String contentToWrite = mainActivity.editor.getText().toString();
            // The same name FileWriteTask gives the file: ".txt" is added unless the name ends with it.
            File file = new File(mainActivity.getAppDirectory(), mainActivity.fileName.length() > 4 && mainActivity.fileName.endsWith(".txt") ? mainActivity.fileName : mainActivity.fileName + ".txt");
            if (file.exists()) {
                mainActivity.showLongToast("File name already exits..! Please enter different name.");
                // Returning here skips the dismiss below, so the dialog stays open for the user to
                // type another name.
                return;
            }
            mainActivity.runInBackground(null);
            mainActivity.showPleaseWaitDialog();
            FontConverter.schedule(100, new SaveCallback(this,contentToWrite));
        } else {
            Toast.makeText(mainActivity, "Could not access the external Private Storage for writting!", Toast.LENGTH_LONG).show();
        }
        // Reached after both the scheduled save and the storage failure toast, so the keyboard is
        // hidden and the dialog closed either way.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtFileInput.getWindowToken(), 0);
        mainActivity.showAdIfDue(3);
        dialog.dismiss();
    }
}
