/*
 * Plays level 2-4. On each polled check it touches the centre of the triangle one zone ahead in
 * the direction isUp gives, but only where that point hits the level's btn actor. Polling stops at
 * screen 8 or after 25 s.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.KTriangle;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class InfraredRayLevelTest extends GameHost {

	/** Steps the thief up and down through the lit zones, never on a ray, until the 20 s run out. */
	@Test
	public void steppingBetweenTheRaysWins() {
		GameLevel level = playLevel(2, 4);
		KTriangle[] tris = field(level, "tris");
		until(() -> {
			if (level.getStage() == null) return screenId() == 8;
			int idx = field(level, "idx");
			int next = GameHost.<Boolean> field(level, "isUp") ? idx + 1 : idx - 1;
			for (KTriangle t : tris) {
				// The centre is the mean of the three corners, so corners (0,0), (30,0) and (0,30)
				// give (10,10).
				Vector2 c = t.getA().add(t.getB()).add(t.getC()).scl(1 / 3f);
				if (t.getIdx() == next && level.getStage().hit(c.x, c.y, true) == field(level, "btn")) {
					touch(c.x, c.y);
					break;
				}
			}
			return screenId() == 8;
		}, 25);
		run(1);
		assertEquals(8, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 4).levelBestEvaluate >= 1);
	}
}
