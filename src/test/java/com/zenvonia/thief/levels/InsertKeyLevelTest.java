/*
 * Plays level 2-10 by tapping each lock's button exactly as many times as its leftNode count,
 * round after round, for an S grade. The second test taps lock 1 once more than its count and
 * expects a loss.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class InsertKeyLevelTest extends GameHost {
	@Test
	public void pushingEveryKeyHomeWinsWithS() {
		toMenu();
		GameLevel level = startLevel(2, 10);
		for (int round = 0; round < 5; round++) {
			until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 5);
			for (int lock = 1; lock <= 3; lock++)
				for (int n = GameHost.<Integer> field(level, "leftNode" + lock); n > 0; n--)
					tap(field(level, "btn" + lock));
		}
		until(() -> screenId() == 8, 5);
		assertEquals(5, GameManager.getInstance().getGameData().getLevelBestData(2, 10).levelBestEvaluate);
	}

	@Test
	public void oneTapTooManyBreaksTheKey() {
		toMenu();
		GameLevel level = startLevel(2, 10);
		until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 5);
		// n runs down to 0 inclusive, so a count of 3 gives four taps.
		for (int n = GameHost.<Integer> field(level, "leftNode1"); n >= 0; n--)
			tap(field(level, "btn1"));
		lost(level);
	}
}
