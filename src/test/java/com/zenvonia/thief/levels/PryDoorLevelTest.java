package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class PryDoorLevelTest extends GameHost {
	private GameLevel level;

	private void play() {
		level = playLevel(1, 3);
	}

	/** Slider value v (0..10) as a stage x on the 320-wide slider at x 90, y 30..84. */
	private void slideTo(float v) {
		// v 0..10 maps to x 90..410 at 32 px per unit, so 5 is x 250; y 57 is the slider's middle.
		drag(90 + v * 32, 57);
	}

	/** The OK button's upper half: its counter panel lies over the lower half. */
	private void pressOk() {
		touch(240, 270);
	}

	/** 27 full swings of the slider, then OK, open the door. */
	@Test
	public void twentySevenSwingsThenOkWin() {
		play();
		// Held at v 0.5 (x 106) through the whole run of swings; only the final release lifts it.
		press(90 + 16, 57);
		slideTo(3);
		// From 3, each swing passes 5 and ends at 8 or 2 by turns, so 27 swings give a count of
		// 27.
		for (int i = 0; i < 27; i++) {
			slideTo(5);
			slideTo(i % 2 == 0 ? 8 : 2);
		}
		release(90 + 8 * 32, 57);
		assertEquals(27, (int) GameHost.<Integer> field(level, "count"));
		pressOk();
		until(() -> screenId() == 8, 3);
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(1, 3).levelBestEvaluate >= 1);
	}

	/** OK after too few swings loses; the defeat layer tells the count and its back goes to the level list. */
	@Test
	public void okTooEarlyLoses() {
		play();
		press(90 + 16, 57);
		// 3 → 6 → 8 is a single swing, so the tip reads 1.
		slideTo(3);
		slideTo(6);
		slideTo(8);
		release(90 + 8 * 32, 57);
		pressOk();
		assertNotNull(LevelPlay.shown(level.getStage(), LoseLayer.class));
		run(1.8f);
		assertNull(LevelPlay.shown(level.getStage(), DefeatLayer.class));
		run(0.3f);
		DefeatLayer defeat = LevelPlay.shown(level.getStage(), DefeatLayer.class);
		assertNotNull(defeat);
		assertEquals("You pried 1 times, not 27!", GameHost.<Object> field(field(defeat, "tipLabel"), "text").toString());
		tap(field(defeat, "backBtn"));
		until(() -> screenId() == 4, 3);
	}
}
