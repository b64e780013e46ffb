package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Number built from the atlas's "0".."9" sprites, at most width digits in slots 18 apart,
 * right-aligned: the ones digit always sits in the last slot, so a one-digit value starts one slot
 * further right than a two-digit one.
 */
public class CountShow extends Group {
	/**
	 * Slot spacing in pixels. The group is width * 18 wide.
	 */
	private final float dis = 18;
	private int value;
	private int width;
	private float alpha;
	/**
	 * Once set, draw uses the parent's alpha instead of the own alpha.
	 */
	private boolean isParentAlpha = false;
	private List<Sprite> nums;
	
	public CountShow(int width, TextureAtlas atlas) {
		nums = new ArrayList<Sprite>();
		for(int i = 0; i < 10; ++i){
			// The atlas must hold regions "0" to "9". The height of "0" sets the group's height.
			nums.add(atlas.createSprite("" + i));
		}
		this.width = width;
		value = 0;
		alpha = 1.0f;
		setSize(width * dis, nums.get(0).getHeight());
		flush();
	}
	
	/**
	 * Negative and unchanged values are ignored.
	 */
	public void setValue(int value){
		if(value >= 0 && this.value != value){
			this.value = value;
			flush();
		}
	}
	
	public void setAlpha(float a){
		alpha = Math.max(0.0f, Math.min(1.0f, a));
	}
	
	public void setParentAlpha(){
		isParentAlpha = true;
	}
	
	private void flush(){
		clearChildren();
		int copy_value = value;
		// Digits are laid from the last slot leftwards; 0 still shows one "0", and a value with
		// more digits than width shows only its low digits.
		for(int i = 0; i < width; ++i){
			// Example: value 7 with width 3 puts one "7" in slot 2 at x 36. Value 1234 with width
			// 3 shows "234".
			Image tmpImage = new Image(nums.get(copy_value % 10));
			tmpImage.setPosition((width - 1 - i) * dis, 0);
			addActor(tmpImage);
			copy_value /= 10;
			if(copy_value == 0) break;
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The own alpha is always clamped to 0..1 by setAlpha.
		super.draw(batch, isParentAlpha ? parentAlpha : alpha);
	}
	
	public void destroy(){
		if(nums != null){
			// After destroy, flush has no sprites, so setValue must not be called with a new
			// value.
			nums.clear();
			nums = null;
		}
	}
}
