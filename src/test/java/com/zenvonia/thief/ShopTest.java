/*
 * Buys goods in the shop and checks what GameData holds after each purchase. Coin goods are paid
 * from the coin count. Deposits and the time sale go through the billing Store, whose static test
 * flag decides whether a purchase is paid, and the Store's log lines are read back with
 * billingLog. Each good is a cell of a button grid on the shop screen.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.gamecenter.billing.Store;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class ShopTest extends PlayerHost {
	@After
	public void unpaid() {
		// The pay flag is static, so it is set back here to keep the next test's purchases unpaid.
		Store.setTestPays(false);
	}

	private void toShop() {
		tapField(screen(), "playGame");
		reach(3);
		tapField(screen(), "moneyGroup");
		reach(10);
	}

	private void tapGoods(String buttons, int i, int j) {
		tap(GameHost.<Actor[][]> field(screen(), buttons)[i][j]);
		frame(); // the billing handler's turn
	}

	@Test
	public void coinsBuyStrengthAndKeysWhileThereAreEnough() {
		GameData gd = GameManager.getInstance().getGameData();
		gd.setCoinNum(400);
		toMenu();
		toShop();
		int strength = gd.getStrength();
		tapGoods("btn1Imgs", 0, 0);
		// Cell [0][0] costs 20 coins for 20 strength: 400 becomes 380.
		assertEquals(380, gd.getCoinNum());
		assertEquals(strength + 20, gd.getStrength());
		tapGoods("btn1Imgs", 1, 0);
		// Cell [1][0] costs 300 coins for one key: 380 becomes 80.
		assertEquals(80, gd.getCoinNum());
		assertEquals(1, gd.getKeyNum());
		// Cell [1][1] costs more than the 80 coins left, so nothing changes and popWindow2 is
		// shown instead.
		tapGoods("btn1Imgs", 1, 1);
		assertEquals(80, gd.getCoinNum());
		assertEquals(1, gd.getKeyNum());
		assertTrue(GameHost.<Actor> field(screen(), "popWindow2").isVisible());
	}

	@Test
	public void depositsAndTheSaleGrantOnlyWhenBillingPays() {
		GameData gd = GameManager.getInstance().getGameData();
		gd.setTimeSaleStart(true);
		gd.setTimeSaleStartTime(gd.getCurrentTime());
		toMenu();
		run(0.3f);
		ShadowLog.clear();
		tapField(field(screen(), "timeSale"), "buy");
		frame();
		toShop();
		tapField(screen(), "depositBtn");
		tapGoods("btn2Imgs", 0, 0);
		// Both unpaid purchases are logged in order, the sale's before the deposit's, grant
		// nothing, and leave the sale on offer.
		assertEquals(List.of("purchase of thiefking_lto not paid", "purchase of thiefking_199 not paid"), billingLog());
		assertEquals(0, gd.getCoinNum());
		assertEquals(0, gd.getKeyNum());
		assertTrue(gd.isHasTimeSale());

		Store.setTestPays(true);
		tapGoods("btn2Imgs", 0, 0);
		// Once paid, cell [0][0] adds 50 coins and keeps ads, while cell [2][1] adds 3500, taking
		// 50 to 3550, and turns ads off.
		assertEquals(50, gd.getCoinNum());
		assertFalse(gd.isAdFree());
		assertTrue(GameManager.getInstance().isHasAd());
		tapGoods("btn2Imgs", 2, 1);
		assertEquals(3550, gd.getCoinNum());
		assertTrue(gd.isAdFree());
		assertFalse(GameManager.getInstance().isHasAd());

		int strength = gd.getStrength();
		back();
		reach(3);
		back();
		reach(2);
		tapField(screen(), "flashSaleBtn");
		run(0.3f);
		tapField(field(screen(), "timeSale"), "buy");
		frame();
		// The paid sale grants two keys and 50 strength, leaves coins untouched and ends the sale.
		assertEquals(2, gd.getKeyNum());
		assertEquals(strength + 50, gd.getStrength());
		assertEquals(3550, gd.getCoinNum());
		assertFalse(gd.isHasTimeSale());
	}
}
