/*
 * Plays level 5 of part 2, tapping the bigger pile whenever a round is running, then checks that
 * the result screen holds and that a grade is saved.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class CoinOrDiamondLevelTest extends GameHost {

	/** Each time the safe opens, taps the bigger pile, for all five rounds. */
	@Test
	public void takingTheBiggerPileWins() {
		GameLevel level = playLevel(2, 5);
		until(() -> {
			if (GameHost.<Boolean> field(level, "isRoundStart")) {
				boolean moreCoins = (int) field(level, "coin_num") > (int) field(level, "diamond_num");
				// The top button is right when it holds the larger kind: with coins 3, diamonds 5
				// and coins on top, false == true is false, so bottom is tapped; a tie counts as
				// more diamonds.
				boolean top = moreCoins == GameHost.<Boolean> field(level, "top_is_coin");
				tap(GameHost.<Actor> field(level, top ? "topBtn" : "bottomBtn"));
			}
			return screenId() == 8;
		}, 40);
		// A second later the game must still be on the result screen.
		run(1);
		assertEquals(8, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 5).levelBestEvaluate >= 1);
	}
}
