/*
 * One day tile of the sign-in board, built from stacked layers whose visibility setStatus switches
 * among claimable, claimed and locked looks. In the claimable state the day's money icon pulses,
 * chaining two scale actions until the state changes. Clicks go to btnClicked, which callers
 * override to act on the day.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvonia.thief.singleton.ResourceManager;

public class SignInButton extends Group {

	/**
	 * Tiles for days 1 to 6 use BTN_WIDTH1; day 7 widens its backgrounds to BTN_WIDTH2.
	 */
	public static final float BTN_WIDTH1 = 132f;
	public static final float BTN_HEIGHT = 140f;
	public static final float BTN_WIDTH2 = 410f;

	public static final int CAN_GET_BONUS = 1;
	public static final int ALREADY_GET_BONUS = 2;
	public static final int CANNOT_GET_BONUS = 3;

	private KImage btndown;
	private KImage btnup;

	private Image money;
	private Image num;

	private KImage btnmask;

	private Image already;

	// 金币图标是否正在循环缩放
	private boolean isActionMoney = false;

	// 1 可以领取
	// 2 已经领取
	// 3 不能领取
	public void setStatus(int status) {
		// isActionMoney stops the pulse from being started twice when CAN_GET_BONUS is set again,
		// and from being stopped when it was never running. Any other value, such as 0, leaves the
		// tile unchanged.
		switch (status) {
		case CAN_GET_BONUS:
			btndown.setVisible(false);
			btnup.setVisible(true);
			btnmask.setVisible(false);
			money.setVisible(true);
			num.setVisible(true);
			already.setVisible(false);
			if (!isActionMoney) {
				isActionMoney = true;
				actionMoney();
			}
			break;
		case ALREADY_GET_BONUS:
			// Claimed: pressed background, the translucent mask over the icon and number, and the
			// already stamp on top.
			btndown.setVisible(true);
			btnup.setVisible(false);
			btnmask.setVisible(true);
			money.setVisible(true);
			num.setVisible(true);
			already.setVisible(true);
			if (isActionMoney) {
				isActionMoney = false;
				stopActionMoney();
			}
			break;
		case CANNOT_GET_BONUS:
			// Locked: the same pressed background but no mask or stamp.
			btndown.setVisible(true);
			btnup.setVisible(false);
			btnmask.setVisible(false);
			money.setVisible(true);
			num.setVisible(true);
			already.setVisible(false);
			if (isActionMoney) {
				isActionMoney = false;
				stopActionMoney();
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Layers are added bottom to top, so btnmask (alpha 0.75) dims money and num, and already
	 * draws above it. The atlas must hold moneyN and numN for the given day. setStatus runs last
	 * because it touches every layer.
	 */
	public SignInButton(int day, int status) {

		TextureAtlas atlas1 = ResourceManager.getInstance()
				.getTextureAtlas("thief_sign_in_and_setting");

		btndown = new KImage(atlas1.createPatch("btndown"));
		btndown.setWidth(BTN_WIDTH1);
		btndown.setHeight(BTN_HEIGHT);
		addActor(btndown);

		btnup = new KImage(atlas1.createPatch("btnup"));
		btnup.setWidth(BTN_WIDTH1);
		btnup.setHeight(BTN_HEIGHT);
		addActor(btnup);

		money = new Image(atlas1.createSprite("money" + day));
		addActor(money);

		num = new Image(atlas1.createSprite("num" + day));
		addActor(num);

		btnmask = new KImage(atlas1.createPatch("btnmask"));
		btnmask.setWidth(BTN_WIDTH1);
		btnmask.setHeight(BTN_HEIGHT);
		btnmask.setColor(1f, 1f, 1f, 0.75f);
		addActor(btnmask);

		already = new Image(atlas1.createSprite("already"));
		addActor(already);

		if (day == 7) {
			btndown.setWidth(BTN_WIDTH2);
			btnup.setWidth(BTN_WIDTH2);
			btnmask.setWidth(BTN_WIDTH2);
		}

		// Routes clicks through btnClicked so that subclasses receive them.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				btnClicked(event, x, y);
				super.clicked(event, x, y);
			};
		});

		setStatus(status);

	}

	/**
	 * Child positions are relative to the group, so they depend on the group's size, not on x and
	 * y. They are laid out here and again in setSize. The board calls setSize after setPosition,
	 * so the setSize layout is the one that stays.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);

		money.setPosition(getWidth() / 2f - money.getWidth() / 2f,
				getHeight() / 2f - money.getHeight() / 2f + 2f + 13f);
		num.setPosition(getWidth() / 2f - num.getWidth() / 2f, 8f);

		btndown.setPosition(0, 0);
		btnup.setPosition(0, 0);

		btnmask.setPosition(0, 0);

		already.setPosition(getWidth() - 50f, 40f);

	}

	/**
	 * For a 132-wide tile, num is centred at 66 minus half its width at y 11, money is centred 15
	 * above the middle, and the stamp sits at x 82. On the 418-wide day 7 tile the stamp moves to
	 * x 368.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		money.setPosition(getWidth() / 2f - money.getWidth() / 2f,
				getHeight() / 2f - money.getHeight() / 2f + 2f + 13f);
		num.setPosition(getWidth() / 2f - num.getWidth() / 2f, 8f + 3f);

		btndown.setPosition(0, 0);
		btnup.setPosition(0, 0);

		btnmask.setPosition(0, 0);

		already.setPosition(getWidth() - 50f, 40f);

	}

	public void btnClicked(InputEvent event, float x, float y) {
		System.out.println("i`m clicked");
	}

	public void destroy() {

	}

	/**
	 * Clearing the icon's actions drops the pending scale step, which breaks the action1/action2
	 * chain, and scale 1 restores the icon's size.
	 */
	public void stopActionMoney() {
		money.clearActions();
		money.setScale(1f);
	}

	// 金币图标循环放大缩小
	public void actionMoney() {
		// A centred origin makes the icon scale about its middle.
		money.setOrigin(money.getWidth() / 2f, money.getHeight() / 2f);
		action1();

	}

	/**
	 * Grows the icon to 1.1 over 0.8 s. Its end starts action2, which shrinks it to 0.9 and starts
	 * action1 again, so the loop runs until the chain is cleared.
	 */
	private void action1() {
		ScaleToAction sta = new ScaleToAction() {
			@Override
			protected void end() {
				action2();
				super.end();
			}
		};

		sta.setScale(1.1f);
		sta.setDuration(0.8f);
		money.addAction(sta);
	}

	private void action2() {
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				action1();
				super.end();
			}

		};
		sta.setScale(0.9f);
		sta.setDuration(0.8f);
		money.addAction(sta);

	}

}
