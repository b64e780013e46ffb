/*
 * Plays level 1-8 by watching the three running amounts and tapping a stop button when its amount
 * is running, its button can be pressed and the amount is below 3. At the end it checks that the
 * grade is at least 1 and was saved as the level's best.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class CreditCardLevelTest extends GameHost {
	@Test
	public void stoppingEachAmountJustAboveZeroWins() {
		GameLevel level = playLevel(1, 8);
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			boolean stopped = false;
			for (int i = 1; i <= 3 && !stopped; i++) {
				if (GameHost.<Boolean> field(level, "is_pos" + i + "_run") && GameHost.<Boolean> field(level, "can_btn_down" + i)
						&& GameHost.<Float> field(level, "money" + i) < 3) {
					tap(GameHost.<Actor> field(level, "stop" + i));
					stopped = true;
				}
			}
			// A frame passes only when no stop was tapped, so several amounts can be stopped one
			// after another without time moving.
			if (!stopped)
				frame();
		}
		until(() -> screenId() == 8, 5);
		int grade = field(level, "evaluate_level");
		assertTrue(grade >= 1);
		assertEquals(grade, GameManager.getInstance().getGameData().getLevelBestData(1, 8).levelBestEvaluate);
	}
}
