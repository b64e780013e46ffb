package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

/**
 * The game reads wall-clock seconds (GameData.getCurrentTime), which Robolectric's clock does not move
 * for the app's own classes; time away is given by the saved times, as a restart after a while finds
 * them. The screens' power-free countdown runs on frame time.
 */
public class StrengthTest extends GameHost {
	/**
	 * Wall-clock seconds, the unit of the saved times written below.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Rule
	public TestName test = new TestName();

	/**
	 * Rated nine minutes ago for the power-free test; else 250 s since the last point.
	 */
	@Override
	protected void beforeStart() {
		// JUnit's TestName picks the preset for the method about to run.
		boolean powerFree = test.getMethodName().startsWith("powerFree");
		// Written with commit, so the values are on disk before launch. Power-free started 540 s
		// ago: nine of its ten minutes gone.
		RuntimeEnvironment.getApplication().getSharedPreferences("ThiefData", Context.MODE_PRIVATE).edit()
				.putInt("strength", powerFree ? 5 : 17).putLong("lastTime", powerFree ? now : now - 250)
				.putBoolean("isPowerFree", powerFree).putLong("powerFreeStartTime", now - 9 * 60).commit();
	}

	private GameData data() {
		return GameManager.getInstance().getGameData();
	}

	/** The last point was given that long ago, as a restart after a while finds it; the screen keeps drawing. */
	private void lastPointAgo(long seconds) {
		data().setLastTime(data().getCurrentTime() - seconds);
		run(0.3f);
	}

	private String strengthShown() {
		return GameHost.<Label> field(field(GameManager.getInstance(), "screen"), "strengthLabel").getText().toString();
	}

	@Test
	public void strengthRefillsOnePerTwoMinutesFromTheSavedTime() {
		toMenu();
		assertEquals("250 s away: two points, the 10 s left over kept", 19, data().getStrength());
		// The two points use 240 s of the 250, so lastTime moves to now - 10 and the 10 s count
		// toward the next point.
		assertEquals(now - 10, data().getLastTime());
		startLevel(1, 1);
		assertEquals(18, data().getStrength());
		GameManager.getInstance().changeScreen(4);
		until(() -> screenId() == 4, 5);
		// 118 s is short of the 120 s a point takes; 120 s adds one; 3600 s would add 30 but stops
		// at 20.
		lastPointAgo(118);
		assertEquals("18/20", strengthShown());
		lastPointAgo(120);
		assertEquals("19/20", strengthShown());
		lastPointAgo(3600);
		assertEquals("capped at the maximum", "20/20", strengthShown());
		// Full again before the level, so its cost shows as 20 to 19.
		lastPointAgo(600);
		startLevel(1, 1);
		run(1);
		assertEquals("a level started from full spends one", 19, data().getStrength());
	}

	@Test
	public void powerFreeTimeSpendsNoStrengthUntilItsTenMinutesEnd() {
		toMenu();
		startLevel(1, 1);
		assertEquals(5, data().getStrength());
		GameManager.getInstance().changeScreen(4);
		until(() -> screenId() == 4, 5);
		frame();
		Object screen = field(GameManager.getInstance(), "screen");
		// accumulator2 holds the seconds of power-free time left.
		float left = GameHost.<Accumulator> field(screen, "accumulator2").getValue();
		assertTrue("one minute of the ten left: " + left, left > 0 && left <= 60);
		// For left = 59.5 this draws 59 one-second frames, leaving 0.5 s for the frame after the
		// checks.
		for (int s = 1; s < left; s++)
			frame(1);
		assertTrue(data().isPowerFree());
		assertTrue(GameHost.<Actor> field(screen, "powerFreeNum").isVisible());
		frame(1);
		assertFalse(data().isPowerFree());
		assertFalse(GameHost.<Actor> field(screen, "powerFreeNum").isVisible());
		assertEquals("5/20", strengthShown());
		startLevel(1, 1);
		// Power-free over, a level spends one again: 5 to 4.
		assertEquals(4, data().getStrength());
	}
}
