/*
 * Launches MainActivity with the package's launcher intent and checks the first screen: the editor
 * view, a visible action bar, the four menu items, the static instance, the running flag and the
 * WatchDogService start. onCreateOptionsMenu is called directly on a RoboMenu so the inflated
 * items can be looked up.
 */
package com.gallenex.mvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Starts the app as the launcher does: README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentShowsTheEditorAndStartsWatchDogService() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must resolve to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(activity.findViewById(R.id.editor) instanceof EditText);
        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int item : new int[] {R.id.menu_open, R.id.menu_save, R.id.menu_settings, R.id.menu_privacy_policy})
            assertNotNull(menu.findItem(item));
        // setup runs through onResume, so instance is set and isRunning is true.
        assertSame(activity, MainActivity.instance);
        assertTrue(activity.isRunning);
        // onCreate is expected to have started WatchDogService.
        assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
