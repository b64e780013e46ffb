/*
 * Full-screen popup over a mask, holding a window with a background, a pulsing box image, a buy
 * button, a close button and a SaleNum countdown. show makes it visible, grows the window from
 * scale 0 to 1 over 0.2 s and starts the box pulse. Both buttons play the button sound and hide
 * the popup; buy first calls purchase(6) on the game activity when not on desktop. Each act copies
 * hour, minute and second from the Accumulator into saleNum.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.DoodleGame;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;

/**
 * 限时抢购弹窗
 */
public class KTimeSale extends Group {

	/**
	 * Children are laid out around the window's own (0,0), and the window sits at 240, 450.
	 * Scaling from the default origin therefore grows and shrinks it about that point.
	 */
	private Group window = new Group();
	private Accumulator accumulator;
	private Image mask;
	private Image saleBg;
	private Image box;

	private ImageButton buy;
	private ImageButton close;

	private SaleNum saleNum;

	public KTimeSale(TextureAtlas atlas, Accumulator accumulator) {
		setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		this.accumulator = accumulator;

		mask = new Image(atlas.createPatch("mask"));
		mask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		addActor(mask);

		window.setPosition(240, 450);
		addActor(window);

		saleBg = new Image(atlas.createSprite("sale_bg"));
		saleBg.setPosition(-saleBg.getWidth() / 2, -saleBg.getHeight() / 2);
		window.addActor(saleBg);
		
		box = new Image(atlas.createSprite("box"));
		// The box is centred 105 left of the window's point, with its origin at its own centre so
		// the scale pulse stays in place.
		box.setPosition(-105 - box.getWidth() / 2, -box.getHeight() / 2);
		box.setOrigin(box.getWidth() / 2, box.getHeight() / 2);
		window.addActor(box);
		
		Sprite tmp1, tmp2;

		tmp1 = atlas.createSprite("buy_up");
		tmp2 = atlas.createSprite("buy_down");
		buy = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		buy.setPosition(22, -125);
		buy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// On desktop the purchase call is skipped and the click only closes the popup.
				if (!GameManager.getInstance().isDesktop) {
					DoodleGame g = (DoodleGame) GameManager.getInstance()
							.getActivity();
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd");
					g.purchase(6);
				}

				hide();
				super.clicked(event, x, y);
			}
		});
		window.addActor(buy);

		tmp1 = atlas.createSprite("close");
		tmp2 = atlas.createSprite("close");
		close = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		close.setPosition(165, 150);
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				hide();
			}
		});
		window.addActor(close);

		saleNum = new SaleNum(atlas);
		saleNum.setPosition(34, -185);
		window.addActor(saleNum);
	}
	
	/**
	 * Resets the scale and clears earlier actions so that repeated show calls do not stack pulse
	 * loops.
	 */
	public void actionBox(final Image img){
		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		img.setScale(1);
		img.clearActions();
		action1(img);
	}
	
	/**
	 * action1 and action2 start each other from end(): scale to 1.1 over 1 s, then to 0.95 over 1
	 * s, repeating until actions are cleared.
	 */
	private void action1(final Image img){
		ScaleToAction sta = new ScaleToAction(){
			@Override
			protected void end() {
				action2(img);
				super.end();
			}
		};
		sta.setScale(1.1f);
		sta.setDuration(1);
		img.addAction(sta);
	}
	
	private void action2(final Image img){
		ScaleToAction sta = new ScaleToAction(){
			@Override
			protected void end() {
				action1(img);
				super.end();
			}
		};
		sta.setScale(0.95f);
		sta.setDuration(1);
		img.addAction(sta);
	}

	public void show() {
		setVisible(true);

		// The window starts collapsed and the action scales it up linearly; at 0.1 s its scale is
		// 0.5.
		window.setScale(0);
		
		window.clearActions();
		window.addAction(new Action() {
			final float delay = 0.2f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				window.setScale(Math.min(1, time / delay));
				if (time > delay){
					window.removeAction(this);
				}
				// Returning false keeps the action until it removes itself once the delay has
				// passed.
				return false;
			}
		});
		
		actionBox(box);
	}

	public void hide() {
		// Only hides the popup; the box pulse actions stay until the next show clears them.
		setVisible(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Copied every frame, so saleNum always shows the accumulator's current time.
		saleNum.setHour(accumulator.getHour());
		saleNum.setMinute(accumulator.getMinute());
		saleNum.setSecond(accumulator.getSecond());
	}
}
