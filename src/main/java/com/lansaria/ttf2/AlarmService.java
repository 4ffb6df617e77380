/*
 * Schedules and shows local reminder notifications based on the time of the player's first start.
 * The first-start time is kept as whole seconds under record index 1 through SQLHelper and
 * mirrored in the static firstTime. setFirstAlarm or setNextAlarm computes the next reminder with
 * getNextAlarmTime and registers a wake-up broadcast with AlarmManager. When the broadcast
 * arrives, onReceive shows a notification if the intent carries a positive time, then schedules
 * the following reminder. The chain stops once getNextAlarmTime returns 0. doNotify skips the
 * notification while the game activity is active, and otherwise sets record index 2 to 1.
 */
package com.lansaria.ttf2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyreria.ttf2.R;

import java.util.Calendar;

public class AlarmService extends BroadcastReceiver {

	private static final String NAME_TIME = "time";
	private static final String NAME_MESSAGE = "message";
	private static final int DB_INDEX_FIRST_START = 1;					// таблица SQL
	public static final int DB_INDEX_SHOW_DIALOG = 2;					// таблица SQL
	private static final int SERVICE_FLAG = 0;
	public static final boolean Debug = false;
	
	// дни, в которые будет приходить стандартное оповещение
	private static final int DaysAlarm[] = new int[] {5, 10};
	/**
	 * With Debug set, a "day" lasts five minutes so the whole schedule can be checked quickly.
	 */
	private static long secondsPerDay = (Debug ? 5 * 60 : 24 * 60 * 60);
	/**
	 * Seconds since the epoch, narrowed to int; getNextAlarmTime and setNextAlarm both overwrite
	 * it.
	 */
	private static int firstTime;

	static private PendingIntent sender;
	static private final int NOTIFY_ID = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra reads as 0, and cancelAlarm builds its intent with time 0, so only
		// alarms set by setNextAlarm trigger a notification.
		long time = intent.getLongExtra(NAME_TIME, 0);
		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "Service.onReceive: " + time);
		if (time > 0) {
			doNotify(context, intent);		// показываем нотификатор
		}
		// The next reminder is scheduled even when no notification was shown, so each fired alarm
		// moves the chain one step forward.
		setNextAlarm(context);		// устанавливаем следующё напоминание
	}
	
	static private PendingIntent getIntent(Context con, long time) {
		
		Intent intent = new Intent(con, AlarmService.class);
		intent.putExtra(NAME_TIME, time);
		intent.putExtra(NAME_MESSAGE, con.getString(R.string.InvireMessage));
		// Request code 0 and this component are fixed, and extras are not part of PendingIntent
		// identity, so every call matches the same alarm; FLAG_CANCEL_CURRENT replaces the earlier
		// one with these extras.
		sender = PendingIntent.getBroadcast(con, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return sender;
	}
	
	// следующее время, 0 - напоминаний больше нет
	static private long getNextAlarmTime(Context con) {
		
		// A stored value of 0 means no first start has been recorded yet; it is then set to now
		// and saved.
		firstTime = SQLHelper.readRecord(DB_INDEX_FIRST_START, con);
		if (firstTime == 0) {			// первый запуск игры у пользователя
			if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "first start");
			firstTime = (int) (System.currentTimeMillis() / 1000);
			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, con);
		}
		
		float days = (float) (System.currentTimeMillis() / 1000 + 10 - firstTime) / secondsPerDay;
		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "days: " + days);
		
		// Worked example with first start F and day length D: the candidates are F+2D, F+7D and
		// F+17D. The first one still later than now is returned, and once all have passed the
		// result is 0.
		long nextTime = firstTime + 2 * secondsPerDay;
		long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "curTime=" + curTime + ", nextTime=" + nextTime);
		// j advances once per step, so after both DaysAlarm entries are used the next pass returns
		// 0.
		for (int i = 0, j = 0; i < 10; i++) {
			if (nextTime > curTime) {
				if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "set next time: " + nextTime);
				return nextTime;
			}

			if (j < DaysAlarm.length) {
				int dayAdd = DaysAlarm[j++];
				if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "add day: " + dayAdd);
				nextTime += dayAdd * secondsPerDay;
			}
			else {
				return 0;
			}
		}
		
		nextTime = curTime + 10 * secondsPerDay;
		return nextTime;
	}
	
	static public void setFirstAlarm(Context con) {

		// Resets the first start to now, so the schedule starts over and the next reminder is two
		// days away.
		int firstTime = (int) (System.currentTimeMillis() / 1000);
		SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, con);
		setNextAlarm(con);
	}
	
	/** Установить пользовательский таймер */
	static public void setNextAlarm(Context con) {

		// Converted to milliseconds for AlarmManager; the 0 result meaning "no more reminders"
		// stays 0 after the multiplication.
		long time = getNextAlarmTime(con) * 1000;		// долгое время в ms (преобразование к рязмеру long)
		
		if (time == 0) {
			if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "skeep set alarm");
			return;
		}
		// If the computed time is already in the past, the first-start record is reset to now, but
		// this alarm is still set at the computed time.
		if (time < Calendar.getInstance().getTimeInMillis()) {			// время уже прошло
			if (TapTheFrog2Activity.TRACE) Log.w("TTF_am", "negative alarm");
			firstTime = (int) (System.currentTimeMillis() / 1000);
			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, con);		// форсируем
		}
		
		// Delta in real 86400-second days, computed only for the log line below.
		float days = ((float) time / 1000 - (float) System.currentTimeMillis() / 1000) / 86400;
		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "----Set time: " + time + ", delta: " + days);
		
		AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = getIntent(con, time);
		
		// Any earlier alarm for the same PendingIntent is cancelled before the new one is set, so
		// at most one reminder is pending.
		am.cancel(pintent);
		am.set(AlarmManager.RTC_WAKEUP, time, pintent); 
	}
	
	public static void cancelAlarm(Context con) {

		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "cancelAlarm");
		AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = getIntent(con, 0);
		am.cancel(pintent);
	}
	
	// показать нотификацию
	public static void doNotify(Context con, Intent intent) {

		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "doNotify : " + TapTheFrog2Activity.activityActive);
		// No notification is shown while the game activity reports itself active.
		if (TapTheFrog2Activity.activityActive) 		// игра уже открыта
			return;
		
		SQLHelper.addOrUpdateRecord(DB_INDEX_SHOW_DIALOG, 1, con);

		String sTicker = con.getString(R.string.InvireMessage);
		String sTitle = con.getString(R.string.app_name);
		
		if (intent != null) {
			// The message stored in the alarm intent is preferred, and the resource string is used
			// when the intent or its extra is null.
			String str = intent.getStringExtra(NAME_MESSAGE);
			if (str != null)
				sTicker = str;
		}
		
		final Intent notificationIntent = new Intent(con, TapTheFrog2Activity.class);
		// SINGLE_TOP reuses a running activity at the top of the stack instead of starting another
		// instance.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

 		NotificationCompat.Builder nb = new NotificationCompat.Builder(con)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setTicker(sTicker)
				.setContentText(sTicker)
				.setContentIntent(PendingIntent.getActivity(con, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(sTitle)
 				.setDefaults(0);
		
		final Notification n = nb.getNotification();

		// Send the notification.
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id replaces any earlier reminder notification instead of stacking a new one.
		mNotificationManager.notify(NOTIFY_ID, n);
	}
}
