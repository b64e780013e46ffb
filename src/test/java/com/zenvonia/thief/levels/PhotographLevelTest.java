/*
 * Plays level 1-4, where a target moves across a camera frame. The winning test waits before each
 * of three shots until the target is moving and lies inside the frame. The losing test shoots at
 * once and follows the loss from LoseLayer to DefeatLayer and then to screen 5 via retry.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class PhotographLevelTest extends GameHost {
	private GameLevel level;

	private void play() {
		level = playLevel(1, 4);
	}

	/** Three shots, each while the target runs through the middle of the frame. */
	@Test
	public void shotsInsideTheFrameWin() {
		play();
		Actor frame = field(level, "frame"), target = field(level, "target");
		for (int round = 0; round < 3; round++) {
			// The margins are 10 on the left and 50 on the right. A target of width 100 in a frame
			// at x 0 of width 300 therefore qualifies for any x from 10 through 150.
			until(() -> GameHost.<Float> field(level, "speed") > 0 && target.getX() >= frame.getX() + 10
					&& target.getX() + target.getWidth() <= frame.getX() + frame.getWidth() - 50, 5);
			tap(field(level, "shot"));
		}
		until(() -> screenId() == 8, 3);
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(1, 4).levelBestEvaluate >= 1);
	}

	/** A shot with the target still at the left edge loses; the defeat layer's retry goes to the tip. */
	@Test
	public void shotOutsideTheFrameLoses() {
		play();
		tap(field(level, "shot"));
		assertNotNull(LevelPlay.shown(level.getStage(), LoseLayer.class));
		// The LoseLayer is still alone at 1.8 s, and the DefeatLayer has replaced it by 2.1 s.
		run(1.8f);
		assertNull(LevelPlay.shown(level.getStage(), DefeatLayer.class));
		run(0.3f);
		DefeatLayer defeat = LevelPlay.shown(level.getStage(), DefeatLayer.class);
		assertNotNull(defeat);
		assertNull(LevelPlay.shown(level.getStage(), LoseLayer.class));
		tap(field(defeat, "retryBtn"));
		until(() -> screenId() == 5, 3);
		assertEquals(5, screenId());
	}
}
