/*
 * Shows the screen that appears when the player loses: it plays the "lose" sound, builds four
 * images from the "thief_common" atlas and stacks them as one scene2d group. Two custom actions
 * animate it: the thunder image shakes up and down for about a third of a second, and the "lose"
 * image slides in from x = 480 to x = 0.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;

/**
 * 当主角抓捕失败，被雷劈的时候 LOSE层出现
 *
 */
public class LoseLayer extends Group {

	private Image losemask;
	private Image losebg;
	private Image lose;
	private Image thunder;

	public LoseLayer() {
		
		//音效
		SoundEffectManager.getInstance().playSound("lose");
		
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_common");

		losemask = new Image(atlas.createSprite("losemask"));
		losebg = new Image(atlas.createSprite("losebg"));
		lose = new Image(atlas.createSprite("lose"));
		
		thunder = new Image(atlas.createSprite("thunder"));
		
		atlas.createPatch("mask");
		
		thunder.setPosition(0, 450);
		// Each act call uses (int)(time * 10) to pick one of ten offsets, then advances time by
		// speed * delta. The action is removed once time reaches 1, so the index stays within
		// 0..9. At 60 fps time grows by 0.05 per frame, so each offset is held about two frames.
		thunder.addAction(new Action() {
			float[] xs = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			float[] ys = new float[]{450, 460, 450, 440, 450, 455, 450, 445, 450, 450};
			float speed = 3;
			float time = 0; 
			public boolean act(float delta) {
				thunder.setPosition(xs[(int)(time * 10)], ys[(int)(time * 10)]);
				time += speed * delta;
				if (time >= 1) {
					thunder.removeAction(this);
				}
				// Returning false never reports the action as finished; it ends only through the
				// explicit removeAction call.
				return false;
			}
		});
		
		losemask.setPosition(0, 0);
		losebg.setPosition(0, 150);
		lose.setPosition(480, 250);
		lose.addAction(new Action() {
			final float time = 0.3f;
			final float distance = 480;
			public boolean act(float delta) {
				// The speed is 480 / 0.3 = 1600 px per second, about 26.7 px per frame at 60 fps.
				// The x value is clamped to 0 to cancel the last step's overshoot.
				lose.translate(-distance / time * delta, 0);
				if (lose.getX() <= 0) {
					lose.setX(0);
					lose.removeAction(this);
				}
				return false;
			}
		});
		
		// Children are drawn in the order they are added, so the thunder image ends up on top.
		addActor(losemask);
		addActor(losebg);
		addActor(lose);
		addActor(thunder);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	
	/**
	 * Only the field references are cleared; the images remain children of the group.
	 */
	public void destroy() {
		losemask = null;
		losebg = null;
		lose = null;
		thunder = null;
	}
	
}
