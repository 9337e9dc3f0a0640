/*
 * Checks the ways the editor gets launched from outside its own screen: WatchDogService's
 * foreground notification, a launch word copied to the clipboard, the floating overlay button or
 * icon, the boot broadcast and the service's repeating alarm. These features share static fields
 * on WatchDogService and MainActivity, so freshProcess resets them before each test. startService
 * reproduces a real start by taking the service intent issued by MainActivity's onCreate and
 * running it through Robolectric's service controller. Most assertions read the next started
 * activity or service recorded by the application shadow.
 */
package com.gallenex.mvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The launcher notification, clipboard launch word, floating launcher, boot and alarm. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {
    Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // What one process keeps in statics; each test is a new process here.
        WatchDogService.instance = null;
        WatchDogService.clipboardManager = null;
        WatchDogService.clipListener = null;
        WatchDogService.bootReceived = false;
        MainActivity.instance = null;
        MainActivity.startedInBackground = false;
    }

    /** Starts the service as MainActivity does. */
    WatchDogService startService() {
        // Building MainActivity is what issues the start-service intent; the activity is then
        // finished and instance cleared, so the later launch checks begin with no editor present.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        activity.finish();
        MainActivity.instance = null;
        // Delivers the captured intent with flags 0 and start id 1.
        return Robolectric.buildService(WatchDogService.class, start).create().startCommand(0, 1).get();
    }

    String startedActivity() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started, which lets tests assert that a launch did not happen.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theServiceRunsInTheForegroundWithTheLauncherNotification() throws Exception {
        WatchDogService service = startService();
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals(WatchDogService.notificationId, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("mvtt_messages", note.getChannelId());
        assertEquals(R.layout.message_as_notification, note.contentView.getLayoutId());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Sending the content PendingIntent is expected to start MainActivity.
        note.contentIntent.send();
        assertEquals(MainActivity.class.getName(), startedActivity());
        // Below Oreo the notification's broadcast goes through NotificationBodyReciever.
        app.sendBroadcast(new Intent("com.gallenex.mvvt.notification.body"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    ClipboardManager copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        // Idling delivers the clipboard change callback, which runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return clipboard;
    }

    @Test
    public void copyingALaunchWordOpensTheEditorAndOtherTextIsKept() {
        startService();
        copy("kept text");
        assertNull(startedActivity());
        assertEquals("kept text", WatchDogService.lastClipText);
        // Ordinary copied text is remembered in lastClipText but must never appear in the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("kept text")));

        // The launch word starts the editor, the clip is replaced by a single space, and
        // lastClipText still holds the earlier plain text.
        ClipboardManager clipboard = copy("MalayaLam");
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertEquals(" ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("kept text", WatchDogService.lastClipText);

        // With an editor already in front, copying ml starts nothing and only shows a toast.
        MainActivity running = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        copy("ml");
        assertNull(startedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is already running"));
        assertTrue(running.isRunning);
    }

    /**
     * Returns the first overlay-type window with alpha above zero, so a view faded to zero counts
     * as absent.
     */
    static View overlay(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && view.getAlpha() > 0)
                return view;
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void thePopupPreferenceShowsAFloatingLauncherThatOpensTheEditorAndKeepsItsPlace() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the preference is in place before the activity's
        // onResume reads it.
        prefs.edit().putBoolean(SettingsActivity.popupKey, true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View button = overlay(app);
        assertTrue(button instanceof Button);
        // With no position saved, the button starts at x = 100.
        assertEquals(100, ((WindowManager.LayoutParams) button.getLayoutParams()).x);

        // Pausing first makes isRunning false, so the click is expected to start the editor.
        controller.pause();
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        assertEquals(MainActivity.class.getName(), startedActivity());

        touch(button, MotionEvent.ACTION_DOWN, 150, 150);
        touch(button, MotionEvent.ACTION_MOVE, 190, 230);
        Thread.sleep(250);
        touch(button, MotionEvent.ACTION_UP, 190, 230);
        // Moved by (40, 80) from (100, 100); saved on a thread of its own.
        FileJobsTest.idleUntil(() -> prefs.getInt("overlay_x", -1) == 140);
        // 100 + 80 = 180 for y, matching x at 100 + 40 = 140.
        assertEquals(180, prefs.getInt("overlay_y", -1));

        // Set only around this resume, so the recreated overlay is an ImageView while later tests
        // still get the button.
        MainActivity.useIconOverlay = true;
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.useIconOverlay = false;
        View icon = overlay(app);
        assertTrue(icon instanceof ImageView);
        // The icon reopens at the saved position (140, 180) rather than the default.
        assertEquals(140, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertEquals(180, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);

        prefs.edit().putBoolean(SettingsActivity.popupKey, false).commit();
        // With the preference off, resume removes every visible overlay.
        controller.pause().resume();
        assertNull(overlay(app));
    }

    @Test
    public void bootCompletedStartsTheEditorInTheBackground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The boot broadcast both starts MainActivity and sets bootReceived.
        assertTrue(WatchDogService.bootReceived);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Built from that intent, the activity moves its task back and consumes the one-shot flag.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(MainActivity.startedInBackground);
    }

    @Test
    public void theAlarmRestartsWhatIsNotRunningAndRearmsItself() {
        startService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Clearing instance makes the service look not running when the alarm fires.
        WatchDogService.instance = null;
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(MainActivity.startedInBackground);
        // The alarm restarts the service and the editor in the background, and leaves exactly one
        // alarm re-armed at least 50 seconds ahead.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + 50_000);
    }
}
