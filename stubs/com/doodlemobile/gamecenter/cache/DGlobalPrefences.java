// Stand-in for the ad/billing SDK's DGlobalPrefences (server time and daily-bonus days): the
// time comes from DoodleGame, and the run of consecutive bonus days is kept in the Activity's
// SharedPreferences, counted in local days of serverTime.
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

public class DGlobalPrefences {
	/** Seconds since 1970, set by DoodleGame. */
	public static long serverTime;

	private static final String PREFS = "DGlobalPrefences";
	private static final String KEY_LAST_DAY = "bonus_last_day";
	private static final String KEY_ALREADY_GET = "bonus_already_get";
	private static final int DAYS = 7;

	public static int GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	/**
	 * Index 0..6 of today's claimable day in the run of consecutive days, or -1 when today (or a
	 * later day, if the clock went back) was already claimed. The run starts again at 0 after a
	 * missed day or after the seventh day.
	 */
	public static int GetBonusDayCount(long time) {
		SharedPreferences sp = prefs();
		if (!sp.contains(KEY_LAST_DAY))
			return 0;
		long today = localDay(time);
		long lastDay = sp.getLong(KEY_LAST_DAY, 0);
		int alreadyGet = sp.getInt(KEY_ALREADY_GET, -1);
		if (lastDay >= today)
			return -1;
		if (lastDay == today - 1 && alreadyGet < DAYS - 1)
			return alreadyGet + 1;
		return 0;
	}

	/** Index of the day last claimed, -1 when none was. */
	public static int GetBonusAlreadyGet() {
		return prefs().getInt(KEY_ALREADY_GET, -1);
	}

	/** Records today's claim; does nothing when today has nothing to claim. */
	public static void SetBonusDay(long time) {
		int idx = GetBonusDayCount(time);
		if (idx == -1)
			return;
		prefs().edit().putLong(KEY_LAST_DAY, localDay(time))
				.putInt(KEY_ALREADY_GET, idx).commit();
	}

	private static long localDay(long time) {
		return Math.floorDiv(time + GetTimeZoneOffsetSecond(), 24 * 3600L);
	}

	private static SharedPreferences prefs() {
		return Platform.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
