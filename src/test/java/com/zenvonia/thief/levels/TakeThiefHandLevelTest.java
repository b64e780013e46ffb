package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class TakeThiefHandLevelTest extends GameHost {

	/** Taps each column as soon as its hand comes out with cash, for all five rounds. */
	@Test
	public void catchingEveryCashHandWins() {
		GameLevel level = playLevel(2, 1);
		// Read once, so the loop relies on the level changing this array in place.
		boolean[] canTap = field(level, "canBtnDown");
		until(() -> {
			// Columns at x 80, 240 and 400 are touched whenever their flag allows.
			for (int i = 0; i < 3; i++)
				if (canTap[i]) touch(80 + 160 * i, 300);
			return screenId() == 8;
		}, 60);
		run(1);
		assertEquals(8, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 1).levelBestEvaluate >= 1);
	}
}
