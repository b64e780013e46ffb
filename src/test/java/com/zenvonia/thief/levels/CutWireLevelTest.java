/*
 * Drives level 2-6 from the level's own answer. cutOrder waits until wires can be cut and none has
 * been cut this round, then splits the three-digit result into one step number per wire. The tests
 * cut the wires in that order, or cut one out of order. play must run first because it sets the
 * level that cutOrder reads.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class CutWireLevelTest extends GameHost {
	private GameLevel level;

	/** The order to cut the left, centre and right wires in, once the round's wires stop. */
	private int[] cutOrder() {
		until(() -> GameHost.<Boolean> field(level, "canPress") && GameHost.<Integer> field(level, "idx") == 0, 15);
		int result = field(level, "result");
		// For result 213 this gives {2, 1, 3}: the centre wire is cut first, then the left, then
		// the right.
		return new int[] { result / 100, result / 10 % 10, result % 10 };
	}

	private void play() {
		toMenu();
		level = startLevel(2, 6);
		touch(240, 400); // ends the guide
	}

	@Test
	public void cuttingEveryRoundInOrderWinsWithS() {
		play();
		for (int round = 0; round < 6; round++) {
			int[] digits = cutOrder();
			// Column col is touched at x 80 + 160 * col, so at 80, 240 and 400, in the step that
			// equals its digit.
			for (int step = 1; step <= 3; step++)
				for (int col = 0; col < 3; col++)
					if (digits[col] == step)
						touch(80 + 160 * col, 240);
		}
		until(() -> screenId() == 8, 5);
		assertEquals(5, GameManager.getInstance().getGameData().getLevelBestData(2, 6).levelBestEvaluate);
	}

	@Test
	public void wrongCutBlowsUpThenShowsTheResult() {
		play();
		int[] digits = cutOrder();
		for (int col = 0; col < 3; col++)
			if (digits[col] != 1) {
				touch(80 + 160 * col, 240);
				break;
			}
		until(() -> field(level, "loseLayer") != null, 2.1f);
		assertSame(level.getStage(), GameHost.<Actor> field(level, "loseLayer").getStage());
		until(() -> screenId() == 8, 2.1f);
		assertNull("no grade for a first-round loss", GameManager.getInstance().getGameData().getLevelBestData(2, 6));
	}
}
