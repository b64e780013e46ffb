/*
 * Drives the back key through the menu, its exit dialog, screens 3, 4, 9 and 10, and a started
 * level, checking after each press that the game stands where that screen sends it.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;

public class BackKeyTest extends PlayerHost {
	/**
	 * Presses back, then waits through reach until the given screen id is current and has had time
	 * to fade in.
	 */
	private void backTo(int screenId) {
		back();
		reach(screenId);
	}

	@Test
	public void backGoesWhereEachScreenSays() {
		toMenu();
		// On the menu, the first back opens the exit dialog and the second closes it again without
		// leaving.
		back();
		Actor exit = field(screen(), "exitGame");
		assertTrue(exit.isVisible());
		back();
		assertFalse(exit.isVisible());

		tapField(screen(), "playGame");
		reach(3);
		backTo(2);
		tapField(screen(), "playGame");
		reach(3);
		tapField(screen(), "moneyGroup");
		reach(10);
		backTo(3);
		tapField(screen(), "part1group");
		reach(4);
		tapField(screen(), "shop");
		reach(9);
		backTo(4);
		tapField(screen(), "play");
		reach(5);
		backTo(4);
		backTo(3);

		GameLevel level = startLevel(1, 1);
		touch(240, 400); // past the first-play guide
		until(() -> level.isGameStart, 5);
		// In a running level the first back pauses it and the second resumes it, and the game
		// stays on screen 7 throughout.
		back();
		assertTrue(GameHost.<Boolean> field(level, "isPause"));
		back();
		assertFalse(GameHost.<Boolean> field(level, "isPause"));
		assertEquals(7, screenId());
	}
}
