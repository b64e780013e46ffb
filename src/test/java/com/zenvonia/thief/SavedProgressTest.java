/*
 * Builds progress through the shop, a level unlock and a winning result, then destroys the
 * activity and launches it again, checking that a new GameData read from storage has the same
 * coins, keys, strength, unlocks, best grade and last index.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.singleton.GameManager;

public class SavedProgressTest extends PlayerHost {
	@Test
	public void progressIsReadBackAfterARestart() {
		// Coins are set before the menu opens so the two purchases can be afforded.
		GameManager.getInstance().getGameData().setCoinNum(400);
		toMenu();
		tapField(screen(), "playGame");
		reach(3);
		tapField(screen(), "moneyGroup");
		reach(10);
		Actor[][] goods = field(screen(), "btn1Imgs");
		tap(goods[0][0]);
		tap(goods[1][0]);
		tapField(screen(), "back");
		reach(3);
		tapField(screen(), "part1group");
		reach(4);
		swipe(1);
		// The lock on level 2 is opened through its pop window.
		tapField(screen(), "lock");
		run(0.3f);
		tapField(field(screen(), "popWindow"), "yes");
		startLevel(1, 2);
		GameResult win = new GameResult();
		win.setCurrentPartId(1);
		win.setCurrentIdx(2);
		win.setCurrentLevel(2);
		win.setSuccess(true);
		win.setEvaluateLevel(5);
		GameManager.getInstance().finishLevel(win); // as the level does when it is won
		reach(8);
		GameData before = GameManager.getInstance().getGameData();

		// Destroying and launching again gives a new GameData, so every value below comes from
		// storage.
		controller.destroy();
		launch();
		GameData after = GameManager.getInstance().getGameData();
		assertTrue(after != before);
		// Eighty coins and no keys are what the two purchases and the unlock left behind.
		assertEquals(80, after.getCoinNum());
		assertEquals(0, after.getKeyNum());
		assertEquals(before.getStrength(), after.getStrength());
		assertTrue(after.isUnlock(1, 2));
		assertEquals(5, after.getLevelBestData(1, 2).levelBestEvaluate);
		// Winning level 2 of part 1 leaves the last played index at 3.
		assertEquals(3, after.getPart_1_last_play_idx());
	}
}
