/*
 * A tappable falling item: it is created with a random fall speed and random spin, and act() moves
 * it down until it is tapped or falls below y -200. A tap plays a sound, adds the item's per-type
 * score to the level and sets isClicked. After that, items without a coin image are removed, while
 * money and diamond items stop spinning and show a coin that rises and fades in over 0.5 s before
 * removal. Money and diamond items also cycle three overlay frames: act() picks the frame index
 * and draw() paints it over the children.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvonia.thief.entities.levels.TakeValuableThingLevel;
import com.zenvonia.thief.singleton.SoundEffectManager;

public class KDropObj extends Group {
	public final static int LIPSTICK = 1;
	public final static int MONEY = 2;
	public final static int DIAMOND = 3;
	public final static int CANDY = 4;
	public final static int KERCHIEF = 5;
	private final static int SCORE_OF_LIPSTICK = 0;
	private final static int SCORE_OF_MONEY = 1;
	private final static int SCORE_OF_DIAMOND = 1;
	private final static int SCORE_OF_CANDY = 0;
	private final static int SCORE_OF_KERCHIEF = 0;
	boolean isClicked = false;
	private int type;
	private TakeValuableThingLevel level;
	private Image img;
	private Image[] animList;
	private Image coin;
	/**
	 * Starts the frame clock at a random point in [0, 2) seconds, so items created together do not
	 * all show the same frame.
	 */
	private float deltaTime = (float) (Math.random()*2);
	private final float interTime = 0.5f;
	private float speed;
	/**
	 * -1 matches no frame, so the first act() call always selects a frame and makes it visible.
	 */
	private int idx = -1;
	public KDropObj(float x,float y,int type,Sprite tex,
			TextureAtlas atlas,TakeValuableThingLevel level) {
		super();
		this.type = type;
		this.level = level;
		// Fall speed is in [250, 500) units per second.
		speed = (float) 
				(Math.random()*250+250);
		// Origin at the sprite centre, so the spin turns the item around its middle.
		setOrigin(tex.getWidth()/2, tex.getHeight()/2);
		setPosition(x, y);
		img = new Image(tex);
		img.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundEffectManager.getInstance().playSound("get_money");
				onTaken();
				// Returning false means this listener gets no touchUp or clicked for the touch;
				// scoring happens at once on touch down.
				return false;
			}
		});
		
		RotateByAction rba = new RotateByAction();
		//随机方向（-1、0、1）与随机角度
		rba.setDuration(1600/speed);
		// The factor (int)(random*3)-1 is -1, 0 or 1, and the angle is in [100, 660) degrees, so
		// about a third of items get amount 0 and do not spin.
		rba.setAmount((float) (((int) (Math.random()*3) - 1)*(Math.random()*560 + 100)));
		addAction(rba);
		
		addActor(img);
		setSize(img.getWidth(),img.getHeight());
		if (this.type == DIAMOND) {
			animList = new Image[3];
			for (int i = 0;i < 3;i ++) {
				// Frames are not added as children; draw() paints them. The offset centres each
				// frame on img: a 60-wide frame over a 40-wide img gets x = -(30-20) = -10.
				animList[i] = new Image(atlas.createSprite("diamond"+(i+1)));
				//居中处理
				animList[i].setPosition(-(animList[i].getWidth()/2-img.getWidth()/2),
						-(animList[i].getHeight()/2-img.getHeight()/2));
			}
			
			coin = new Image(atlas.createSprite("coin"));
			coin.setPosition(img.getWidth()/2-coin.getWidth()/2,
					img.getHeight()/2-coin.getHeight()/2);
			coin.setVisible(false);
			addActor(coin);
		} 
		else if (this.type == MONEY) {
			animList = new Image[3];
			for (int i = 0;i < 3;i ++) {
				animList[i] = new Image(atlas.createSprite("money"+(i+1)));
				//居中处理
				animList[i].setPosition(-(animList[i].getWidth()/2-img.getWidth()/2),
						-(animList[i].getHeight()/2-img.getHeight()/2));
			}
			
			coin = new Image(atlas.createSprite("coin"));
			coin.setPosition(img.getWidth()/2-coin.getWidth()/2,
					img.getHeight()/2-coin.getHeight()/2);
			coin.setVisible(false);
			addActor(coin);
		}
	}
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Nothing is drawn while y is above 600, so an item placed higher stays hidden until it
		// falls into view.
		if(getY() > 600)
			return;
		if (isTransform()) {
			applyTransform(batch, computeTransform());
		}
			drawChildren(batch, parentAlpha);
			// The frame is drawn after the children, so it sits on top of img and the coin; after
			// a tap it is no longer drawn.
			if (!isClicked && animList != null) {
				animList[idx].draw(batch, parentAlpha);
			}
		if (isTransform()) {
			resetTransform(batch);
		}
	}
	private void showCoin() {
		// Removing img also removes its touch listener, so the item cannot be scored twice.
		img.remove();
		if (coin == null) {
			destroy();
		} else {
			// Stops the spin and sets the rotation upright, so the coin rises straight up.
			clearActions();
			setRotation(0);
			coin.setVisible(true);
			coin.addAction(new Action(){
				final float delayTime = 0.5f;
				float time = 0;
				final float distance = 100;
				@Override
				public boolean act(float delta) {
					time += delta;
					if (time >= delayTime) {
						coin.removeAction(this);
						coin.remove();
						remove();
					} else {
						toFront();
						// Over 0.5 s alpha goes from 0 to 1 and y rises 100 units in total: a 0.1
						// s frame adds 0.2 to alpha and 20 units to y.
						coin.setColor(1, 1, 1, time/delayTime);
						coin.setY(coin.getY()+delta/delayTime*distance);
					}
					// Returning false keeps the action running; only the removeAction call above
					// ends it.
					return false;
				}
			});
		}
	}
	@Override
	public void act(float delta) {
		super.act(delta);
		// Once tapped, the item stops moving and its frames stop cycling; only the coin action
		// keeps running.
		if (!isClicked) {
			if (animList != null) {
				deltaTime += delta;
				// With a 0.5 s interval the index runs 0, 1, 2 and repeats every 1.5 s: deltaTime
				// 1.3 gives (int)2.6 % 3 = 2.
				int newidx = (int)(deltaTime/interTime)%3;
				if (idx != newidx) {
					idx = newidx;
					clearAnim();
					animList[idx].setVisible(true);
				}
			}
			// Moves down by speed times frame time: 400 * 0.016 = 6.4 units.
			translate(0, -speed*delta);
			if (getY() < -200) {
				// An item that falls off the bottom is removed without adding to the score.
				destroy();
			}
		}
	}
	private void clearAnim() {
		for (int i = 0;i < animList.length;i ++) {
			animList[i].setVisible(false);
		}
	}
	public void onTaken() {
		// Only money and diamond add 1; the other known types add 0. Any other type adds nothing,
		// but the item is still marked as taken.
		switch (type) {
		case LIPSTICK:
			level.addScore(SCORE_OF_LIPSTICK);
			break;
		case MONEY:
			level.addScore(SCORE_OF_MONEY);
			break;
		case DIAMOND:
			level.addScore(SCORE_OF_DIAMOND);
			break;
		case CANDY:
			level.addScore(SCORE_OF_CANDY);
			break;
		case KERCHIEF:
			level.addScore(SCORE_OF_KERCHIEF);
			break;
		default:
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f4\ufffd\ufffd\ufffd");
			break;
		}
		// Must be set before showCoin, so act() stops moving the item and draw() stops painting
		// frames during the coin animation.
		isClicked = true;
		this.setSize(0, 0);
		showCoin();
	}
	public void destroy() {
		// clear() drops all children and actions before the group is taken off its parent.
		clear();
		remove();
	}
}
