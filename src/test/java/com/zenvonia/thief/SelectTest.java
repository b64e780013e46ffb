/*
 * Drives part one's level list through the game's own screens and checks what it shows and what it
 * spends. Each test first changes the shared GameData singleton, through grades, keys, coins,
 * strength or the network state. It then walks from the menu to the part choice (screen 3) and the
 * level list (screen 4) by tapping named fields. Results are read back from screen fields, from
 * the in-memory GameData and, once, from a fresh GameData loaded from saved data.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LockInfo;
import com.zenvonia.thief.entities.common.LevelPreview;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class SelectTest extends PlayerHost {
	private GameData gd() {
		return GameManager.getInstance().getGameData();
	}

	/**
	 * The preview the list's scroll pane is centred on; its config index tells which level is in
	 * view, so swipe(5) from level 3 lands on level 8.
	 */
	private LevelPreview current() {
		return field(field(screen(), "scrollPane"), "currentPreview");
	}

	/**
	 * Hands GameData a won result for part one, level idx, with the given grade, and lets
	 * checkGameResult apply it.
	 */
	private void grade(int idx, int evaluate) {
		GameResult r = new GameResult();
		r.setCurrentPartId(1);
		r.setCurrentIdx(idx);
		r.setSuccess(true);
		r.setEvaluateLevel(evaluate);
		gd().checkGameResult(r);
	}

	private void toLevelList() {
		toMenu();
		fromMenuToLevelList();
	}

	private void fromMenuToLevelList() {
		tapField(screen(), "playGame");
		reach(3);
		tapField(screen(), "part1group");
		reach(4);
	}

	@Test
	public void partOneOpensAtLastPlayedLevelAndLockedLevelsShowTheirNeed() {
		// Two results graded 5 and one graded 4; the part screen's counter below then shows 2, one
		// for each grade of 5.
		grade(1, 5);
		grade(2, 5);
		grade(3, 4);
		// The list opens at this index rather than at the first level.
		gd().setPart_1_last_play_idx(3);
		toMenu();
		tapField(screen(), "playGame");
		reach(3);
		assertEquals(2, (int) field(field(screen(), "part1snum"), "value"));
		assertNull(field(screen(), "part2snum"));
		tapField(screen(), "part1group");
		reach(4);
		assertEquals(3, current().m_config.getIdx());
		assertFalse(current().lockInfo.isLocked);
		// Level 8 is locked with type NEED_S and a need of 3: the lock button shows and the
		// preview keeps its grade image.
		swipe(5);
		LockInfo need = current().lockInfo;
		assertEquals(8, current().m_config.getIdx());
		assertTrue(need.isLocked);
		assertEquals(LockInfo.NEED_S, need.lockType);
		assertEquals(3, need.needNum);
		assertTrue(GameHost.<Actor> field(current(), "evaluateImg").hasParent());
		assertTrue(GameHost.<Actor> field(screen(), "lock").isVisible());
	}

	@Test
	public void unlockingSpendsOneKeyPerLockedLevelAndOffersTheShopWhenShort() {
		// Two keys are one short of the three needed for levels 2 to 4, and 300 coins buy exactly
		// the missing key.
		gd().setKeyNum(2);
		gd().setCoinNum(300);
		toLevelList();
		swipe(3);
		assertTrue(current().lockInfo.isLocked);
		Object pop = field(screen(), "popWindow");
		tapField(screen(), "lock");
		assertEquals("Key is not enoughMove to store?", text(pop));
		run(0.3f);
		tapField(pop, "yes");
		reach(9);
		// This shop cell trades 300 coins for one key, which brings the count from 2 to 3.
		tap(GameHost.<Actor[][]> field(screen(), "btn1Imgs")[1][0]);
		tapField(screen(), "back");
		reach(4);
		assertEquals(4, current().m_config.getIdx());
		pop = field(screen(), "popWindow");
		tapField(screen(), "lock");
		// Levels 2, 3 and 4 are all still locked, so opening the viewed level asks for three keys,
		// one per level.
		assertEquals("NEED 3 KEYS?", text(pop));
		run(0.3f);
		tapField(pop, "yes");
		assertEquals(0, gd().getKeyNum());
		// A GameData loaded afresh reads only the saved state, so these checks pass only if the
		// unlocks were written out.
		GameData saved = new GameData();
		saved.loadData();
		for (int idx = 2; idx <= 4; idx++)
			assertTrue(saved.isUnlock(1, idx));
		assertFalse(saved.isUnlock(1, 5));
		assertFalse(current().lockInfo.isLocked);
		assertFalse(GameHost.<Actor> field(screen(), "lock").isVisible());
	}

	@Test
	public void tipShowsItsValuesInTheirColoursAndFreesItsFontsOnBack() {
		toLevelList();
		tapField(screen(), "play");
		reach(5);
		Object tip = field(GameManager.getInstance(), "levelTip");
		// Only the first six hex digits, the RGB part of the colour string, are compared, so alpha
		// plays no part.
		assertEquals("fecf10", GameHost.<BitmapFont> field(tip, "font2").getColor().toString().substring(0, 6));
		BitmapFont font3 = field(tip, "font3");
		assertEquals("1cde97", font3.getColor().toString().substring(0, 6));
		// Kept before leaving: a handle of 0 after back shows that this font's texture was
		// disposed.
		Texture texture = font3.getRegion().getTexture();
		back();
		reach(4);
		assertEquals(0, texture.getTextureObjectHandle());
	}

	@Test
	public void withoutStrengthPlayOffersDailyBonusThenShop() {
		// No strength and a last refill time of now, so no time away adds any strength back before
		// play is tapped.
		gd().setStrength(0);
		gd().setLastTime(gd().getCurrentTime());
		toLevelList();
		Object pop = field(screen(), "popWindow");
		tapField(screen(), "play");
		assertEquals("Power is not enoughCollect daily bonus?", text(pop));
		run(0.3f);
		tapField(pop, "yes");
		reach(2);
		assertTrue(GameHost.<Actor> field(screen(), "signinBoard").isVisible());

		// With every network marked disconnected, the same tap offers the shop instead of the
		// daily bonus.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo net : cm.getAllNetworkInfo())
			shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		back();
		fromMenuToLevelList();
		pop = field(screen(), "popWindow");
		tapField(screen(), "play");
		assertEquals("Power is not enoughMove to store?", text(pop));
		run(0.3f);
		tapField(pop, "yes");
		reach(9);
		// Reaching the shop this way grants no strength.
		assertEquals(0, gd().getStrength());
	}
}
