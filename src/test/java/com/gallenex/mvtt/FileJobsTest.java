/*
 * Drives MainActivity's Open and Save menus and the hand-over from ManagerActivity under
 * Robolectric, checking both what lands in getAppDirectory and what the editor shows. Each test
 * gets a fresh activity with external storage reported as mounted, and acts through real menu
 * clicks and dialog widgets. Because the file work runs on background threads, the tests poll with
 * idleUntil, which advances the main looper between short real sleeps. The latest toast is the
 * main sign that a background job has finished.
 */
package com.gallenex.mvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Save, Open and received text, from the menu and from ManagerActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Non-ASCII text with a newline in it, so the save and open round trips exercise both UTF-8
     * and line breaks.
     */
    static final String TEXT = "\u0d28\u0d2e\u0d38\u0d4d\u0d15\u0d3e\u0d30\u0d02\nline two";
    MainActivity activity;

    @Before
    public void startEditor() {
        // Mounted storage is the precondition for saving; the unmounted case overrides it inside
        // its own test.
        ShadowEnvironment.setExternalStorageState("mounted");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, and lets the background threads work, until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, which is 20 seconds of looper time and about 2 seconds of real
        // sleep, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Idling only advances simulated time on the main thread, so the short real sleep lets
            // the background threads make progress.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    Dialog saveAs(String name) {
        activity.editor.setText(TEXT);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Save uses a plain Dialog, so ShadowDialog finds it and the alert-dialog shadow would
        // not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.findViewById(R.id.save_button).performClick();
        return dialog;
    }

    static boolean toastContains(String text) {
        // Only the latest toast is checked, so an earlier match is hidden by any toast that comes
        // after it.
        return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void saveWritesTheEditorTextUnderTheGivenName() throws Exception {
        Dialog dialog = saveAs("note");
        idleUntil(() -> toastContains("written successfully"));
        assertEquals(TEXT, read(new File(activity.getAppDirectory(), "note.txt")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWithAnEmptyNameUsesTheTimestamp() throws Exception {
        saveAs("");
        idleUntil(() -> toastContains("written successfully"));
        String[] names = activity.getAppDirectory().list();
        assertEquals(1, names.length);
        // The timestamp name is eight digits, an underscore, six digits and .txt; the directory
        // starts empty, so the single entry is the file just saved.
        assertTrue(names[0], names[0].matches("\\d{8}_\\d{6}\\.txt"));
        assertEquals(TEXT, read(new File(activity.getAppDirectory(), names[0])));
    }

    @Test
    public void saveUnderAnExistingNameKeepsTheDialogOpenAndWritesNothing() throws Exception {
        File existing = write("note.txt", "old");
        Dialog dialog = saveAs("note");
        // There is no completion toast to wait for here, so the looper is simply run for a fixed
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        assertTrue(toastContains("already exits"));
        assertEquals("old", read(existing));
    }

    @Test
    public void saveWithoutMountedStorageOnlyTellsSo() {
        // Set after setup, so only this save sees unmounted storage; the toast is checked right
        // after the click, without idling.
        ShadowEnvironment.setExternalStorageState("removed");
        saveAs("note");
        assertTrue(toastContains("Could not access"));
        assertFalse(new File(activity.getAppDirectory(), "note.txt").exists());
    }

    void open(String name) {
        shadowOf(activity).clickMenuItem(R.id.menu_open);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by the name's index in File.list, which is the same array the Open
        // dialog was built from.
        shadowOf(list).clickOnItem(Arrays.asList(activity.getAppDirectory().list()).indexOf(name));
    }

    File write(String name, String text) throws Exception {
        File file = new File(activity.getAppDirectory(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void openShowsTheChosenFileInTheEditor() throws Exception {
        write("a.txt", "first");
        // Written with a trailing newline, yet the editor is expected to show TEXT without it.
        write("b.txt", TEXT + "\n");
        open("b.txt");
        idleUntil(() -> activity.editor.getText().toString().equals(TEXT));
        // The cursor is expected at offset 0 after loading, which is what moveCursorToStart sets.
        assertEquals(0, activity.editor.getSelectionStart());
    }

    @Test
    public void openingAnEmptyFileGivesTheNotice() throws Exception {
        write("empty.txt", "");
        activity.editor.setText("before");
        open("empty.txt");
        // The notice names the file in quotes, and the earlier editor text is expected to be
        // replaced by nothing.
        idleUntil(() -> toastContains("'empty.txt'"));
        idleUntil(() -> activity.editor.getText().length() == 0);
    }

    @Test
    public void openingA64KbFileShowsItsFirst64KbAndTheNotice() throws Exception {
        // 70000 one-byte characters, which is 4464 over the 65536-character limit.
        char[] big = new char[70000];
        Arrays.fill(big, 'x');
        write("big.txt", new String(big));
        open("big.txt");
        idleUntil(() -> activity.editor.getText().toString().contains("File name: big.txt"));
        String shown = activity.editor.getText().toString();
        // The first 65536 characters must be followed by exactly three newlines, so 65539
        // characters are compared; a trailer with the name and the byte size comes after them.
        assertEquals(new String(big, 0, 65536) + "\n\n\n", shown.substring(0, 65539));
        assertTrue(shown.contains("Actual size: 70000bytes."));
        assertTrue(toastContains("64KB"));
        // Saved under the name it was opened as, the cut text must not replace the file.
        saveAs("big.txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toastContains("already exits"));
        // The file on disk must still hold all 70000 characters.
        assertEquals(new String(big), read(new File(activity.getAppDirectory(), "big.txt")));
    }

    MainActivity receive(Intent intent) {
        // ManagerActivity is expected to start MainActivity; that recorded intent is replayed to
        // build the editor, whose onResume pulls in the handed-over text.
        Robolectric.buildActivity(ManagerActivity.class, intent).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void sharedTextEndsInTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXT);
        assertEquals(TEXT, receive(send).editor.getText().toString());
        // Taken on resume, so the static is null afterwards and cannot carry over into another
        // test.
        assertNull(MainActivity.activeText);
    }

    @Test
    public void aViewedFileEndsInTheEditor() throws Exception {
        File file = write("shared.txt", TEXT);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        assertEquals(TEXT, receive(view).editor.getText().toString());
        assertNull(MainActivity.pendingUri);
    }
}
