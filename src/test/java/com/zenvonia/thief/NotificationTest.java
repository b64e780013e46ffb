/*
 * Checks the reminder alarms end to end: leaving through the exit dialog schedules alarms with ids
 * 0, 1 and 2, the receiver turns a fired alarm into a notification, and launching the game again
 * cancels them all. beforeStart seeds the saved strength and last-point time and syncs the device
 * clock, so each trigger time can be computed from them.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class NotificationTest extends GameHost {
	/**
	 * One day in milliseconds, the unit that the daily alarm intervals and the noon arithmetic
	 * below work in.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * In seconds, not milliseconds, matching what is written under lastTime.
	 */
	private final long lastTime = System.currentTimeMillis() / 1000 - 30;

	/**
	 * One strength, the last point 30 s ago. The device clock that android.text.format.Time reads is
	 * Robolectric's (moved by frames), set to the wall clock's date; the rest read the wall clock.
	 */
	@Override
	protected void beforeStart() {
		// Written before the game starts, so the game loads one strength point and this timestamp
		// when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("ThiefData", Context.MODE_PRIVATE).edit()
				.putInt("strength", 1).putLong("lastTime", lastTime).commit();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** The activity finishing as Android runs it: paused (the game disposed), then stopped and destroyed. */
	private void finishActivity() throws InterruptedException {
		// Pausing first disposes the game, as Android does before it stops and destroys an
		// activity that is finishing.
		pauseActivity();
		controller.stop().destroy();
	}

	@Test
	public void exitSchedulesTheRemindersTheReceiverShowsThemAndStartCancelsThem() throws Exception {
		toMenu();
		back();
		run(0.5f);
		tap(GameHost.<Actor> field(field(field(GameManager.getInstance(), "screen"), "exitGame"), "yes"));
		until(activity::isFinishing, 2);
		finishActivity();
		long now = System.currentTimeMillis();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		TreeMap<Integer, ScheduledAlarm> byId = new TreeMap<Integer, ScheduledAlarm>();
		// Every alarm must target ThiefReceiver, carry its own request code as the id extra, and
		// be an RTC_WAKEUP alarm.
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(a.operation).getSavedIntent();
			assertEquals(ThiefReceiver.class.getName(), intent.getComponent().getClassName());
			assertEquals(shadowOf(a.operation).getRequestCode(), intent.getIntExtra("id", -1));
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			byId.put(intent.getIntExtra("id", -1), a);
		}
		assertEquals("[0, 1, 2]", byId.keySet().toString());

		// Expected full-strength time: lastTime plus 19 × 120 s, turned into milliseconds; the
		// check allows up to one second past it.
		long full = (lastTime + 19 * 120) * 1000;
		assertTrue("id 0 once, when strength is full", byId.get(0).triggerAtTime >= full
				&& byId.get(0).triggerAtTime < full + 1000 && byId.get(0).interval == 0);
		// The next 08:00 is found on the device clock, moving to tomorrow when that clock already
		// reads 08:00 or later; the alarm must fall that far after now, within two seconds.
		long deviceNow = SystemClock.uptimeMillis();
		Calendar eight = Calendar.getInstance();
		eight.setTimeInMillis(deviceNow);
		if (eight.get(Calendar.HOUR_OF_DAY) >= 8)
			eight.add(Calendar.DAY_OF_MONTH, 1);
		eight.set(Calendar.HOUR_OF_DAY, 8);
		eight.set(Calendar.MINUTE, 0);
		eight.set(Calendar.SECOND, 0);
		long untilEight = eight.getTimeInMillis() - deviceNow;
		assertTrue("id 1 daily at the next 08:00", Math.abs(byId.get(1).triggerAtTime - now - untilEight) < 2000
				&& byId.get(1).interval == DAY);
		// Rounds now plus three days down to a UTC midnight and adds half a day. If now is 18:00
		// UTC, that gives 12:00 three days on, which is earlier than now plus three days, so the
		// expected time moves one day later.
		long noon = (now + 3 * DAY) / DAY * DAY + DAY / 2;
		assertEquals("id 2 daily from the first noon UTC three days on", noon < now + 3 * DAY ? noon + DAY : noon,
				byId.get(2).triggerAtTime);
		assertEquals(DAY, byId.get(2).interval);

		alarms.fireAlarm(byId.get(0));
		// Idling the main looper lets the receiver handle the fired alarm and post its
		// notification.
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(0);
		Intent fired = shadowOf(byId.get(0).operation).getSavedIntent();
		assertEquals(fired.getStringExtra("title"), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full lives now, come back to play!", shown.extras.getString(Notification.EXTRA_TEXT));

		// Starting the game again leaves no alarm scheduled.
		launch();
		assertEquals("the game's start cancels them all", 0, alarms.getScheduledAlarms().size());

		long midnight = System.currentTimeMillis() / DAY * DAY + DAY;
		// The delay points at 18:00 UTC on the day after the next midnight; id 2 is then expected
		// at noon of the following day.
		activity.internalSetNotification(2, midnight + DAY * 3 / 4 - System.currentTimeMillis(), "t", "m");
		assertEquals("a start at 18:00 UTC waits for the next day's noon", midnight + DAY + DAY / 2,
				alarms.getScheduledAlarms().get(0).triggerAtTime);
	}
}
