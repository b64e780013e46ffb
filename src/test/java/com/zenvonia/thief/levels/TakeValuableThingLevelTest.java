/*
 * Plays level 2-3 by touching, on each polled check, the centre of every valuable in
 * frontDropObjGroup that has not yet been clicked. Once the level's time is over it expects screen
 * 8 and a saved grade.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class TakeValuableThingLevelTest extends GameHost {

	/** Taps every money and diamond that falls into view until the 30 s run out. */
	@Test
	public void takingTheValuablesWins() {
		GameLevel level = playLevel(2, 3);
		Group valuables = field(level, "frontDropObjGroup");
		until(() -> {
			// The children are iterated from a copy, so a touch that changes the group does not
			// disturb the loop.
			for (Actor drop : new Array<Actor>(valuables.getChildren())) {
				if (GameHost.<Boolean> field(drop, "isClicked")) continue;
				Actor img = field(drop, "img");
				Vector2 p = img.localToStageCoordinates(new Vector2(img.getWidth() / 2, img.getHeight() / 2));
				// Only centres between y 20 and 580 are touched.
				if (p.y > 20 && p.y < 580) touch(p.x, p.y);
			}
			return screenId() == 8;
		}, 35);
		run(1);
		assertEquals(8, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 3).levelBestEvaluate >= 1);
	}
}
