/*
 * Shows the app's preference screen and manages one full-screen Google Mobile Ads interstitial. On
 * create a background thread asks GoogleWalletMain.shouldLoadAds and, if true, loads an ad on the
 * UI thread; pressing back finishes the activity and, when GoogleWalletMain.shouldShowAds allows,
 * shows the ready ad and starts loading the next one. The static instance field gates the loading
 * and toast code, so work arriving after onDestroy is skipped.
 */
package com.gallenex.mvtt;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    public static SettingsActivity instance = null;
    public static boolean visible;
    /**
     * Static, so an ad loaded by one SettingsActivity is still there for the next one; null means
     * no ad is ready.
     */
    private static InterstitialAd interstitialAd;
    String logTag = "SA";
    /**
     * Read by the posted runnable when it runs, not at the moment showToast was called.
     */
    String message;

    public static String popupKey = "l.i.as.popup";
    public static String spellCheckKey = "d.spell.check";
    public static String rlnAutoKey = "c.rln.auto";
    public static String enreAutoKey = "c.enre.auto";
    public static String historyLimitKey = "history.limit";

    private void initAds() {
        Log.e("Ads: ", "initAdMob()");
        loadInterstitial();
    }

    private void loadInterstitial() {
        Log.e("Ads:", "prepareInterstitial()");
        // After onDestroy no new load is started for this activity.
        if (instance == null) {
            return;
        }
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                Log.i(SettingsActivity.this.logTag, loadError.getMessage());
                SettingsActivity.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                setLoadedAd(ad);
            }

            public void setLoadedAd(InterstitialAd ad) {
                SettingsActivity.interstitialAd = ad;
                Log.i(SettingsActivity.this.logTag, "onAdLoaded");
            }
        });
    }

    /**
     * Posts to the UI thread so it may be called from any thread; it shows nothing once instance
     * is null.
     */
    private void showToast(String msg) {
        message = msg;
        if (instance != null)
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    void initAdsIfEligible() {
        // shouldLoadAds runs on this new thread; initAds is posted back to the UI thread, and
        // instance is checked again because the activity may have been destroyed meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (GoogleWalletMain.shouldLoadAds()) {
                    if (instance == null) {
                        return;
                    }
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAds();
                        }
                    });
                }
            }
        }).start();
    }


    public void showInterstitial() {
        Log.e("Ads: ", "showInterstitial()...MA");
        if (!GoogleWalletMain.shouldShowAds(this)) {
            return;
        }

        if (interstitialAd != null) {
            if (interstitialAd != null) {
                final InterstitialAd shownAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The ad was closed; it cannot be shown again. An ad loaded meanwhile stays.
                        if (interstitialAd == shownAd)
                            interstitialAd = null;
                    }
                });
                interstitialAd.show(this);
                showToast("Ads can be removed from the app menu");
                if (instance == null) {
                    return;
                }
                // A new load starts right after show; it may finish before the shown ad is
                // dismissed, which is why the dismissal handler compares against shownAd.
                instance.loadInterstitial();
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        } else {
            if (instance == null) {
                return;
            }
            // No ad was ready, so one is loaded for the next back press.
            instance.loadInterstitial();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Set before initAdsIfEligible, whose thread and loadInterstitial both return early while
        // instance is null.
        instance = this;
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangular_clear_button_pressed));
        initAdsIfEligible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called before showInterstitial; returning true consumes the key so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showInterstitial();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }
}
