/*
 * Full-screen seven-day sign-in panel: a mask, then a window group holding the title, frame, close
 * button, day labels and one SignInButton per day. initSignInBoard reads the day count and claimed
 * state from DGlobalPrefences into canSign, pushes it to the buttons and pops the window open. A
 * click on a day button reaches signInByDayIdx, which grants that day's strength, coin and key
 * rewards only if the day is claimable, and records the claim time. canSign is the state these
 * steps share, and flushSignBoard copies it into the buttons.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.zenvonia.thief.views.MenuScreen;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class SignInBoard extends Group {

	/**
	 * days[i] is day i+1. canSign and the reward tables use the same day-minus-one index. canSign
	 * holds the SignInButton status constants 1 to 3 but starts at 0.
	 */
	private SignInButton[] days = new SignInButton[7];

	// 0 木有到这天
	// 1 可以签到的一天
	// 2 已经签到着
	// 3 木法签到

	private int canSign[] = { 0, 0, 0, 0, 0, 0, 0 };

	// 每天奖励多少体力
	private int bonus_strength[] = { 20, 0, 0, 30, 0, 30, 0 };
	// 每天奖励多少钻石
	private int bonus_coin[] = { 0, 0, 50, 0, 100, 0, 150 };
	// 每天奖励多少钥匙
	private int bonus_key[] = { 0, 1, 0, 0, 0, 0, 0 };

	/**
	 * show scales the window from its origin (240, 400), so the pop-in grows from near the panel
	 * centre. The mask is drawn outside the window and never scales.
	 */
	private Group window = new Group();

	private NinePatch mask;
	private Image title;

	private KImage bg;
	private ImageButton close;

	private Image day1label;
	private Image day2label;
	private Image day3label;
	private Image day4label;
	private Image day5label;
	private Image day6label;
	private Image day7label;

	public SignInBoard(MenuScreen menu) {

		setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		setPosition(0f, 0f);

		TextureAtlas atlas1 = ResourceManager.getInstance()
				.getTextureAtlas("thief_sign_in_and_setting");

		// This nine-patch is stretched over the whole screen in draw, behind the window.
		mask = atlas1.createPatch("mask");
		window.setOrigin(240f, 400f);
		window.setPosition(0f, 0f + 20f);
		addActor(window);

		Sprite tmp1 = atlas1.createSprite("title");
		title = new Image(tmp1);
		title.setPosition(120 - 102, 615f);
		window.addActor(title);

		// The frame spans x 8 to 472 and y 80 to 703 inside the window, which itself sits 20 up.
		bg = new KImage(atlas1.createPatch("frame"));
		bg.setBounds(0f + 8f, 70f + 10f, 480f - 8f * 2f, 645f - 22f);
		window.addActor(bg);

		tmp1 = atlas1.createSprite("close");
		close = new ImageButton(new TextureRegionDrawable(
				new TextureRegion(tmp1)));
		// Closing only hides the board; canSign is kept, and show reopens it.
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				onClose();
				super.clicked(event, x, y);
			}
		});
		close.setPosition(406f, 662f - 32f);
		window.addActor(close);

		// 这是天数号的文字
		tmp1 = atlas1.createSprite("day1");
		day1label = new Image(tmp1);
		day1label.setPosition(40f + 20f, 591f);
		window.addActor(day1label);

		tmp1 = atlas1.createSprite("day2");
		day2label = new Image(tmp1);
		day2label.setPosition(180f + 20f, 591f);
		window.addActor(day2label);

		tmp1 = atlas1.createSprite("day3");
		day3label = new Image(tmp1);
		day3label.setPosition(325f + 20f, 591f);
		window.addActor(day3label);

		tmp1 = atlas1.createSprite("day4");
		day4label = new Image(tmp1);
		day4label.setPosition(40f + 20f, 421f);
		window.addActor(day4label);

		tmp1 = atlas1.createSprite("day5");
		day5label = new Image(tmp1);
		day5label.setPosition(180f + 20f, 421f);
		window.addActor(day5label);

		tmp1 = atlas1.createSprite("day6");
		day6label = new Image(tmp1);
		day6label.setPosition(325f + 20f, 421f);
		window.addActor(day6label);

		tmp1 = atlas1.createSprite("day7");
		day7label = new Image(tmp1);
		day7label.setPosition(180f + 20f, 251f);
		window.addActor(day7label);

		// Each day button is an anonymous subclass that passes its 1-based day to signInByDayIdx.
		// All start as CAN_GET_BONUS. The flushSignBoard call at the end passes the initial zeros,
		// which setStatus ignores, so every day looks claimable until initSignInBoard runs.
		days[0] = new SignInButton(1, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(1);
				super.btnClicked(event, x, y);
			}
		};
		days[0].setPosition(35f, 450f);
		days[0].setSize(132f, 138f);
		window.addActor(days[0]);

		days[1] = new SignInButton(2, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(2);
				super.btnClicked(event, x, y);
			}
		};
		days[1].setPosition(175f, 450f);
		days[1].setSize(132f, 138f);
		window.addActor(days[1]);

		days[2] = new SignInButton(3, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(3);
				super.btnClicked(event, x, y);
			}
		};
		days[2].setPosition(315f, 450f);
		days[2].setSize(132f, 138f);
		window.addActor(days[2]);

		days[3] = new SignInButton(4, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(4);
				super.btnClicked(event, x, y);
			}
		};
		days[3].setPosition(35f, 280f);
		days[3].setSize(132f, 138f);
		window.addActor(days[3]);

		days[4] = new SignInButton(5, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(5);
				super.btnClicked(event, x, y);
			}
		};
		days[4].setPosition(175f, 280f);
		days[4].setSize(132f, 138f);
		window.addActor(days[4]);

		days[5] = new SignInButton(6, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(6);
				super.btnClicked(event, x, y);
			}
		};
		days[5].setPosition(315f, 280f);
		days[5].setSize(132f, 138f);
		window.addActor(days[5]);

		days[6] = new SignInButton(7, SignInButton.CAN_GET_BONUS) {
			@Override
			public void btnClicked(InputEvent event, float x, float y) {
				signInByDayIdx(7);
				super.btnClicked(event, x, y);
			}
		};
		// Day 7 is the wide button on its own row, 418 wide.
		days[6].setPosition(35f, 110f);
		days[6].setSize(418f, 138f);
		window.addActor(days[6]);

		flushSignBoard();

	}

	/**
	 * Example: login_days 2 marks days 1 and 2 as claimed, day 3 as claimable and days 4 to 7 as
	 * locked. With -1, no day is made claimable and indices 0 to alreadyGet are marked claimed;
	 * for example, 3 marks days 1 to 4.
	 */
	public void initSignInBoard() {
		// 首先全部标记为背对状态
		for (int i = 0; i < canSign.length; i++)
			canSign[i] = SignInButton.CANNOT_GET_BONUS;

		// login_days is used directly as an array index, so it is expected to be -1 or 0 to 6.
		int login_days = DGlobalPrefences
				.GetBonusDayCount(DGlobalPrefences.serverTime);
		System.out.println("ServerTime\u05b5\u03aa" + DGlobalPrefences.serverTime);
		System.out.println("BonusDayCount\u05b5\u03aa" + login_days);
		System.out.println("BonusAlreadyGet\u05b5\u03aa"
				+ DGlobalPrefences.GetBonusAlreadyGet());
		if (login_days != -1)// 今天是连续登录的活动成功的一天
		{
			canSign[login_days] = SignInButton.CAN_GET_BONUS;
			for (int i = 0; i < login_days; i++)
				canSign[i] = SignInButton.ALREADY_GET_BONUS;
		} else {
			int alreadyGet = DGlobalPrefences.GetBonusAlreadyGet();
			for (int i = 0; i <= alreadyGet; i++)
				canSign[i] = SignInButton.ALREADY_GET_BONUS;
		}
		flushSignBoard();
		show();
	}

	/**
	 * Pushes canSign into the seven buttons; it must follow any change to canSign for the view to
	 * match.
	 */
	private void flushSignBoard() {
		for (int i = 0; i < 7; i++) {
			days[i].setStatus(canSign[i]);
		}
	}

	/**
	 * The mask is drawn first so the window's children land on top of it.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		mask.draw(batch, 0f, 0f, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		super.draw(batch, parentAlpha);
	}

	public void onClose() {
		setVisible(false);
	}

	/**
	 * Called with a 1-based day. The click sound plays every time, but rewards are given only when
	 * the day is CAN_GET_BONUS. Switching the day to ALREADY_GET_BONUS first stops a second click
	 * from paying twice. Day 1 adds 20 strength, day 2 one key and day 3 50 coins; zero entries
	 * are skipped.
	 */
	public void signInByDayIdx(int idx) {
		SoundEffectManager.getInstance().playSound("button");
		if (canSign[idx - 1] == SignInButton.CAN_GET_BONUS) {
			canSign[idx - 1] = SignInButton.ALREADY_GET_BONUS;
			// Stores the current server time as the claim day through DGlobalPrefences.
			DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);

			// 增加游戏内容
			GameData gd = GameManager.getInstance().getGameData();
			if (bonus_strength[idx - 1] > 0) {
				gd.setStrength(gd.getStrength() + bonus_strength[idx - 1]);
			}
			if (bonus_coin[idx - 1] > 0) {
				gd.setCoinNum(gd.getCoinNum() + bonus_coin[idx - 1]);
			}
			if (bonus_key[idx - 1] > 0) {
				gd.setKeyNum(gd.getKeyNum() + bonus_key[idx - 1]);
			}
			flushSignBoard();
			// Reports the claimed day number through the counter utility.
			FlurryCounter.flurryLogViewSeven(idx);
		}

	}

	public void destroy() {
	}

	/**
	 * Resets the window to scale 0 and grows it linearly to 1 over 0.2 s. Math.min stops the last
	 * frame from overshooting, and the action drops itself once time passes the delay.
	 */
	public void show() {
		setVisible(true);
		window.setScale(0f);
		window.clearActions();
		window.addAction(new Action() {
			final float delay = 0.2f;
			float time = 0f;

			@Override
			public boolean act(float delta) {
				time += delta;
				window.setScale(Math.min(1, time / delay));
				if (time > delay) {
					window.removeAction(this);
				}
				return false;
			}
		});
	}

}
