/*
 * Shows the privacy policy page bundled in the app's assets in the layout's WebView; nothing else
 * is loaded or handled here.
 */
package com.gallenex.mvtt;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicy extends Activity {
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView wv=findViewById(R.id.wb_privacy_policy);
        wv.loadUrl("file:///android_asset/other/privacy_policy.html");
    }
}
