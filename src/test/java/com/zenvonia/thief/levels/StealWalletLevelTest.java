package com.zenvonia.thief.levels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class StealWalletLevelTest extends GameHost {

	/** Grabs coins, whistles whenever she grows suspicious, and is paid when the time runs out. */
	@Test
	public void grabsAndWhistlesToAWin() {
		toMenu();
		GameLevel level = startLevel(1, 1);
		Actor wallet = field(level, "walletBtn"), note = field(level, "noteBtn"), aware = field(level, "aware");
		// The guide's demo grabs until she grows suspicious; the guide is tapped away after that.
		until(aware::isVisible, 5);
		touch(240, 400);
		until(() -> level.isGameStart, 3);
		// The first alert comes after the first shuffled interval of grabs, not the guide's five.
		int first = GameHost.<int[]> field(level, "timesToAwares")[0];
		// first - 1 grabs stay quiet and the next one raises the alert: with first = 7, the
		// seventh tap shows her aware.
		for (int i = 1; i < first; i++)
			tap(wallet);
		assertFalse(aware.isVisible());
		tap(wallet);
		assertTrue(aware.isVisible());
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			// Whistle while she is aware, grab while no whistle plays, and otherwise let time
			// pass.
			if (aware.isVisible())
				tap(note);
			else if (!GameHost.<Boolean> field(level, "isWhistle"))
				tap(wallet);
			else
				frame();
		}
		until(() -> screenId() == 8, 5);
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(1, 1).levelBestEvaluate >= 1);
	}
}
