package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.utils.StaticValue;

public class CoinOrDiamondLevelTest extends GameHost {

	/** Each time the safe opens, taps the bigger pile, for all five rounds. */
	@Test
	public void takingTheBiggerPileWins() {
		GameLevel level = playLevel(2, 5);
		until(() -> {
			if (GameHost.<Boolean> field(level, "isRoundStart")) {
				boolean moreCoins = (int) field(level, "coin_num") > (int) field(level, "diamond_num");
				boolean top = moreCoins == GameHost.<Boolean> field(level, "top_is_coin");
				tap(GameHost.<Actor> field(level, top ? "topBtn" : "bottomBtn"));
			}
			return screenId() == StaticValue.SCREEN_EVALUATE;
		}, 40);
		run(1);
		assertEquals(StaticValue.SCREEN_EVALUATE, screenId());
		assertTrue(GameManager.getInstance().getGameData().getLevelBestData(2, 5).levelBestEvaluate >= StaticValue.EVALUATE_LEVEL_D);
	}
}
