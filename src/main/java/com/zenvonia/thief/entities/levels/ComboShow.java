/*
 * Builds a combo label: a "conn" image followed by one or two digit images, centred on the given
 * point. actionCombo grows it from half scale through a per-frame action, then starts a delayed
 * self-removal; hideCombo removes it at once.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 连击Group
 */
class ComboShow extends Group {
	/**
	 * Growth distance: curMoveDis reaching 100 triggers the removal countdown.
	 */
	private static final float moveDis = 100;
	private static final float moveTime = 0.05f;
	
	private float curMoveDis = 0;
	
	/**
	 * Running x position while images are laid out left to right with 3-unit gaps.
	 */
	private float len = 0;
	private float height = 0;
	private Group showGroup;
	public ComboShow(TextureAtlas atlas, int num, float x, float y) {
		showGroup = new Group();
		addActor(showGroup);
		Image conn = new Image(atlas.createSprite("conn"));
		showGroup.addActor(conn);
		height = conn.getHeight();
		len += conn.getWidth();
		len += 3;
		// Numbers of 10 or more are split into tens and units digits, e.g. 27 shows "combo2" then
		// "combo7".
		if (num < 10) {
			Image num1 = new Image(atlas.createSprite("combo" + num));
			showGroup.addActor(num1);
			num1.setPosition(len, 0);
			len += num1.getWidth();
		} else {
			Image num1 = new Image(atlas.createSprite("combo" + num/10));
			showGroup.addActor(num1);
			num1.setPosition(len, 0);
			len += num1.getWidth();
			len += 3;
			Image num2 = new Image(atlas.createSprite("combo" + num%10));
			showGroup.addActor(num2);
			num2.setPosition(len, 0);
			len += num2.getWidth();
		}
		// Offsets the content by half its width and height, so the group's own position marks the
		// label's centre.
		showGroup.setPosition(-len/2, -height/2);
		setPosition(x, y);
	}
	
	public void actionCombo() {
		// The group's size is never set here, so the origin stays at its position, which is where
		// the content is centred.
		this.setOrigin(this.getWidth()/2, this.getHeight()/2);
		this.setScale(0.5f);
		this.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				curMoveDis += 2000 * delta;
				// curMoveDis rises 2000 per second; at 60 fps it reaches 100 in three frames,
				// scaling 0.533, 0.567, 0.6.
				setScale(Math.min(1, curMoveDis/moveDis/10 + 0.5f));
				if (curMoveDis >= moveDis) {
					delayAction();
				}
				return false;
			}
		});
	}
	
	public void hideCombo() {
		remove();
	}
	
	/**
	 * After 0.2 s this removes the label from its parent.
	 */
	private void delayAction() {
		this.addAction(new Action() {
			float delay = 0.2f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					remove();
				}
				return false;
				
			}
		});
	}
}
