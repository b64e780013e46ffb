/*
 * Plays level 6 of part 1 by tapping the left and right buttons by turns in each round. It checks
 * that climbing every flight wins, and that pausing between rounds leaves the round clock where it
 * stopped.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class ClimbStairsLevelTest extends GameHost {
	@Test
	public void climbingEveryFlightToTheDoorWins() {
		toMenu();
		GameLevel level = startLevel(1, 6);
		touch(240, 400); // ends the guide
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			// Steps are taken only once a round has started.
			until(() -> field(level, "isRoundStart"), 5);
			int steps = GameHost.<Integer> field(level, "stepCount") + 1; // the door is one step past the stair
			for (int i = 0; i < steps; i++)
				tap(GameHost.<Actor> field(level, field(level, "isLeftBtnDown") ? "rightbtn" : "leftbtn"));
			// The round must end within 2 s of its last step before the next one is awaited.
			until(() -> !GameHost.<Boolean> field(level, "isRoundStart"), 2);
		}
		until(() -> screenId() == 8, 5);
		int grade = field(level, "evaluate_level");
		assertTrue(grade >= 1);
		// The grade the level computed must be the one stored as its best.
		assertEquals(grade, GameManager.getInstance().getGameData().getLevelBestData(1, 6).levelBestEvaluate);
	}

	@Test
	public void pausingBetweenRoundsKeepsTheRoundClockStopped() {
		GameLevel level = playLevel(1, 6);
		// No guide tap is needed, since playLevel already ended the guide.
		int steps = GameHost.<Integer> field(level, "stepCount") + 1;
		for (int i = 0; i < steps; i++)
			tap(GameHost.<Actor> field(level, field(level, "isLeftBtnDown") ? "rightbtn" : "leftbtn"));
		until(() -> !GameHost.<Boolean> field(level, "isRoundStart"), 2); // the round's time is taken
		Accumulator clock = field(level, "accumulator");
		float taken = clock.getValue();
		back(); // pause
		back(); // resume
		run(1); // the next round starts two seconds after the last one ended
		// The match must be exact: the accumulator may not move at all across the pause, the
		// resume and the second after.
		assertEquals(taken, clock.getValue(), 0);
	}
}
