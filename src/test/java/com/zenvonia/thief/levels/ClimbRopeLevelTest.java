/*
 * Plays level 7 of part 1 by repeating one downward swipe until the level finishes. It then checks
 * that the result screen (8) appears and that the level's own grade is saved as that level's best.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class ClimbRopeLevelTest extends GameHost {
	@Test
	public void swipingDownClimbsToTheWindowAndWins() {
		GameLevel level = playLevel(1, 7);
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			// Stage y points upward, so going from 600 to 450 is a swipe down; each press, drag
			// and release also draws a frame, which moves the game on.
			press(240, 600);
			drag(240, 450);
			release(240, 450);
		}
		until(() -> screenId() == 8, 5);
		int grade = field(level, "evaluate_level");
		assertTrue(grade >= 1);
		assertEquals(grade, GameManager.getInstance().getGameData().getLevelBestData(1, 7).levelBestEvaluate);
	}
}
