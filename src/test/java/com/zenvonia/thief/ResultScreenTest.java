/*
 * Plays levels through the level list, the tip and the result screen, ending each through
 * GameManager.finishLevel with a chosen grade. It checks that the best grade is kept, that replays
 * are charged only by the tip's play, that continue moves to the next level, and that winning
 * levels 1 to 4 of part 1 opens part 2 and lets its pop window jump there.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.LevelPreview;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class ResultScreenTest extends GameHost {
	private GameManager gm() {
		return GameManager.getInstance();
	}

	private Object screen() {
		return field(gm(), "screen");
	}

	/** From the level list (locks in force), its play button, then the tip's. */
	private void playFromList() {
		until(() -> screenId() == 4, 5);
		run(1);
		tap(GameHost.<Actor> field(screen(), "play"));
		until(() -> screenId() == 5, 5);
		playTip();
	}

	private void playTip() {
		run(1);
		tap(GameHost.<Actor> field(field(gm(), "levelTip"), "play"));
		// One more frame after screen 7 appears lets the new level be created before anything
		// reads it.
		until(() -> screenId() == 7, 5);
		frame();
	}

	/** The running level ends as its success() does; waits until the result has shown its grade. */
	private void win(int grade) {
		// The result is built from the running level's own config, so part, index and level id
		// always match what is being played.
		LevelConfig config = field(field(gm(), "gameLevel"), "config");
		GameResult gr = new GameResult();
		gr.setCurrentLevel(config.getLevelId());
		gr.setSuccess(true);
		gr.setEvaluateLevel(grade);
		gr.setCurrentPartId(config.getPartId());
		gr.setCurrentIdx(config.getIdx());
		gm().finishLevel(gr);
		until(() -> screenId() == 8, 5);
		until(() -> GameHost.<Actor> field(screen(), "evaluateWord").isVisible(), 5);
		run(0.5f);
		Actor[][] grades = field(screen(), "levelImgs");
		// Each row of levelImgs belongs to one grade, and the row for the given grade must show.
		assertTrue(grades[grade][0].isVisible());
	}

	/**
	 * Closing the rate layer still offers free power through the pop window, and yes turns it on.
	 */
	private void closeRateAndPowerFree() {
		Actor rate = field(screen(), "rateLayer");
		assertTrue(rate.isVisible());
		tap(GameHost.<Actor> field(rate, "close"));
		run(0.5f);
		tap(GameHost.<Actor> field(field(screen(), "popWindow"), "yes"));
		assertTrue(gm().getGameData().isPowerFree());
	}

	private LevelConfig listShown() {
		// The level list's current preview tells which part and index it has scrolled to.
		return ((LevelPreview) field(field(screen(), "scrollPane"), "currentPreview")).m_config;
	}

	@Test
	public void bestGradeKeptOverWorseReplay() {
		toMenu();
		gm().setGamePart(1, 1);
		gm().changeScreen(4);
		playFromList();
		GameData gd = gm().getGameData();
		win(0);
		// A grade of 0 records no best result for part 1, level 1.
		assertNull("E is no pass", gd.getLevelBestData(1, 1));
		int strength = gd.getStrength();
		tap(GameHost.<Actor> field(screen(), "replayBtn"));
		until(() -> screenId() == 5, 5);
		assertEquals(strength, gd.getStrength());
		playTip();
		// Replay from the result screen costs nothing; only the tip's play takes one strength.
		assertEquals("the tip's play spends one", strength - 1, gd.getStrength());
		win(4);
		closeRateAndPowerFree();
		assertEquals(4, gd.getLevelBestData(1, 1).levelBestEvaluate);
		tap(GameHost.<Actor> field(screen(), "replayBtn"));
		until(() -> screenId() == 5, 5);
		playTip();
		// A lower grade afterwards leaves the stored best at 4.
		win(2);
		assertEquals(4, gd.getLevelBestData(1, 1).levelBestEvaluate);
	}

	@Test
	public void continueLeadsOnAndFourAGradesOpenPart2() {
		toMenu();
		gm().setGamePart(1, 1);
		gm().changeScreen(4);
		playFromList();
		win(4);
		closeRateAndPowerFree();
		for (int idx = 2; idx <= 4; idx++) {
			// Part 2 stays locked, and no pop window shows, until all four levels have been won.
			assertTrue(gm().getLockInfo(2, 1).isLocked);
			assertFalse(GameHost.<Actor> field(screen(), "popWindow").isVisible());
			tap(GameHost.<Actor> field(screen(), "continueBtn"));
			until(() -> screenId() == 4, 5);
			// Continue lands the list on the next level index.
			assertEquals(idx, listShown().getIdx());
			playFromList();
			win(5);
		}
		assertFalse(gm().getLockInfo(2, 1).isLocked);
		assertTrue(gm().getGameData().hasPart2Open());
		Object pop = field(screen(), "popWindow");
		assertTrue(((Actor) pop).isVisible());
		tap(GameHost.<Actor> field(pop, "go"));
		until(() -> screenId() == 4, 5);
		run(1);
		assertEquals(2, listShown().getPartId());
		// The pop window's go opens the list at part 2, level index 1.
		assertEquals(1, listShown().getIdx());
	}
}
