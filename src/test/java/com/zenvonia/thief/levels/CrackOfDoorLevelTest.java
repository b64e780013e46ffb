/*
 * Plays level 2 of part 2. Each round waits for the thieves to cross, then taps the button of each
 * thief the level flagged. It checks that the result screen is reached and a grade is saved.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class CrackOfDoorLevelTest extends GameHost {

	/** Each round, once the thieves have crossed the crack, taps the button of every thief that walked past. */
	@Test
	public void namingEveryThiefWins() {
		toMenu();
		GameLevel level = startLevel(2, 2);
		// Read once: entry i is 1 when thief i walked past, and that thief's button is btn(i + 1).
		int[] walked = field(level, "flag");
		// All rounds together get a budget of 40 s of game time.
		until(() -> {
			if (GameHost.<Boolean> field(level, "isRoundStart")) {
				run(1.2f);
				for (int i = 0; i < 3; i++)
					if (walked[i] == 1) tap(GameHost.<Actor> field(level, "btn" + (i + 1)));
			}
			return screenId() == 8;
		}, 40);
		run(1);
		assertEquals(8, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 2).levelBestEvaluate >= 1);
	}
}
