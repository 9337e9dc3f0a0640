/*
 * Hosts the text editor screen. onCreate binds the EditText, records this activity in the static
 * instance field, starts WatchDogService and begins loading an interstitial. onResume shows or
 * removes the floating overlay according to the popup preference, then moves any text left in
 * pendingUri or activeText into the editor. The static fields are how other components hand work
 * to whichever MainActivity exists, and startInBackground uses one of them to make the next
 * onCreate send its task to the back. The Open and Save menu items lead to dialogs whose listeners
 * use the helpers below, and showAdIfDue counts those actions between interstitials.
 */
package com.gallenex.mvtt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The editor screen. Its menu opens and saves files and starts the settings and privacy screens; it
 * shows the text that ManagerActivity hands on, starts WatchDogService and its floating launcher,
 * and shows an interstitial ad now and then.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {
    /**
     * Refers to the most recently created activity; onDestroy clears it only while it still points
     * at that same object, so an older activity being destroyed does not unset a newer one.
     */
    public static MainActivity instance = null;
    /**
     * Handed on by ManagerActivity; taken once, when this activity next comes to the front.
     */
    public static String activeText;
    /**
     * Loaded into the editor on the next onResume, ahead of activeText, and cleared after the
     * attempt whether the read succeeded or failed.
     */
    public static Uri pendingUri;
    /**
     * A one-shot flag: set by startInBackground and reset by the first onCreate that sees it, so
     * only that activity moves its task to the back.
     */
    public static boolean startedInBackground;
    public static boolean keepNotification;
    public static boolean useIconOverlay;
    /**
     * True while this activity is in front.
     */
    boolean isRunning;

    String fileName;
    String fileContent;
    /**
     * Used only when reading pendingUri: the stream is decoded as UTF-8 and read in chunks of up
     * to 8192 chars.
     */
    String charsetName = "UTF-8";
    int bufferSize = 8192;
    EditText editor;
    boolean autoSavePending;
    private ProgressDialog pleaseWaitDialog;
    InterstitialAd interstitialAd;
    /**
     * Due actions counted since the last interstitial was shown; showAdIfDue resets it to zero
     * each time it shows one.
     */
    int adDueCount;

    /**
     * Starts this activity, which then moves its task to the back.
     */
    static void startInBackground(Context context) {
        startedInBackground = true;
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when the Context is not an Activity, such as a service or a
        // broadcast receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editor = findViewById(R.id.editor);
        // Set before WatchDogService is started, so instance already refers to this activity when
        // the service start is requested.
        instance = this;
        WatchDogService.startWatchDogService(this);
        loadInterstitial();
        if (startedInBackground) {
            // Cleared before moving back, so a later ordinary launch is not also sent to the back;
            // moveTaskToBack(true) moves the whole task even if this is not its root.
            startedInBackground = false;
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // The preference defaults to false, so with nothing stored the overlay views are removed;
        // checking on every resume applies a change made in settings as soon as the editor
        // returns.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.popupKey, false))
            WatchDogService.recreateOverlay(getApplicationContext());
        else
            WatchDogService.removeOverlayViews();
        // Runs on every resume, so text handed over while this activity already exists still
        // reaches the editor.
        showReceivedText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four ids handled here; any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.menu_open)
            showOpenDialog();
        else if (id == R.id.menu_save)
            showSaveDialog();
        else if (id == R.id.menu_settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.id.menu_privacy_policy)
            startActivity(new Intent(this, PrivacyPolicy.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    void showOpenDialog() {
        // Names come in File.list order, which need not be sorted; the same array goes to the
        // listener so a clicked position maps back to its name.
        String[] fileNames = getAppDirectory().list();
        new AlertDialog.Builder(this).setTitle("Open").setItems(fileNames, new OpenFileClickListener(this, fileNames)).show();
    }

    void showSaveDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Save");
        dialog.setContentView(R.layout.dialog_save);
        // The listener receives both the name field and the dialog; FileJobsTest expects the
        // dialog to close after a good save and to stay open when the name already exists.
        dialog.findViewById(R.id.save_button).setOnClickListener(new SaveClickListener(this, dialog.findViewById(R.id.file_name), dialog));
        dialog.show();
    }

    /**
     * Puts the content of pendingUri, or else activeText, into the editor, and clears both.
     */
    void showReceivedText() {
        if (pendingUri != null) {
            // try-with-resources closes the reader, and the stream under it, on success and on
            // IOException alike.
            try (Reader reader = new InputStreamReader(getContentResolver().openInputStream(pendingUri), charsetName)) {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[bufferSize];
                // read returns -1 at end of stream, which ends the loop; an empty source leaves
                // text empty and clears the editor.
                for (int n; (n = reader.read(buffer)) > 0; )
                    text.append(buffer, 0, n);
                editor.setText(text);
            } catch (IOException e) {
                showToast("Error occurred when attempting to open '" + pendingUri + "'");
            }
        } else if (activeText != null) {
            editor.setText(activeText);
        }
        // Cleared after either branch, including a failed read, so the same hand-over is never
        // applied twice.
        pendingUri = null;
        activeText = null;
    }

    File getAppDirectory() {
        return getExternalFilesDir(null);
    }

    String getTimestamp() {
        // Gives fifteen characters, eight date digits, an underscore and six time digits;
        // Locale.US keeps them ASCII digits.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    void showToast(final String message) {
        // Posting to the UI thread lets the background open and save threads report through these
        // toasts.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    void showLongToast(final String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    void showPleaseWaitDialog() {
        // Kept in a field so dismissDelayed can close it; a second call replaces the reference.
        pleaseWaitDialog = ProgressDialog.show(this, null, "Please wait...");
    }

    /**
     * Dismisses the wait dialog half a second later, on the main thread; callable from any thread.
     */
    void dismissDelayed() {
        // The method reference binds the current dialog when this line runs, so a dialog shown
        // during the 500 ms wait is not the one dismissed.
        new Handler(Looper.getMainLooper()).postDelayed(pleaseWaitDialog::dismiss, 500);
    }

    /**
     * Puts the cursor at the start of the text just loaded.
     */
    void moveCursorToStart() {
        editor.setSelection(0);
    }

    void runInBackground(Runnable task) {
        // A null task is ignored; otherwise each call starts a new thread of its own.
        if (task != null)
            new Thread(task).start();
    }

    /**
     * Shows the loaded interstitial once due actions (opens and saves) have been counted since the
     * last one, when ads are due, then loads the next.
     */
    void showAdIfDue(int due) {
        // The count rises before the other checks, so every call counts. With due 3, the first two
        // calls return at counts 1 and 2, and the third reaches 3 and shows the ad. If no ad is
        // loaded yet, the count keeps climbing and the first call after an ad arrives shows it.
        if (++adDueCount < due || interstitialAd == null || !GoogleWalletMain.shouldShowAds(this))
            return;
        adDueCount = 0;
        interstitialAd.show(this);
        // An interstitial is shown only once, so the field is cleared and the load callback fills
        // it again when the next ad arrives.
        interstitialAd = null;
        loadInterstitial();
    }

    void loadInterstitial() {
        // With no request made, interstitialAd stays null and showAdIfDue never shows anything.
        if (!GoogleWalletMain.shouldLoadAds())
            return;
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                // A null field is what showAdIfDue takes to mean there is no ad to show.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }
}
