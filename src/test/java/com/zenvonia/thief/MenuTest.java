/*
 * Checks the menu's buttons end to end: play, the options board, daily sign-in, the timed sale
 * countdown, and the more-games and exit paths that send messages to the ad SDK. Persistence is
 * checked by loading a fresh GameData after each change, and ad traffic by reading the log through
 * adMessages after clearing it.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.SoundEffectManager;

public class MenuTest extends PlayerHost {
	@Test
	public void playGoesToPartSelect() {
		toMenu();
		tapField(screen(), "playGame");
		reach(3);
	}

	@Test
	public void optionsSaveSoundMusicAndNotifications() {
		toMenu();
		tapField(screen(), "settingBtn");
		run(0.5f);
		Object board = field(screen(), "optionBoard");
		// Music is on by default, so the background track is already playing when the options
		// board opens.
		assertTrue(SoundEffectManager.bgmusic.isPlaying());
		tapField(board, "soundCheckBox");
		tapField(board, "musicCheckBox");
		tapField(board, "notificationCheckBox");
		// A new GameData loaded from storage shows that each checkbox tap was saved, not only
		// changed in memory.
		GameData saved = new GameData();
		saved.loadData();
		assertFalse(saved.isHasSound());
		assertFalse(saved.isHasMusic());
		assertFalse(saved.isHasNotification());
		assertFalse(SoundEffectManager.bgmusic.isPlaying());
		// Turning music back on restarts the track at once and saves the setting.
		tapField(board, "musicCheckBox");
		assertTrue(SoundEffectManager.bgmusic.isPlaying());
		saved.loadData();
		assertTrue(saved.isHasMusic());
	}

	@Test
	public void signInGrantsEachDayOnce() {
		toMenu();
		GameData gd = GameManager.getInstance().getGameData();
		int[][] rewards = { { 20, 0, 0 }, { 0, 1, 0 }, { 0, 0, 50 } }; // strength, keys, coins of days 1..3
		for (int day = 0; day < 3; day++) {
			int strength = gd.getStrength(), keys = gd.getKeyNum(), coins = gd.getCoinNum();
			// Each day's reward button is tapped twice; the totals below grow by one reward only,
			// so the second tap on the same day grants nothing.
			for (int twice = 0; twice < 2; twice++) {
				tapField(screen(), "dailyBonusBtn");
				run(0.5f);
				Object board = field(screen(), "signinBoard");
				tap(GameHost.<Actor[]> field(board, "days")[day]);
				tapField(board, "close");
			}
			assertEquals(strength + rewards[day][0], gd.getStrength());
			assertEquals(keys + rewards[day][1], gd.getKeyNum());
			assertEquals(coins + rewards[day][2], gd.getCoinNum());
			// After day index d is claimed, the stored bonus counter equals d.
			assertEquals(day, DGlobalPrefences.GetBonusAlreadyGet());
			// Moving the server clock forward a day opens the next day's reward for the following
			// pass.
			DGlobalPrefences.serverTime += 24 * 3600;
		}
	}

	@Test
	public void timeSaleCountsDownAndEnds() {
		GameData gd = GameManager.getInstance().getGameData();
		gd.setTimeSaleStart(true);
		// A start two days less 65 seconds ago leaves 65 seconds, which both sale displays show as
		// 0 hours 1 minute.
		gd.setTimeSaleStartTime(gd.getCurrentTime() - (2 * 24 * 3600 - 65));
		toMenu();
		Object sale = field(screen(), "timeSale");
		assertTrue(((Actor) sale).isVisible());
		for (Object num : new Object[] { field(sale, "saleNum"), field(screen(), "saleNum") }) {
			assertEquals(0, (int) GameHost.<Integer> field(num, "hour"));
			assertEquals(1, (int) GameHost.<Integer> field(num, "minute"));
		}
		// Seventy one-second frames run past the sale's end: the flash-sale button leaves the
		// stage, the sale is hidden and GameData no longer has a sale.
		for (int s = 0; s < 70; s++)
			frame(1);
		assertNull(GameHost.<Actor> field(screen(), "flashSaleBtn").getStage());
		assertFalse(((Actor) sale).isVisible());
		assertFalse(gd.isHasTimeSale());
	}

	@Test
	public void moreGamesAndExitDialogTalkToTheAdSdk() {
		toMenu();
		// The log is cleared first, so adMessages sees only what this tap sends.
		ShadowLog.clear();
		tapField(screen(), "moreGame");
		run(1);
		assertEquals(List.of(2), adMessages());

		back();
		Object exit = field(screen(), "exitGame");
		assertTrue(((Actor) exit).isVisible());
		ShadowLog.clear();
		tapField(exit, "moregame");
		run(1);
		tapField(exit, "no");
		frame();
		assertFalse(((Actor) exit).isVisible());
		// Opening more-games from the exit dialog and then answering no adds two more messages
		// after the first one.
		assertEquals(List.of(2, 16, 5), adMessages());

		back();
		assertTrue(((Actor) exit).isVisible());
		back();
		assertFalse(((Actor) exit).isVisible());
		back();
		// After a back closes the dialog and another reopens it, yes finishes the activity.
		tapField(exit, "yes");
		run(1);
		assertTrue(activity.isFinishing());
	}
}
