/*
 * Plays level 2-9 by reading which kind of bill is on top. The win test taps that kind's button
 * until each of five rounds ends, for an S grade. The loss test taps another kind's button once.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class SeparateMoneyLevelTest extends GameHost {
	private GameLevel play() {
		toMenu();
		GameLevel level = startLevel(2, 9);
		touch(240, 400); // ends the guide
		until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 5);
		return level;
	}

	/** The button of the bill on top, or of another kind. */
	private Actor button(GameLevel level, boolean right) {
		// The bill on top is the last of the roundLeftMoney bills still counted in moneyFlag.
		int top = GameHost.<int[]> field(level, "moneyFlag")[GameHost.<Integer> field(level, "roundLeftMoney") - 1];
		// top % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1, so for kinds 1 to 3 it never returns the top
		// kind.
		return field(level, "btn" + (right ? top : top % 3 + 1));
	}

	@Test
	public void sortingEveryBillQuicklyWinsWithS() {
		GameLevel level = play();
		for (int round = 0; round < 5; round++) {
			until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 5);
			while (GameHost.<Boolean> field(level, "isRoundStart")) {
				int left = field(level, "roundLeftMoney");
				tap(button(level, true));
				// The next tap waits until the count changes, so one bill is never tapped twice.
				until(() -> GameHost.<Integer> field(level, "roundLeftMoney") != left, 1);
			}
		}
		until(() -> screenId() == 8, 5);
		assertEquals(5, GameManager.getInstance().getGameData().getLevelBestData(2, 9).levelBestEvaluate);
	}

	@Test
	public void wrongBillLoses() {
		GameLevel level = play();
		tap(button(level, false));
		lost(level);
	}
}
