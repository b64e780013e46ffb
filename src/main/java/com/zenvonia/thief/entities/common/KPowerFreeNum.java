/*
 * Draws an HH:MM:SS readout from digit sprites named "0" to "9" and a colon sprite. The setters
 * store hour, minute and second and turn negatives into 0. On each act() every value is split into
 * a tens digit and a units digit, both taken mod 10, so only the last two digits appear: hour 123
 * shows as "23". A digit image is rebuilt only when its digit differs from the cached one.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class KPowerFreeNum extends Group {
	/**
	 * Each digit slot is 12 wide; the colons sit at x 24 and 54, raised by 2.
	 */
	private float h1x=0;
	private float h2x=12;
	private float tp1x=24;
	private float tp1y=2;
	private float m1x=30;
	private float m2x=42;
	private float tp2x=54;
	private float tp2y=2;
	private float s1x=60;
	private float s2x=72;
	
	private Image h1img=new Image();//时
	private Image h2img=new Image();
	
	private Image m1img=new Image();//分
	private Image m2img=new Image();
	
	private Image s1img=new Image();//秒
	private Image s2img=new Image();
	
	/**
	 * A cache of -1 never equals a digit 0 to 9, so the first act() builds all six digit images.
	 */
	private int h1cache=-1;
	private int h2cache=-1;
	private int m1cache=-1;
	private int m2cache=-1;
	private int s1cache=-1;
	private int s2cache=-1;
	
	/**
	 * Entry i holds the sprite for digit i.
	 */
	private List<Sprite> nums;
	private Sprite twoPoint;
	
	private int minute;
	private int second;
	private int hour;
	
	public KPowerFreeNum(TextureAtlas atlas){		
		nums = new ArrayList<Sprite>();
		for(int i=0;i<10;i++){
			nums.add(atlas.createSprite(""+i));
		}
		twoPoint=atlas.createSprite("two_point");
		minute = 0;
		second = 0;
		hour = 0;
		
		// The two colons are added once and never change.
		Image tmpImage = new Image(twoPoint);
		tmpImage.setPosition(tp1x, tp1y);
		addActor(tmpImage);
		
		tmpImage = new Image(twoPoint);
		tmpImage.setPosition(tp2x, tp2y);
		addActor(tmpImage);
		
	}
	
	public void setSecond(int second){
		if(second>=0){
			this.second=second;
		}else{
			this.second=0;
		}
	}
	
	public void setMinute(int minute){
		if(minute>=0){
			this.minute=minute;
		}else{
			this.minute=0;
		}
	}
	
	public void setHour(int hour){
		if(hour>=0){
			this.hour=hour;
		}else{
			this.hour=0;
		}
	}
	
	@Override
	public void act (float delta) {
		int tmp;
		
		//h1
		tmp=(hour/10) %10;
		if(h1cache!=tmp){
			h1cache=tmp;
			// On the first rebuild the placeholder image has no parent, so remove() has nothing to
			// detach.
			h1img.remove();
			h1img=new Image(nums.get(tmp));
			h1img.setPosition(h1x, 0);
			addActor(h1img);
		}
		
		//h2
		tmp=hour%10;
		if(h2cache!=tmp){
			h2cache=tmp;
			h2img.remove();
			h2img=new Image(nums.get(tmp));
			h2img.setPosition(h2x, 0);
			addActor(h2img);
		}
		
		//m1
		tmp=(minute/10) %10;
		if(m1cache!=tmp){
			m1cache=tmp;
			m1img.remove();
			m1img=new Image(nums.get(tmp));
			m1img.setPosition(m1x, 0);
			addActor(m1img);
		}
		
		//m2
		tmp=minute%10;
		if(m2cache!=tmp){
			m2cache=tmp;
			m2img.remove();
			m2img=new Image(nums.get(tmp));
			m2img.setPosition(m2x, 0);
			addActor(m2img);
		}
		
		//s1
		tmp=(second/10)%10;
		if(s1cache!=tmp){
			s1cache=tmp;
			s1img.remove();
			s1img=new Image(nums.get(tmp));
			s1img.setPosition(s1x, 0);
			addActor(s1img);
		}
		
		//s2
		tmp=second%10;
		if(s2cache!=tmp){
			s2cache=tmp;
			s2img.remove();
			s2img=new Image(nums.get(tmp));
			s2img.setPosition(s2x, 0);
			addActor(s2img);
		}
		
		
		// Children act after the digits are refreshed, so newly added images act in this same
		// frame.
		super.act(delta);
	}
	
	public void destroy(){
		// After this, act() fails on nums as soon as any digit changes.
		nums.clear();
		nums=null;
		twoPoint=null;
	}
}
