/*
 * Robolectric tests of the reminder alarm. The first reminder is scheduled two days after the
 * first-start time kept in record 1, and later reminders up to day 17. A fired alarm posts a
 * notification only while the game is not active. The reminder reaches the engine once, on the
 * next resume, and the show-dialog record then reads 0.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyreria.ttf2.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	/**
	 * Seconds in a day; record 1 is stored in seconds, so expected trigger times are multiplied by
	 * 1000 to compare with AlarmManager milliseconds.
	 */
	private static final int DAY = 24 * 60 * 60;
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms =
			shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Current time in whole seconds, the same unit as record 1.
	 */
	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	@Test
	public void theFirstReminderNotifiesAndReachesTheEngineOnceOnTheNextResume() {
		TapTheFrog2Activity activity = Game.start().get();
		// With the game marked inactive the fired alarm takes the notification path; the last test
		// shows that nothing is posted while the flag is true.
		TapTheFrog2Activity.activityActive = false;
		ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		// 2L keeps the sum long so the milliseconds cannot overflow int: a record of 1000 gives
		// (1000 + 172800) * 1000 = 173800000.
		assertEquals((SQLHelper.readRecord(1, context) + 2L * DAY) * 1000, first.triggerAtTime);
		alarms.fireAlarm(first);
		// Runs the work posted to the main looper by the fired alarm, so the notification exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = notifications.getNotification(0);
		assertEquals(context.getString(R.string.InvireMessage), notification.tickerText.toString());
		assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		Game.renderer(activity).onSurfaceChanged(null, 800, 480);
		activity.resumeAlarm();
		// A count of exactly 1 shows the reminder is not delivered twice.
		assertEquals(1, Collections.frequency(Game.engine(), "onAlarmTimer()"));
		assertEquals(0, SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, context));
	}

	@Test
	public void remindersFallSeventeenDaysAfterTheFirstStartThenStop() {
		// A start 10 days ago puts day 17 seven days ahead, so an alarm is set.
		SQLHelper.addOrUpdateRecord(1, now() - 10 * DAY, context);
		AlarmService.setNextAlarm(context);
		assertEquals((SQLHelper.readRecord(1, context) + 17L * DAY) * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
		// At 20 days ago day 17 is past; cancelAlarm first clears the alarm set above so it cannot
		// hide the expected null.
		SQLHelper.addOrUpdateRecord(1, now() - 20 * DAY, context);
		AlarmService.cancelAlarm(context);
		AlarmService.setNextAlarm(context);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void noReminderShowsWhileTheGameIsOpen() {
		TapTheFrog2Activity.activityActive = true;
		new AlarmService().onReceive(context, new Intent().putExtra("time", 1L));
		TapTheFrog2Activity.activityActive = false;
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertEquals(0, SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, context));
	}
}
