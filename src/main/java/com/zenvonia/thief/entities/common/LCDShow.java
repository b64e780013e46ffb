/*
 * Shows a non-negative integer as a row of digit images next to a dollar image. It rebuilds its
 * children only on the first act after the value changes. Digit sprites are loaded once into a
 * static list that every instance shares. draw replaces the parent's alpha with this instance's
 * own.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class LCDShow extends Group{
	private int value;
	private boolean is_new_value;
	private List<Image> imgs = new ArrayList<Image>();
	private static List<Sprite> nums;
	private Image dollar;
	private int width;
	private float alpha;
	
	public LCDShow(int _width){
		is_new_value = true;
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_credit_card");
		if(nums == null){
			nums = new ArrayList<Sprite>();
			for(int i = 0; i < 10; ++i){
				nums.add(atlas1.createSprite("" + i));
			}
		}
		if(dollar == null){
			dollar = new Image(atlas1.createSprite("dollar"));
		}
		width = _width;
		value = 0;
		alpha = 1.0F;
	}
	
	public void setValue(int new_value){
		// Negative values are ignored, and an unchanged value skips the rebuild.
		if(new_value >= 0 && value != new_value){
			value = new_value;
			is_new_value = true;
		}
	}
	
	public void setAlpha(float a){
		if(a > 0){
			alpha = a;
		}else{
			alpha = 0.0F;
		}
	}
	
	public void scaleAction(){
		Action act = new Action(){
			final float max_delta = 0.15f;
			final float t1 = 0.1F;
			final float t2 = 0.2F;
			
			float time = 0.0F;
			
			@Override
			public boolean act(float delta) {
				// The scale rises to 1.15 over 0.1 s, falls back over the next 0.2 s, and is then
				// reset to 1 as the action removes itself. At time 0.05 or 0.2 the scale is 1.075.
				if(time < t1){
					setScaleX( time / t1 * max_delta + 1.0F);
					setScaleY( time / t1 * max_delta + 1.0F);
				}else if(time < (t1 + t2)){
					setScaleX( (1.0F - (time - t1) / t2) * max_delta + 1.0F);
					setScaleY( (1.0F - (time - t1) / t2) * max_delta + 1.0F);
				}
				
				time += delta;
				
				if (time > t1 + t2) {
					setScaleX(1.0F);
					setScaleY(1.0F);
					removeAction(this);
				}
				
				return false;
			}
		};
		addAction(act);
	}
	
	@Override
	public void act(float delta){
		if(is_new_value){
			clearChildren();
			imgs.clear();
			
			dollar.setPosition(10, 0);
			addActor(dollar);
			
			int cur_pos = 0;
			int copy_value = value;
			// Digits are taken from the lowest up, each right-aligned in a 31-pixel slot running
			// left from x = 0. A value of 0 still shows one 0, and extra digits are dropped: 12345
			// with width 3 shows 345.
			for(int i = 0; i < width; ++i){
				int tmp = copy_value % 10;
				Sprite tmpSprite = nums.get(tmp);
				Image tmpImage = new Image(tmpSprite);
				imgs.add(tmpImage);
				
				cur_pos -= 31;
				tmpImage.setPosition(cur_pos + 31 - tmpImage.getWidth(), 0);
				
				addActor(tmpImage);
				
				copy_value /= 10;
				if(copy_value == 0)
					break;
			}
			
			is_new_value = false;
		}
		
		super.act(delta);
	}

	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, alpha);
	}
	
	public void destroy(){
		// Clears the shared digit list for every instance; the next constructor reloads it.
		if(nums != null){
			nums.clear();
			nums = null;
		}
	}
}
