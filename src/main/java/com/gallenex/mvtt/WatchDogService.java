/*
 * Keeps a long-lived service running that watches the clipboard and shows a draggable floating
 * overlay, and both of these open MainActivity. The Alarm receiver re-arms itself through setAlarm
 * and, until a boot broadcast has been seen, restarts the service and the background activity when
 * neither is alive. onCreate publishes the static instance and main-thread handler, posts the
 * foreground notification on Oreo and later, and registers the clipboard listener. When the whole
 * copied text equals one of a fixed set of words, the app is launched and the clipboard is
 * overwritten with a placeholder, whose own change event is swallowed through ignoreNextClip. The
 * overlay is positioned with the help of a 1x1 probe window. Almost all state is static and shared
 * between the receivers, the service and MainActivity.
 */
package com.gallenex.mvtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

public class WatchDogService extends Service {
	/**
	 * The same id is used by startForeground, NotificationManager.notify and cancelNotification,
	 * so all three act on one notification.
	 */
	static int	notificationId = 23434;
	static String logTag = WatchDogService.class.getSimpleName();

	/**
	 * Set in onCreate and cleared in onDestroy. The receivers and showNotification treat null as
	 * meaning the service is not running.
	 */
	public static WatchDogService instance;
	/**
	 * Once BootUpReceiver sets this, Alarm stops starting the service and activity for the rest of
	 * the process, although it still re-arms itself.
	 */
	public static boolean bootReceived;

	/**
	 * A non-null value also marks the listener as registered, so registerClipListener registers it
	 * at most once per process.
	 */
	static ClipboardManager		clipboardManager;
	public static ClipboardManager.OnPrimaryClipChangedListener clipListener;

	public static Handler mainHandler;

	/**
	 * Holds the text of the latest clip that was neither a launch word nor the ignored placeholder
	 * event.
	 */
	static String lastClipText = "";
	/**
	 * One-shot flag. It is set just before the app writes its placeholder and consumed by the next
	 * non-matching clip event.
	 */
	static boolean ignoreNextClip;

	static boolean launchedFromClipboard;

	/**
	 * Only logs the broadcast it receives.
	 */
	public static class ClipChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			Log.e("CCR", "ClipChangeReceiver.onReceive()...");

		}
	}

	/**
	 * The first firing uses the 3 s default delay. Each firing then sets the delay to 60 s and
	 * re-arms, so a chain of alarms keeps running about once a minute, within the window set in
	 * setAlarmApi19.
	 */
	public static class Alarm extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("WDS", "Alarm.onReceive() - action: " + intent.getAction());
			Log.e("WDS", "MainActivity.instance == " + (MainActivity.instance == null ? "null" : "not null"));
			// Start the Watchdog service
			WatchDogService.alarmDelayMillis = 60 * 1000; // 60 seconds
			// The restart happens only before any boot broadcast and while no MainActivity exists.
			// Each part is skipped if it is already running.
			if(!bootReceived && MainActivity.instance == null)
			{
				if(instance == null)
					startWatchDogService(context);
				if(!MainActivity.startedInBackground)
					MainActivity.startInBackground(context);
			}
			// Re-arms unconditionally, so the chain continues even when nothing needed restarting.
			WatchDogService.setAlarm(context);
		}

	}
	/**
	 * Acts only when the service is not already up. Setting bootReceived here switches off the
	 * restart branch in Alarm.
	 */
	public static class BootUpReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent incomingIntent)
		{
			Log.e("WDS", "BootUpReceiver.onReceive() - action: " + incomingIntent.getAction());
			if(instance == null)
			{
				bootReceived = true;
				MainActivity.startInBackground(context);
			}
		}

	}

	/**
	 * Replaces the matched launch word with a single space, so the word does not stay on the
	 * clipboard. The flag is set before setPrimaryClip because the listener may run as soon as the
	 * clip changes. The space matches no launch word, so that event takes the else branch and
	 * clears the flag.
	 */
	void copyPlaceholderToClipboard(Context c)
	{
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Mvtte", " ");
		ignoreNextClip = true; // This will cause any immediately subsequent clip change to be ignored (one time only)...
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Builds the listener only once and keeps it in a static field, so it is shared across service
	 * instances.
	 */
	void createClipListener()
	{
		if (clipListener == null)
		{
			clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
				public void onPrimaryClipChanged()
				{
					log("onPrimaryClipChanged()...");
					try
					{
						// Only the first item's text is examined. Clips without text give null and
						// are ignored.
						if(clipboardManager.hasPrimaryClip())
						{
							ClipData.Item itm = clipboardManager.getPrimaryClip().getItemAt(0);
							CharSequence cs = itm.getText();
							if(cs != null)
							{
								// A match has already replaced the clipboard by the time this
								// returns true, and that happens even if the launch below is
								// skipped.
								if(matchesLaunchPattern(cs.toString(), getApplicationContext()))
								{
									if(MainActivity.instance != null && MainActivity.instance.isRunning)
									{
										showToastOnMain("Malayalam Voice To Text Editor is already running..");
										return;
									}
									launchedFromClipboard = true;
									launchMainActivity(getApplicationContext());
								}
								else
								{
									// The flag is checked only for non-matching clips, so it
									// absorbs exactly the placeholder event and does not update
									// lastClipText for it.
									if(ignoreNextClip)
									{
										ignoreNextClip = false;
										return;
									}
									else
									{
										lastClipText = cs.toString();
									}
								}
							}
						}
					}
					catch(Exception excep)
					{
						excep.printStackTrace();
						Log.e(logTag, excep.getMessage());
					}

				}
			};
		}
	}

	/**
	 * The manager is fetched lazily, and the listener is created before it is added because
	 * addPrimaryClipChangedListener needs the static instance to exist.
	 */
	void registerClipListener()
	{
		if(clipboardManager == null)
		{
			clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			createClipListener();
			clipboardManager.addPrimaryClipChangedListener(clipListener);
		}
	}

	/**
	 * Delay from now until the next alarm starts. Alarm changes it to 60 s after the first firing.
	 */
	static long alarmDelayMillis = 3000L; // 3 seconds

	static void setAlarm(Context context)
	{
		Log.e("WatchDogService: ", "setAlarm()");
		setAlarmApi19(context);

	}
	/**
	 * The PendingIntent uses the same request code and target every time, so cancel removes any
	 * earlier pending alarm before the new one is set. setWindow lets the system deliver at any
	 * point in a half-hour window after the start time, waking the device. For example, a 60 s
	 * delay means delivery between 1 and 31 minutes from now.
	 */
	public static void setAlarmApi19(Context context)
	{
		Log.e("WatchDogService: ", "setAlarm_Api19()");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, WatchDogService.Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

		am.cancel(pi);

		// Use setWindow instead of setRepeating
		am.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmDelayMillis, AlarmManager.INTERVAL_HALF_HOUR, pi);

	}

	/**
	 * Runs on the main looper because window views must be changed there. Old views are removed
	 * first so that createOverlay does not leave an orphaned window, and listeners are attached
	 * afterwards because they bind to the new overlayView.
	 */
	public static void recreateOverlay(final Context context)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				removeOverlayViews();
				createOverlay(context);
				attachListeners(context);
			}
		});

	}

	void log(String s)
	{
		Log.e(logTag, s);
	}

	/**
	 * If the service has been destroyed, mainHandler is null and the toast is dropped. The service
	 * instance serves as the toast context.
	 */
	private void showToastOnMain(final String s)
	{

		if(mainHandler != null)
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(instance, s, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Binding is not supported, so the service can only be started.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.e("NewsService: ", "onBind()");
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * instance must be set before showNotification, which calls instance.startForeground. On Oreo
	 * and later, a service started with startForegroundService has to do that promptly.
	 */
	@Override
	public void onCreate()
	{
		Log.e("WatchDogService: ", "onCreate()");
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper()); // For displaying Toasts on different threads, if required
		showNotification(false, instance);
		registerClipListener();
	}

	/**
	 * Clears the statics so that the receivers see the service as stopped and later toasts are not
	 * posted.
	 */
	@Override
	public void onDestroy()
	{
		Log.e("WatchDogService: ", "onDestroy()");
		instance = null;
		mainHandler = null;
	}

	/**
	 * On Oreo and later, leaves foreground state and removes the notification unless
	 * MainActivity.keepNotification is set.
	 */
	void stopForegroundIfNeeded()
	{
		log("stopWdsAsRequired()..");

		if(instance == null)
			return;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) /*oreo*/
			stopForeground(!MainActivity.keepNotification);
	}

	/**
	 * Every start re-arms the alarm and re-posts the notification. START_STICKY asks the system to
	 * recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		Log.e("WatchDogService: ", "onStartCommand()");
		setAlarm(this);
		showNotification(false, instance);
		return START_STICKY;
	}

	/**
	 * cancelOther false posts the foreground notification through instance, on Oreo and later
	 * only, and does nothing when there is no instance. cancelOther true posts it as a plain
	 * notification on any version.
	 */
	static void showNotification(boolean cancelOther, Context context)
	{
		// Creates an explicit intent for an Activity in your app
		if(!cancelOther && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) /*oreo*/
			return;

		// The same custom layout is used for the collapsed and expanded views.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.message_as_notification);
		Notification note;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) /*oreo*/
		{
			createNotificationChannel(context);
			Intent resultIntent = new Intent(context,MainActivity.class);
			// REORDER_TO_FRONT is added only when an activity instance exists, so that instance is
			// brought forward. NEW_TASK is needed because the launch does not come from an
			// activity.
			resultIntent.setFlags(MainActivity.instance != null ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) : Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder = new Notification.Builder(context.getApplicationContext(),channelId)
					.setContentIntent(resultPendingIntent)
					.setSmallIcon(R.drawable.ic_notification);

			builder.setCustomContentView(contentView);
			builder.setCustomBigContentView(contentView);
			builder.setAutoCancel(false);
			builder.setOngoing(true);
			note = builder.build();
		}
		else
		{
			// Before Oreo, the notification is built through the legacy fields. Tapping it sends a
			// broadcast with this action instead of opening the activity directly.
			note = new Notification();
			note.icon = R.drawable.ic_notification;
			note.tickerText = "";
			note.contentView = contentView;
			note.flags |= Notification.FLAG_NO_CLEAR ; /* Do not clear the notification */
			note.flags |= Notification.FLAG_ONGOING_EVENT; /* Ongoing notification */
			Intent action = new Intent("com.gallenex.mvvt.notification.body");
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					0, action, PendingIntent.FLAG_UPDATE_CURRENT);
			note.contentIntent = actionPendingIntent;
		}

		// Posting through NotificationManager does not make the service foreground.
		if(cancelOther)
			{
				((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(notificationId, note);
			}
			else
			{
				if(instance != null)
					instance.startForeground(notificationId, note);
			}
	}

	/**
	 * Opens MainActivity, using the same flag choice as the Oreo notification intent. NEW_TASK is
	 * needed when starting an activity from a receiver context.
	 */
	public static class NotificationBodyReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent dummyIntent) {

			Log.e(logTag, "NotificationBodyReciever.onReceive()");

			Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
			i.setFlags(MainActivity.instance != null ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) : Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Shared by the channel creation and the Notification.Builder, so the two must stay equal.
	 */
	static String channelId = "mvtt_messages";

	/**
	 * Creating a channel whose id already exists does not duplicate it, so this can run on every
	 * notification. The channel is silent and shows no badge.
	 */
	@SuppressLint("WrongConstant")
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void createNotificationChannel(Context context) {
		CharSequence	name = "General";
		String description = "A blank notification used as a Launcher button for Malayalam Voice To Text Editor";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel notif_chnl = new NotificationChannel(channelId, name, importance);
		notif_chnl.setDescription(description);
		notif_chnl.setSound(null, null);
		notif_chnl.setShowBadge(false);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notif_chnl);
	}

	public static void cancelNotification(Context context)
	{
		NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}

	/**
	 * On Oreo and later this must be startForegroundService, and that obliges onCreate to call
	 * startForeground.
	 */
	static void startWatchDogService(Context context)
	{
		Log.e("WatchDogService: ", "startWatchDogService()");
		Intent i = new Intent(context, WatchDogService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(i);
		else
			context.startService(i);
	}

	/**
	 * A 1x1 transparent window at (0,0) with top-left gravity. Its screen location gives the
	 * origin of the overlay's window coordinates, which turns raw screen touches into LayoutParams
	 * x and y.
	 */
	private static View touchProbeView;
	private static View overlayView;
	/**
	 * These starting values are replaced on every ACTION_DOWN before a move uses them.
	 */
	private static float touchOffsetX = -110;
	private static float touchOffsetY = -120;
	private static int viewStartX;
	private static int viewStartY;
	private static boolean dragging;
	/**
	 * overlayX and overlayY follow the live drag position and are what gets persisted.
	 * savedOverlayX and savedOverlayY are the values read back when the overlay is created.
	 */
	static int overlayX;
	static int overlayY;
	static int savedOverlayX;
	static int savedOverlayY;
	private static WindowManager windowManager;
	private static View.OnTouchListener touchListener;
	public static View.OnClickListener clickListener;
	static float lastMoveX;
	static float lastMoveY;
	/**
	 * Falls back to (100, 100) when no position has been stored.
	 */
	public static void loadOverlayPosition(Context ctx)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			savedOverlayX = prefs.getInt("overlay_x", 100);
			savedOverlayY = prefs.getInt("overlay_y", 100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both window references are cleared after removal so a later createOverlay starts fresh.
	 * Exceptions from removeView are ignored.
	 */
	public static void removeOverlayViews()
	{
		try
		{
			// Remove the overlay view
			if (windowManager != null)
			{
				if (overlayView != null)
					windowManager.removeView(overlayView);
				if (touchProbeView != null)
					windowManager.removeView(touchProbeView);
				overlayView = null;
				touchProbeView = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * overlayX and overlayY are read when the thread runs, not at the time of the call.
	 */
	public static void saveOverlayPosition(final Context ctx)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
 					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("overlay_x", overlayX);
					editor.putInt("overlay_y", overlayY);
					editor.apply();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Before Oreo the window uses TYPE_PHONE, and from Oreo onwards TYPE_APPLICATION_OVERLAY.
	 * FLAG_NOT_FOCUSABLE lets key input go to the app below. Each call adds new windows, so any
	 * earlier ones must be removed first, as recreateOverlay does.
	 */
	public static void createOverlay(Context ctx) {
		// Setup the overlay view
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		overlayView = inflater.inflate(MainActivity.useIconOverlay ? R.layout.overlay_layout_ic : R.layout.overlay_layout, null);
		int type = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		loadOverlayPosition(ctx);
		params.x = savedOverlayX;
		params.y = savedOverlayY;
		windowManager.addView(overlayView, params);

		// Setup the touchProbeView - a probe for retrieving the window location
		touchProbeView = new View(ctx);
		WindowManager.LayoutParams probeParams =
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		// The probe uses the same type, flags and gravity as the overlay, so its (0,0) maps to the
		// same origin.
		probeParams.gravity = Gravity.TOP | Gravity.LEFT;
		probeParams.x = 0;
		probeParams.y = 0;
		probeParams.width = 1;
		probeParams.height = 1;
		touchProbeView.setAlpha(0); // not required, but just in case...
		windowManager.addView(touchProbeView, probeParams);
	}

	/**
	 * Timestamps from the last touch-down and touch-up, compared by isQuickTap.
	 */
	static long touchDownNanos;
	static long touchUpNanos;

	public static void attachListeners(Context context)
	{
		attachTouchListener(context);
		attachClickListener(context);
	}
	/**
	 * The listener is built once and keeps the context from the first call for its toast. It must
	 * be attached after createOverlay, because overlayView is dereferenced.
	 */
	public static void attachClickListener(final Context context)
	{
		// Setup the click listener for the overlay view
		if (clickListener == null)
		{
			clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.e("Popup", "onClick()");
					if(MainActivity.instance != null && MainActivity.instance.isRunning)
					{
						Toast.makeText(context,"Mvtte is already running.",Toast.LENGTH_SHORT).show();
						return;
					}
					launchMainActivity(v.getContext().getApplicationContext());
				}
			};
		}
		overlayView.setOnClickListener(clickListener);
	}
	/**
	 * On DOWN, the offset from the finger to the view's top-left corner is recorded. On MOVE, the
	 * new top-left is computed as offset plus raw position, minus the probe origin. For example, a
	 * view at (200,300) touched at (230,320) gives offset (-30,-20). A move to (280,400) gives
	 * (250,380), and with the probe at (0,24) the params become (250,356).
	 */
	public static void attachTouchListener(final Context ctx)
	{
		// Setup the touch listener for the overlay view
		if (touchListener == null)
		{
			touchListener = new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						touchDownNanos = System.nanoTime();
						touchUpNanos = 0;
						downRawX = event.getRawX();
						downRawY = event.getRawY();
						dragging = false;
						int[] location = new int[2];
						overlayView.getLocationOnScreen(location);
						viewStartX = location[0];
						viewStartY = location[1];
						touchOffsetX = viewStartX - downRawX;
						touchOffsetY = viewStartY - downRawY;
					}
					else if (event.getAction() == MotionEvent.ACTION_MOVE)
					{
						int[] location = new int[2];
						touchProbeView.getLocationOnScreen(location);

						float x = lastMoveX = event.getRawX();
						float y = lastMoveY = event.getRawY();

						WindowManager.LayoutParams viewParams = (WindowManager.LayoutParams) overlayView.getLayoutParams();
						// If there is no need to update, return
						int winX = (int) (touchOffsetX + x);
						int winY = (int) (touchOffsetY + y);
						// Skips the layout update until the computed position differs from the
						// start by at least 1 px, unless a drag is already under way.
						if(Math.abs(winX - viewStartX) < 1 && Math.abs(winY - viewStartY) < 1 && !dragging)
						{
							// Prevent unnecessary Java-Dalvik code execution!
							return false;
						}


						viewParams.x = winX - location[0];
						viewParams.y = winY - location[1];
						overlayX = viewParams.x;
						overlayY = viewParams.y;

						windowManager.updateViewLayout(overlayView, viewParams);

						// Any movement less than OK_PX (3px) is considered as a twitch.
						if (isDragged())
							dragging = true;
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// Click can occur here as well, or launch.
						touchUpNanos = System.nanoTime();
						// Touches that never became a drag return false, so the view's own click
						// handling fires onClick. A drag that ends within 200 ms still counts as a
						// tap.
						if (dragging)
						{
							if (overlayView.isPressed())
								overlayView.setPressed(false);
							if (isQuickTap())
								overlayView.callOnClick();
							else
							{
								saveOverlayPosition(ctx);
								// Consuming the UP after a real drag stops the view from treating
								// it as a click.
								return true;
							}
						}
					}
					return false;
				}
			};
		}
		overlayView.setOnTouchListener(touchListener);
	}

	static float downRawX;
	static float downRawY;
	/**
	 * Uses the Manhattan distance from the down point to the last move, compared with 3 passed
	 * through FontConverter.scalePixels. For example, with a threshold of 3, moves of 2 px and 2
	 * px give 4 and count as a drag.
	 */
	static boolean isDragged()
	{
		float deltaX = Math.abs(downRawX - lastMoveX);
		float deltaY = Math.abs(downRawY - lastMoveY);
		float deltaXy = deltaX + deltaY;
		float okPixels = FontConverter.scalePixels(3);
		Log.e("DeltaXy:", "dX: " + deltaX + ";" + " dY: " + deltaY + "; dXy: " + deltaXy + "; okPixels: " + okPixels);
		if (deltaXy > okPixels)
			return true;
		return false;
	}

	/**
	 * A touch lasting 200 ms or less is a quick tap, so a 150 ms touch returns true.
	 */
	static boolean isQuickTap()
	{
		long deltaNanos = touchUpNanos - touchDownNanos;
		Log.e("nanos", "deltaNanos: " + (deltaNanos / 1000000) + "ms");
		if (deltaNanos <= (200 * 1000000))
			return true;
		return false;
	}

	/**
	 * The component is set explicitly by package and class name. CLEAR_TOP and NEW_TASK are always
	 * set, and REORDER_TO_FRONT is added when an activity instance already exists.
	 */
	static void launchMainActivity(Context cntx)
	{
		Intent launchIntent;
		if(MainActivity.instance == null)
		{
			launchIntent = new Intent();
			launchIntent.setClassName("com.gallenex.mvtt","com.gallenex.mvtt.MainActivity");
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else
		{
			launchIntent = new Intent();
			launchIntent.setClassName("com.gallenex.mvtt","com.gallenex.mvtt.MainActivity");
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		cntx.startActivity(launchIntent);
	}

	/**
	 * The whole text is lowercased and compared exactly against the list, with no trimming, so
	 * "Mal" matches but "mal " does not. A match also overwrites the clipboard with the
	 * placeholder.
	 */
	boolean matchesLaunchPattern(String text, Context c)
	{
		boolean patternMatch = false;
		log("isAMatchingPattern()");
		switch(text.toLowerCase())
		{
			case "mlml":
			case "mlmlml":
			case "mala":
			case "mal":
			case "amma":
			case "ml":
			case "lplp":
			case "aqaq":
			case "allah":
			case "hamda":
			case "hawwa":
			case "malayalam":
				patternMatch = true;
				break;
		}

		if(patternMatch)
			copyPlaceholderToClipboard(c);
		log("isAMatchingPattern() == " + patternMatch);
		return patternMatch;

	}

	/**
	 * Must run on a looper thread. postToast arranges this by posting to the main looper.
	 */
	static private void showToast(Context c, String msg, int duration, int gravity)
	{
		Toast t = Toast.makeText(c, msg, duration);
		t.setGravity(gravity, 0, 0);
		t.show();
	}

	/**
	 * The parameters come in the order gravity, duration, while showToast takes duration, gravity,
	 * so they are passed swapped on purpose.
	 */
	static void postToast(final Context c, final String msg, final int gravity, final int duration)
	{
		Handler h = new Handler(Looper.getMainLooper());
		h.post(()-> showToast(c, msg, duration, gravity));
	}


}
