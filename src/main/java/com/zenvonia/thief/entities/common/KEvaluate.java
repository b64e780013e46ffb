/*
 * A rating overlay: it loads a flash, three stars and four rating words from the "thief_common"
 * atlas, all hidden, with the words and flash centred on (240, 450). Each show method plays a
 * sound (all but showBad), makes one word visible and runs a pop-in: scale 0.1 to 1.2 in 0.5 s,
 * then down to 1 in 0.2 s. showFantastico also fades the flash in after a delay, spins it with no
 * end, and blinks the three stars one after another. Its timed effects are Action subclasses that
 * add up elapsed time and remove themselves, since act() always returns false. showNone hides
 * everything and clears every action, and it is the only method here that stops the endless flash
 * spin.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;

public class KEvaluate extends Group{
	private Image flash;
	private Image star1,star2,star3;
	private Image good,perfect,fantastico,bad;
	public KEvaluate() {
		super();
		ResourceManager rm = ResourceManager.getInstance();
		TextureAtlas atlas1 = rm.getTextureAtlas("thief_common");
		Sprite tmp1 = atlas1.createSprite("flash");
		flash = new Image(tmp1);
		tmp1 = atlas1.createSprite("star");
		star1 = new Image(tmp1);
		tmp1 = atlas1.createSprite("star");
		star2 = new Image(tmp1);
		tmp1 = atlas1.createSprite("star");
		star3 = new Image(tmp1);
		tmp1 = atlas1.createSprite("good");
		good = new Image(tmp1);
		tmp1 = atlas1.createSprite("perfect");
		perfect = new Image(tmp1);
		tmp1 = atlas1.createSprite("fantastico");
		fantastico = new Image(tmp1);
		tmp1 = atlas1.createSprite("bad");
		bad = new Image(tmp1);
		//居中处理
		flash.setOrigin(flash.getWidth()/2, flash.getHeight()/2);
		// Centres the image on (240, 450): an image 200 wide gets x = 240 - 100 = 140.
		flash.setPosition(240-flash.getWidth()/2, 450-flash.getHeight()/2);
		flash.setVisible(false);
		addActor(flash);
		//居中处理
		good.setOrigin(good.getWidth()/2, good.getHeight()/2);
		good.setPosition(240-good.getWidth()/2, 450-good.getHeight()/2);
		good.setVisible(false);
		addActor(good);
		//居中处理
		perfect.setOrigin(perfect.getWidth()/2, perfect.getHeight()/2);
		perfect.setPosition(240-perfect.getWidth()/2, 450-perfect.getHeight()/2);
		perfect.setVisible(false);
		addActor(perfect);
		//居中处理
		fantastico.setOrigin(fantastico.getWidth()/2, fantastico.getHeight()/2);
		fantastico.setPosition(240-fantastico.getWidth()/2, 450-fantastico.getHeight()/2);
		fantastico.setVisible(false);
		addActor(fantastico);
		//居中处理
		bad.setOrigin(bad.getWidth()/2, bad.getHeight()/2);
		bad.setPosition(240-bad.getWidth()/2, 450-bad.getHeight()/2);
		bad.setVisible(false);
		addActor(bad);
		
		//星光的位置（屏幕 480*800）
		star1.setPosition(100,330);
		star1.setVisible(false);
		addActor(star1);
		star2.setPosition(270,500);
		star2.setVisible(false);
		addActor(star2);
		star3.setPosition(400,300);
		star3.setVisible(false);
		addActor(star3);
	}
	public void showGood() {
		SoundEffectManager.getInstance().playSound("pop_ok");
		// Only the chosen word is made visible; the flash and stars are left as they were, so call
		// showNone first to clear an earlier fantastico effect.
		good.setVisible(true);
		fantastico.setVisible(false);
		perfect.setVisible(false);
		bad.setVisible(false);
		action(good);
	}
	public void showPerfect() {
		SoundEffectManager.getInstance().playSound("pop_good");
		good.setVisible(false);
		fantastico.setVisible(false);
		perfect.setVisible(true);
		bad.setVisible(false);
		action(perfect);
	}
	public void showFantastico() {
		SoundEffectManager.getInstance().playSound("pop_perfect");
		good.setVisible(false);
		fantastico.setVisible(true);
		perfect.setVisible(false);
		bad.setVisible(false);
		// delayFlash at once hides the flash again and sets alpha 0, so it only appears once 0.1 s
		// have passed.
		flash.setVisible(true);
		//闪光延时渐入，之后持续旋转
		delayFlash(flash,0.1f,0.6f);
		action(fantastico);
		//星光按时间显影;
		delayStarLight(star1,0.4f,0.4f);
		delayStarLight(star2,0.7f,0.4f);
		delayStarLight(star3,1.0f,0.4f);
	}
	/**
	 * Unlike the other ratings, showBad plays no sound.
	 */
	public void showBad() {
		good.setVisible(false);
		fantastico.setVisible(false);
		perfect.setVisible(false);
		bad.setVisible(true);
		action(bad);
	}
	public void showNone() {
		bad.setVisible(false);
		good.setVisible(false);
		perfect.setVisible(false);
		fantastico.setVisible(false);
		flash.setVisible(false);
		star1.setVisible(false);
		// Clearing actions also cancels delays that have not fired yet, so a star or flash cannot
		// reappear after showNone.
		star1.clearActions();
		star2.setVisible(false);
		star2.clearActions();
		star3.setVisible(false);
		star3.clearActions();
		flash.clearActions();
		bad.clearActions();
		good.clearActions();
		perfect.clearActions();
		fantastico.clearActions();
	}
	private void action(final Image img) {
		// The word starts at one tenth size each time, so showing the same rating again replays
		// the pop-in from the start.
		img.setScale(0.1f);
		ScaleToAction ac1 = new ScaleToAction(){
			@Override
			protected void end() {
				// The second action is added only when the first ends, so the whole pop takes 0.5
				// + 0.2 = 0.7 s and settles at scale 1.
				super.end();
				ScaleToAction ac2 = new ScaleToAction();
				ac2.setScale(1);
				ac2.setDuration(0.2f);
				img.addAction(ac2);
			}
		};
		ac1.setScale(1.2f);
		ac1.setDuration(0.5f);
		img.addAction(ac1);
	}
	//延时闪光的action
	private void delayFlash(final Image img,final float delay,final float during) {
		img.addAction(new Action(){
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				// The strict comparison makes the image appear on the first frame after the delay
				// has passed, not on the frame that reaches it exactly.
				if (time > delay) {
					img.setVisible(true);
					actionFlash(img,during);
					actionFlash2(img);
					// The fade and the spin are added before this action removes itself, so they
					// start on the same frame.
					img.removeAction(this);
				}
				return false;
			}
		});
		img.setVisible(false);
		img.setColor(1, 1, 1, 0);
	}
	//闪光的action
	private void actionFlash(final Image img,final float during) {
		img.addAction(new Action(){
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				// Alpha ramps linearly and is capped at 1: with during 0.6, time 0.3 gives 0.5.
				img.setColor(1, 1, 1, Math.min(time/during, 1));
				if (time >= during) {
					img.removeAction(this);
				}
				return false;
			}
		});
	}
	//闪光的action2
	private void actionFlash2(final Image img) {
		RotateByAction rba = new RotateByAction() { 
			@Override
			protected void end() {
				// Each finished 360-degree turn adds a new one, so the flash keeps turning once
				// every 5 s until its actions are cleared.
				actionFlash2(img);
				super.end();
			}
		};
		rba.setDuration(5);
		rba.setAmount(360);
		img.addAction(rba);
	}
	//延时开启星光动画
	private void delayStarLight(final Image img,final float delay,final float during) {
		img.addAction(new Action(){
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if (time > delay) {
					img.setVisible(true);
					actionStarLightOn(img,during);
					img.removeAction(this);
				}
				return false;
			}
		});
		img.setVisible(false);
		img.setColor(1, 1, 1, 0);
	}
	//单颗星星闪亮
	private void actionStarLightOn(final Image img,final float during) {
		img.addAction(new Action(){
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				img.setColor(1, 1, 1, Math.min(time/during, 1));
				if (time >= during) {
					// The fade-out is chained once full alpha is reached, so each star only blinks
					// once.
					actionStarLightOff(img,during);
					img.removeAction(this);
				}
				return false;
			}
		});
	}
	//单颗星星熄灭
	private void actionStarLightOff(final Image img,final float during) {
		img.addAction(new Action(){
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				// Alpha falls as 1 - time/during: with during 0.4, time 0.1 gives 0.75.
				img.setColor(1, 1, 1, Math.min(1-(time/during), 1));
				if (time >= during) {
					img.removeAction(this);
				}
				return false;
			}
		});
	}
}
