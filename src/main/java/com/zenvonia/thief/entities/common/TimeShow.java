/*
 * Shows a minutes:seconds value as four digit images cut from a texture atlas. The constructor
 * loads ten sprites named "timenum0" to "timenum9", so list index equals digit. The setters clamp
 * negative input to zero, which keeps every digit index computed in act within 0 to 9. Each act
 * call rebuilds the four Image children at fixed x offsets. After destroy empties the list, act
 * must not run again.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class TimeShow extends Group{
	
	private final float delta_x = 4;
	/**
	 * X offsets of the four digits step by 35 pixels, left to right.
	 */
	private float minuteTensX = 4;
	private float minuteOnesX = 39;
	private float secondTensX = 74;
	private float secondOnesX = 109;
	
	private List<Sprite> nums = null;
	
	private int minute;
	private int second;
	
	public TimeShow(){
		TextureAtlas textureAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		nums = new ArrayList<Sprite>();
		for(int i = 0; i < 10; i++){
			nums.add(textureAtlas.createSprite("timenum" + i));
		}
		minute = 0;
		second = 0;
		
	}
	
	public void setSecond(int second){
		if(second >= 0)
			this.second = second;
		else
			this.second = 0;
	}
	
	public void setMinute(int minute){
		if(minute > 0)
			this.minute = minute;
		else
			this.minute = 0;
	}

	@Override
	public void act(float delta) {
		// Rebuilds the four digit images every frame. clearChildren() drops last frame's digits so
		// they don't pile up.
		clearChildren();
		int tmp = 0;
		Sprite tmpSprite = null;
		Image tmpImage = null;
		
		// Tens digit of minutes, e.g. 125 gives 12 % 10 = 2, so values above 99 show only their
		// last two digits.
		tmp = (minute / 10) % 10;
		tmpSprite = nums.get(tmp);
		tmpImage = new Image(tmpSprite);
		tmpImage.setPosition(minuteTensX, 0);
		addActor(tmpImage);
		
		tmp = minute % 10;
		tmpSprite = nums.get(tmp);
		tmpImage = new Image(tmpSprite);
		tmpImage.setPosition(minuteOnesX, 0);
		addActor(tmpImage);
		
		tmp = (second / 10) % 10;
		tmpSprite = nums.get(tmp);
		tmpImage = new Image(tmpSprite);
		tmpImage.setPosition(secondTensX, 0);
		addActor(tmpImage);
		
		tmp = second % 10;
		tmpSprite = nums.get(tmp);
		tmpImage = new Image(tmpSprite);
		tmpImage.setPosition(secondOnesX, 0);
		addActor(tmpImage);
		super.act(delta);
	}
	
	public void destroy(){
		nums.clear();
		nums = null;

	}

}
