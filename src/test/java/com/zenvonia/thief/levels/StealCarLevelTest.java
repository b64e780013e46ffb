package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class StealCarLevelTest extends GameHost {

	/** Five revs: both wheels held down, let go when the needle is near the end but not past it. */
	@Test
	public void fiveRevsReleasedInTimeWin() {
		GameLevel level = playLevel(1, 5);
		LevelPlay fingers = new LevelPlay(this);
		for (int round = 0; round < 5; round++) {
			until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 3);
			// Both wheels, at x 120 and 360, are held down together.
			fingers.down(1, 120, 150);
			fingers.down(2, 360, 150);
			// Released at 85% of the gauge, near the end but short of it.
			until(() -> GameHost.<Float> field(level, "percent") >= 0.85f, 3);
			fingers.up(1);
			fingers.up(2);
		}
		until(() -> screenId() == 8, 4);
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(1, 5).levelBestEvaluate >= 1);
	}

	/** A third finger on a wheel while a charge is live starts no second round. */
	@Test
	public void anExtraFingerDoesNotRestartTheCharge() {
		GameLevel level = playLevel(1, 5);
		LevelPlay fingers = new LevelPlay(this);
		until(() -> GameHost.<Boolean> field(level, "isRoundStart"), 3);
		fingers.down(1, 120, 150);
		fingers.down(2, 360, 150);
		// The third finger joins a live charge, and chargeIdx must stay 1.
		fingers.down(3, 60, 150);
		assertEquals(1, (int) GameHost.<Integer> field(level, "chargeIdx"));
	}

	/** The app sent to the background during the guide, brought back, Continue tapped: the gauge still fills. */
	@Test
	public void aPauseBeforeTheStartLeavesTheGaugeWorking() throws InterruptedException {
		toMenu();
		GameLevel level = startLevel(1, 5);
		// Background and back during the guide; the frame lets the resumed level draw before
		// Continue on its pause layer is tapped.
		pauseActivity();
		controller.resume();
		frame();
		tap(GameHost.<Actor> field(field(level, "pauseLayer"), "continueBtn"));
		// Ends the guide.
		touch(240, 400);
		until(() -> level.isGameStart, 3);
		LevelPlay fingers = new LevelPlay(this);
		fingers.down(1, 120, 150);
		fingers.down(2, 360, 150);
		// Half the gauge within 2 s shows the charge still runs.
		until(() -> GameHost.<Float> field(level, "percent") >= 0.5f, 2);
	}
}
