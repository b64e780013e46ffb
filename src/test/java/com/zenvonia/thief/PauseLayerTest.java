/*
 * Checks the level's pause layer: opening it with the pause button or back, continue, replay with
 * and without strength, menu, and the sound and music boxes. stopped() ties the level's
 * accumulator to the TimerManager pause flag, so each check also proves the two stop and restart
 * together.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;

public class PauseLayerTest extends GameHost {
	private GameLevel level;

	/** Level 1 past its guide (a tap anywhere) and its ready-go, so its pause button is live. */
	private void play() {
		level = startLevel(1, 1);
		touch(240, 400);
		until(() -> level.isGameStart, 5);
	}

	private Actor layer(String name) {
		return field(field(level, "pauseLayer"), name);
	}

	/** Whether the level's clock and the shared timers stand still over half a second. */
	private boolean stopped() {
		// Runs half a second, then asserts that the level clock stood still exactly when the
		// shared timers are paused, and returns that paused flag.
		Accumulator clock = field(level, "accumulator");
		float before = clock.getValue();
		run(0.5f);
		boolean timers = field(TimerManager.getInstance(), "isPause");
		assertEquals(timers, clock.getValue() == before);
		return timers;
	}

	@Test
	public void pauseButtonAndBackStopTheLevelUntilContinue() {
		toMenu();
		play();
		// The level runs after start, stops after the pause button, runs after continue, and back
		// toggles it the same way twice.
		assertFalse(stopped());
		tap(GameHost.<Actor> field(level, "pause"));
		assertTrue(stopped());
		tap(layer("continueBtn"));
		assertFalse(stopped());
		back();
		assertTrue(stopped());
		back();
		assertFalse(stopped());
	}

	@Test
	public void replayGoesToTipAndMenuToMenu() {
		toMenu();
		play();
		int strength = GameManager.getInstance().getGameData().getStrength();
		back();
		tap(layer("replayBtn"));
		// Replay goes to screen 5 without spending strength, and the shared timers are no longer
		// paused there.
		until(() -> screenId() == 5, 5);
		assertEquals(strength, GameManager.getInstance().getGameData().getStrength());
		assertFalse(GameHost.<Boolean> field(TimerManager.getInstance(), "isPause"));
		run(1);
		tap(GameHost.<Actor> field(field(GameManager.getInstance(), "levelTip"), "play"));
		until(() -> screenId() == 7, 5);
		frame();
		// The replayed level is a new object, so it is read again from GameManager before it is
		// touched.
		level = field(GameManager.getInstance(), "gameLevel");
		touch(240, 400);
		until(() -> level.isGameStart, 5);
		back();
		tap(layer("menuBtn"));
		until(() -> screenId() == 2, 5);
		// Leaving for the menu through the pause layer also leaves the shared timers running.
		assertFalse(GameHost.<Boolean> field(TimerManager.getInstance(), "isPause"));
	}

	@Test
	public void replayWithoutStrengthOffersPowerAndKeepsTheLevelPaused() {
		toMenu();
		play();
		// With one strength left, replay opens the pop window and the level stays paused behind
		// it.
		GameManager.getInstance().getGameData().setStrength(1);
		back();
		tap(layer("replayBtn"));
		assertTrue(layer("popWindow").isVisible());
		assertTrue(stopped());
	}

	@Test
	public void soundAndMusicBoxesFlipSettingsAndMusic() {
		toMenu();
		play();
		back();
		GameData gd = GameManager.getInstance().getGameData();
		assertTrue(gd.isHasSound() && gd.isHasMusic());
		tap(layer("soundCheckBox"));
		assertFalse(gd.isHasSound());
		tap(layer("soundCheckBox"));
		assertTrue(gd.isHasSound());
		// Music starts on, so three taps turn it off, on and off, and the track's playing state
		// follows the saved setting each time.
		for (boolean on : new boolean[] { false, true, false }) {
			tap(layer("musicCheckBox"));
			assertEquals(on, gd.isHasMusic());
			assertEquals(on, SoundEffectManager.bgmusic.isPlaying());
		}
	}
}
