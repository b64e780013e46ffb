/*
 * Plays level 1-2 for five rounds with three fingers held at once through LevelPlay, one per
 * button. Each finger is released when its ring's light index reaches three below its count in
 * lights, and then the test checks that a grade was saved.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class SafeLevelTest extends GameHost {

	/**
	 * Five rounds: all three buttons held to light the rings, each let go a few lights before its
	 * ring is full.
	 */
	@Test
	public void fiveRoundsStoppedBeforeFullWin() {
		toMenu();
		GameLevel level = startLevel(1, 2);
		touch(240, 600);
		until(() -> level.isGameStart, 3);
		LevelPlay fingers = new LevelPlay(this);
		float[] x = { 77, 240, 403 };
		int[] lights = { 56, 32, 19 };
		for (int round = 1; round <= 5; round++) {
			final int r = round;
			until(() -> GameHost.<Integer> field(level, "currentRound") == r, 3);
			for (int b = 1; b <= 3; b++)
				fingers.down(b, x[b - 1], 72);
			boolean[] held = { true, true, true };
			while (held[0] || held[1] || held[2]) {
				for (int b = 1; b <= 3; b++) {
					// The release thresholds are 53, 29 and 16 for buttons 1 to 3. A frame runs
					// after each pass so the indices can move.
					if (held[b - 1] && GameHost.<Integer> field(level, "light" + b + "idx") >= lights[b - 1] - 3) {
						fingers.up(b);
						held[b - 1] = false;
					}
				}
				frame();
			}
		}
		until(() -> screenId() == 8, 3);
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(1, 2).levelBestEvaluate >= 1);
	}
}
