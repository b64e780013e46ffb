/*
 * Plays level 1-9 round by round. Once a round has started and the button group has slid up to y
 * above -1, it taps each of the three kind buttons as many times as that kind's thief count, then
 * checks the saved grade.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class RememberFaceLevelTest extends GameHost {
	@Test
	public void countingEveryThiefOfEachKindWins() {
		toMenu();
		GameLevel level = startLevel(1, 9);
		touch(240, 400); // ends the guide
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			// the buttons have slid up once the train has passed
			until(() -> GameHost.<Boolean> field(level, "isRoundStart")
					&& GameHost.<Actor> field(level, "uiGroup").getY() > -1, 10);
			for (int kind = 1; kind <= 3; kind++) {
				int n = field(level, "thief_" + kind + "_num");
				for (int i = 0; i < n; i++)
					tap(GameHost.<Actor> field(level, "btn" + kind));
			}
			// The exact counts must close the round; otherwise the next pass would find
			// isRoundStart still true.
			assertFalse(GameHost.<Boolean> field(level, "isRoundStart"));
		}
		until(() -> screenId() == 8, 5);
		int grade = field(level, "evaluate_level");
		assertTrue(grade >= 1);
		assertEquals(grade, GameManager.getInstance().getGameData().getLevelBestData(1, 9).levelBestEvaluate);
	}
}
