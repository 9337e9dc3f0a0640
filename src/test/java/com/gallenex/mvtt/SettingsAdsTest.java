/*
 * Covers the settings screen, the privacy policy page and interstitial timing, each starting from
 * a freshly set-up MainActivity. Ads are observed through log lines under the SA and Ads tags and
 * through toasts, not through the ad objects themselves. unpaid resets the static purchased flag
 * after each test, so a purchase made in one test does not carry into the next.
 */
package com.gallenex.mvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Settings, the privacy policy and the interstitial ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {
    MainActivity main;

    @Before
    public void startEditor() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        GoogleWalletMain.purchased = false;
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    SettingsActivity openSettings() {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsHoldsItsPreferencesAndBackShowsTheAd() throws Exception {
        SettingsActivity settings = openSettings();
        for (String key : new String[] {SettingsActivity.popupKey, SettingsActivity.spellCheckKey,
                SettingsActivity.rlnAutoKey, SettingsActivity.enreAutoKey, SettingsActivity.historyLimitKey})
            assertNotNull(key, settings.findPreference(key));
        // Waits until the settings screen's ad has loaded, because a back press can only show an
        // ad that is ready.
        FileJobsTest.idleUntil(() -> logged("SA", "onAdLoaded"));

        // A back press is expected to finish settings, log the interstitial and toast the
        // ad-removal hint.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertTrue(logged("Ads", "Interstitial shown over SettingsActivity"));
        assertEquals("Ads can be removed from the app menu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onceAdRemovalIsBoughtNoAdIsShown() {
        // Idling first lets MainActivity's onCreate load finish; even with that ad loaded, ten due
        // calls at 3 must show nothing once purchased is true.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleWalletMain.purchased = true;
        SettingsActivity settings = openSettings();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 10; i++)
            main.showAdIfDue(3);
        assertTrue(settings.isFinishing());
        assertFalse(logged("Ads", "Interstitial shown"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyShowsTheShippedPage() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_privacy_policy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        WebView page = policy.findViewById(R.id.wb_privacy_policy);
        assertEquals("file:///android_asset/other/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = RuntimeEnvironment.getApplication().getAssets().open("other/privacy_policy.html")) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }

    @Test
    public void theEditorShowsItsAdOnceEnoughActionsHavePassed() {
        // Lets the onCreate load finish, so interstitialAd is set before counting begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts 1 and 2 stay below 3 and show nothing; the third call reaches 3 and shows the ad.
        main.showAdIfDue(3);
        main.showAdIfDue(3);
        assertFalse(logged("Ads", "Interstitial shown"));
        main.showAdIfDue(3);
        assertTrue(logged("Ads", "Interstitial shown over MainActivity"));
        // Cleared once shown; idling then completes the reload that showAdIfDue started.
        assertNull(main.interstitialAd);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.interstitialAd);
    }
}
