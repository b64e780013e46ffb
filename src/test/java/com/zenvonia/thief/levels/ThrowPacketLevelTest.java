/*
 * Plays level 2-8, where each throw is either a diamond or money. button waits for isStart and
 * returns the button that matches isDia, or the other one. The last test pauses and resumes with
 * back before the first throw, then checks half a second later that no throw has begun and the
 * accumulator is still 0.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class ThrowPacketLevelTest extends GameHost {
	private Actor button(GameLevel level, boolean right) {
		until(() -> GameHost.<Boolean> field(level, "isStart"), 10);
		boolean diamond = field(level, "isDia");
		return field(level, diamond == right ? "diamondBtn" : "moneyBtn");
	}

	@Test
	public void catchingEveryPacketAtOnceWinsWithS() {
		toMenu();
		GameLevel level = startLevel(2, 8);
		for (int round = 0; round < 6; round++)
			tap(button(level, true));
		until(() -> screenId() == 8, 5);
		assertEquals(5, GameManager.getInstance().getGameData().getLevelBestData(2, 8).levelBestEvaluate);
	}

	@Test
	public void wrongButtonLoses() {
		toMenu();
		GameLevel level = startLevel(2, 8);
		tap(button(level, false));
		lost(level);
	}

	@Test
	public void pausingBeforeAThrowKeepsTheRoundClockStopped() {
		toMenu();
		GameLevel level = startLevel(2, 8);
		until(() -> level.isGameStart, 3); // the first throw comes one to four seconds later
		back(); // pause
		back(); // resume
		run(0.5f);
		assertFalse(GameHost.<Boolean> field(level, "isStart"));
		// A delta of 0 asks for an exact zero, so any time counted during the pause fails the
		// test.
		assertEquals(0, GameHost.<Accumulator> field(level, "accumulator").getValue(), 0);
	}
}
