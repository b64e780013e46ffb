/*
 * Main activity that adds crash handling, game startup, notification scheduling and ad-aware key
 * routing on top of DoodleGame. onCreate registers itself with GameManager, turns ads off when
 * there is no network or the player is ad-free, and starts ThiefKGame. Notifications are
 * AlarmManager broadcasts to ThiefReceiver keyed by id, and the id also chooses the timing:
 * one-shot, daily at 8:00 local time, or daily at 12:00 UTC.
 */
package com.zenvonia.thief;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;

import com.badlogic.gdx.Game;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.utils.CrashHandler;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends DoodleGame implements IUnityAdsListener {
	Game game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass sets up the platform and the store before the game manager and the game
		// are created.
		super.onCreate(savedInstanceState);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		// The activity must be registered before hasNetwork and later GameManager calls use it.
		GameManager.getInstance().setActivity(this);

		if (!GameManager.getInstance().hasNetwork())
			GameManager.getInstance().setNoAD();

		/**
		 * 获得应用所分配的虚拟机堆的最大值
		 */
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int normalHeap = activityManager.getMemoryClass();
		System.out.println("堆大小++++++++++++++++++++++++ " + normalHeap);

		game = new ThiefKGame();
		initialize(game, true);

		// Checked again after initialize, so the saved ad-free flag is applied once the game
		// exists.
		if (GameManager.getInstance().getGameData().isAdFree())
			GameManager.getInstance().setNoAD();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animations remove the exit transition.
		this.overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the game instead of closing the activity.
		GameManager.getInstance().onBack();
	}

	// set local notification
	public void internalCancelNotification(int id) {

		// Cancelling works only because this intent has the same component, action and request
		// code id as the one scheduled; the extras do not affect the match.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, ThiefReceiver.class)
				.setAction(ThiefReceiver.class.getName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(pendingIntent);
	}

	public void internalSetNotification(int id, long delay, String title,
			String message) {
		// Every public request uses the fixed type extra "type".
		this.SetNotification(id, delay, title, message, "type");
	}

	private void SetNotification(int id, long delay, String title,
			String message, String type) {

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, ThiefReceiver.class)
				.setAction(ThiefReceiver.class.getName());
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("id", id);
		intent.putExtra("Type", type);

		// Id 0 fires once, delay milliseconds from now.
		if (id == 0) {
			System.out.println("定时通知id=" + id + "在" + delay + "ms后触发");
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
					PendingIntent.getBroadcast(this, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		} else if (id == 1) {
			// For id 1 the delay argument is ignored and the first alarm is set for 8:00 local
			// time, then repeats every 24 hours.
			Time t = new Time();
			t.setToNow();
			int standardHour = 8;
			int currentHour = t.hour;
			int currentMinute = t.minute;
			int currentSecond = t.second;
			// already past today's hour: schedule for tomorrow
			if (currentHour >= standardHour)
				standardHour = 32;
			System.out.println("standarHour = " + standardHour);
			// Worked example: at 10:30:00 the hour is past 8, so the target hour is 32, and
			// (115200 − 37800) × 1000 = 77,400,000 ms, or 21.5 hours, lands at 8:00 the next day;
			// the largest value, 115,200,000, fits in an int.
			long tempDelay = (standardHour * 3600 - (currentHour * 3600
					+ currentMinute * 60 + currentSecond)) * 1000;
			System.out.println("tempDelay = " + tempDelay);
			System.out.println("定时通知id=" + id + "在" + tempDelay + "ms后触发");
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ tempDelay, 24 * 3600 * 1000,
					PendingIntent.getBroadcast(this, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
		else if (id == 2) {
			long startTime = System.currentTimeMillis() + delay;
			long roundTime = 24 * 3600 * 1000;
			// Rounds down to the UTC day holding startTime and adds 12 hours, so it lands at 12:00
			// UTC; when that comes before startTime, the next day's 12:00 is taken.
			long realStartTime = startTime / roundTime * roundTime + roundTime/2;
			// Example: a startTime of 15:00 UTC rounds down to 00:00, becomes 12:00 and is before
			// startTime, so the alarm moves to 12:00 the next day.
			if (realStartTime < startTime)
				realStartTime += roundTime;
			System.out.println("定时通知id=" + id + "在" + (realStartTime- System.currentTimeMillis()) + "ms后触发");
			am.setRepeating(AlarmManager.RTC_WAKEUP, realStartTime,
					24 * 3600 * 1000,
					PendingIntent.getBroadcast(this, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
		else {
			// Any other id fires once after delay, like id 0.
			System.out.println("定时通知id!=012" + "在" + delay + "ms后触发");
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
					PendingIntent.getBroadcast(this, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * The Unity Ads callbacks are implemented but do nothing.
	 */
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

	}

	@Override
	public void onUnityAdsReady(String placementId) {

	}

	@Override
	public void onUnityAdsStart(String placementId) {

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up goes first to whichever full-screen ad view is showing, so an ad on screen takes
		// the key before the game sees it.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing())
			return Resources.fullScreen.onKeyUp(keyCode, event);
		else if (Resources.fullScreen_small != null
				&& Resources.fullScreen_small.isShowing())
			return Resources.fullScreen_small.onKeyUp(keyCode, event);
		else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The small ad view is checked through the platform here, not by the null check onKeyUp
		// uses.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing())
			return Resources.fullScreen.onKeyDown(keyCode, event);
		else if (Platform.isFullScreenSmallShowing())
			return Resources.fullScreen_small.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
