/*
 * Forwards whatever opened the app to MainActivity and then closes itself. handleIntent takes a
 * URI from the intent data or the EXTRA_STREAM extra, or for ACTION_SEND with no stream the shared
 * text, and passes them on through the static fields MainActivity.pendingUri and
 * MainActivity.activeText before starting MainActivity. The static instance field lets
 * finishSafely tell a live activity from a destroyed one.
 */
package com.gallenex.mvtt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ManagerActivity extends AppCompatActivity {
    public static ManagerActivity instance = null;

    /**
     * Called when the window gains focus; it does nothing if handleIntent has already finished
     * this activity, so MainActivity is not started a second time.
     */
    void finishSafely() {
        if (isFinishing()) {
            return;
        }
        if(isDestroyed()){
            return;
        }
        if(instance==null){
            return;
        }
        finish();
        startMainActivity();
    }

    void handleIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri == null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    uri = (Uri)bundle.get(Intent.EXTRA_STREAM);
                    if(uri==null){
                        if(intent.getAction().equals(Intent.ACTION_SEND))
                        {
                            String val=null;
                            // EXTRA_TEXT wins when both extras are present; with neither,
                            // activeText is set to null.
                            if(intent.hasExtra(Intent.EXTRA_TEXT))
                            {
                                val = intent.getStringExtra(Intent.EXTRA_TEXT);
                            }
                            else if(intent.hasExtra(Intent.EXTRA_HTML_TEXT))
                            {
                                val = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
                            }
                            MainActivity.activeText =val;
                        }
                    }
                }
            }
            Intent callingIntent = new Intent(getApplicationContext(), MainActivity.class);
            // Set on every call, even to null, so a URI left from an earlier launch is replaced.
            MainActivity.pendingUri = uri;
            // REORDER_TO_FRONT is added only when a MainActivity instance exists, so the running
            // one is brought forward.
            callingIntent.setFlags(MainActivity.instance == null
                    ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
            startActivity(callingIntent);
        }
    }

    void startMainActivity(){
        Intent callingIntent = new Intent(getApplicationContext(), MainActivity.class);
        callingIntent.setFlags(MainActivity.instance == null
                ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(callingIntent);
    }

    public void buttonClicked(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        instance = this;
        handleIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that finishSafely returns early once this activity is destroyed.
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            finishSafely();
        }
    }
}
