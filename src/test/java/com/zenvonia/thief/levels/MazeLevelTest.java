/*
 * Plays level 2-7, where each round asks whether the maze is connected. answer waits for the round
 * to start and picks the button that matches isConnected, or the other one for a wrong answer. The
 * last test runs the guide at 144 frames a second and checks that at least one path segment became
 * visible.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class MazeLevelTest extends GameHost {
	private GameLevel play() {
		toMenu();
		GameLevel level = startLevel(2, 7);
		touch(240, 400); // ends the guide
		return level;
	}

	private Actor answer(GameLevel level, boolean right) {
		until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 10);
		boolean connected = field(level, "isConnected");
		// connected == right picks connBtn for a connected maze when right is true, and also for
		// an unconnected maze when right is false.
		return field(level, connected == right ? "connBtn" : "disconnBtn");
	}

	@Test
	public void quickRightAnswersWinWithS() {
		GameLevel level = play();
		for (int round = 0; round < 6; round++)
			tap(answer(level, true));
		until(() -> screenId() == 8, 10);
		assertEquals(5, GameManager.getInstance().getGameData().getLevelBestData(2, 7).levelBestEvaluate);
	}

	@Test
	public void wrongAnswerLoses() {
		GameLevel level = play();
		tap(answer(level, false));
		lost(level);
	}

	@Test
	public void guideDrawsItsPathAt144Fps() {
		toMenu();
		GameLevel level = startLevel(2, 7);
		for (int i = 0; i < 144; i++) // drawing starts after half a second, at 120 segments a second
			frame(1 / 144f);
		int shown = 0;
		for (Actor segment : GameHost.<Group> field(level, "lineGroup").getChildren())
			if (segment.isVisible()) shown++;
		assertTrue(shown > 0);
	}
}
