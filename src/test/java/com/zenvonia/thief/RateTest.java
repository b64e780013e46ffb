/*
 * Checks the rating offer after the first win: accepting it sends one message to the ad SDK, hides
 * the layer and turns on ten minutes of free power, which the level list then shows and which lets
 * the next play start without spending strength.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class RateTest extends PlayerHost {
	@Test
	public void firstPassAsksForARatingThenGivesTenMinutesFreePower() {
		GameData gd = GameManager.getInstance().getGameData();
		toMenu();
		startLevel(1, 1);
		GameResult win = new GameResult();
		win.setCurrentPartId(1);
		win.setCurrentIdx(1);
		win.setCurrentLevel(1);
		win.setSuccess(true);
		win.setEvaluateLevel(1);
		// Finishing through GameManager skips playing the level itself.
		GameManager.getInstance().finishLevel(win); // as the level does when it is won
		reach(8);
		// The rate layer does not exist right away, so the test waits for the field to be set.
		until(() -> field(screen(), "rateLayer") != null, 5);
		Actor rate = field(screen(), "rateLayer");
		assertTrue(rate.isVisible());
		assertFalse(gd.isPowerFree());
		ShadowLog.clear();
		tapField(rate, "yes");
		frame();
		assertEquals(List.of(8), adMessages());
		assertFalse(rate.isVisible());
		assertTrue(gd.isPowerFree());
		// Free power starts at 600 seconds left; the check allows two seconds either way.
		assertEquals(600, gd.getPowerFreeLeftTime(), 2);
		Object pop = field(screen(), "popWindow");
		// text joins the pop window's two labels, so the expected line is joined with no space
		// before the number.
		assertEquals("Keep full power for10 minutes", text(pop));
		run(0.3f);
		tapField(pop, "yes");

		tapField(screen(), "continueBtn");
		reach(4);
		assertTrue(GameHost.<Boolean> field(screen(), "isPowerFree"));
		assertTrue(GameHost.<Actor> field(screen(), "powerFreeNum").isVisible());
		int strength = gd.getStrength();
		tapField(screen(), "play");
		reach(5);
		tapField(field(GameManager.getInstance(), "levelTip"), "play");
		until(() -> screenId() == 7, 5);
		// With power free, the tip's play leaves strength unchanged.
		assertEquals(strength, gd.getStrength());
	}
}
