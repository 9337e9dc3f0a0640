package com.gallenex.mvtt;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import j2.a_2;
import j2.b_2;

import y1.f_2;
import y1.j_2;
import y1.k_2;

/**
 * Preference screen that preloads an interstitial ad and shows it on Back when eligible.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    public static SettingsActivity instance = null;
    /**
     * True from onResume until onStop.
     */
    public static boolean visible;
    /**
     * Static so the loaded ad outlives this instance. Set to null on load failure and when the
     * shown ad is closed.
     */
    private static a_2 interstitialAd;
    String logTag = "SA";
    String message;

    /**
     * Changing one of these key strings leaves values stored under the old key unread.
     */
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
        // Null after onDestroy, so no load starts for a destroyed screen.
        if (instance == null) {
            return;
        }
        // Loading is asynchronous. The callbacks only set or clear the static ad.
        a_2.b(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new f_2.a_2().c(), new b_2() {
            @Override
            public void a(k_2 loadError) {
                Log.i(SettingsActivity.this.logTag, loadError.c());
                SettingsActivity.interstitialAd = null;
            }

            @Override
            public void b(a_2 ad) {
                setLoadedAd(ad);
            }

            public void setLoadedAd(a_2 ad) {
                SettingsActivity.interstitialAd = ad;
                Log.i(SettingsActivity.this.logTag, "onAdLoaded");
            }
        });
    }

    /**
     * message is a field, so two quick calls can both show the later text.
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

    /**
     * The eligibility check runs off the UI thread. The ad load is posted back to the UI thread.
     */
    void initAdsIfEligible() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (GoogleWalletMain.shouldLoadAds()) {
                    // Checked again because the screen may be destroyed while the eligibility
                    // check runs.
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


    public void showInterstitial2() {
        Log.e("Ads: ", "showInterstitial()...MA");
        // An ineligible user also gets no new load from this call.
        if (!GoogleWalletMain.shouldShowAds(this)) {
            return;
        }

        if (interstitialAd != null) {
            if (interstitialAd != null) {
                final a_2 shownAd = interstitialAd;
                interstitialAd.c(new j_2() {
                    @Override
                    public void b() {
                    }

                    @Override
                    public void c(y1.a_2 adError) {
                    }

                    @Override
                    public void e() {
                        // The ad was closed; it cannot be shown again. An ad loaded meanwhile stays.
                        if (interstitialAd == shownAd)
                            interstitialAd = null;
                    }
                });
                // Shown against this activity although onKeyDown has already called finish().
                interstitialAd.e(this);
                showToast("Ads can be removed from the app menu");
                if (instance == null) {
                    return;
                }
                // A new load starts right after showing.
                instance.loadInterstitial();
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        } else {
            if (instance == null) {
                return;
            }
            instance.loadInterstitial();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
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
        // Back always finishes first and is consumed. The ad is attempted afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showInterstitial2();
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
