/*
 * Draws an hours:minutes:seconds countdown as six digit images and two fixed colon images inside a
 * Group. Callers set hour, minute and second through the setters. Each act pass splits those
 * values into tens and ones digits and replaces a digit image only when its digit differs from the
 * cached one. The "thief_login" atlas must be available from ResourceManager before construction,
 * with regions named "0" through "9" plus "two_point".
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时的界面类
 */
public class KSaleNum extends Group {

	// 小时的十位左边x
	private float h1x = 0, h2x = 17;

	// 第一个冒号的x, y
	private float tp1x = 34, tp1y = 2;

	// 分的十位左边x
	private float m1x = 42, m2x = 59;

	// 第二个冒号的x, y
	private float tp2x = 76, tp2y = 2;

	//秒的十位左边x
	private float s1x = 84, s2x = 101;

	// 根据时间进行变化的数字Sprite
	private Image h1img = new Image(), h2img = new Image(), m1img = new Image(),
			m2img = new Image(), s1img = new Image(),
			s2img = new Image();
	
	// 上次的数值, 优化使用
	private int h1cache = -1, h2cache = -1, m1cache = -1, m2cache = -1,
			s1cache = -1, s2cache = -1;

	/**
	 * Indexed by digit value, so nums.get(d) is the sprite that draws digit d.
	 */
	private List<Sprite> nums;
	private Sprite twoPoint;

	private int minute, second, hour;

	public KSaleNum() {
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas(
				"thief_login");
		
		nums = new ArrayList<Sprite>();
		// List index i equals the digit drawn, and act relies on that when it looks sprites up by
		// digit.
		for (int i = 0; i < 10; i++) {
			nums.add(atlas.createSprite(i + ""));
		}

		
		twoPoint = atlas.createSprite("two_point");
		
		minute = 0;
		second = 0;
		hour = 0;

		// The colons never change, so they are added once here. Digit images first appear on the
		// first act pass, because every cache starts at -1 and so differs from any real digit.
		Image kc = new Image(twoPoint);
		kc.setPosition(tp1x, tp1y);
		addActor(kc);
		
		kc = new Image(twoPoint);
		kc.setPosition(tp2x, tp2y);
		addActor(kc);
	}

	public void setSecond(int second) {
		// Negative input clamps to 0. No upper bound is applied, and act only ever shows the last
		// two digits of the value.
		if (second >= 0) {
			this.second = second;
		} else {
			this.second = 0;
		}

	}

	public void setMinute(int minute) {
		if (minute >= 0) {
			this.minute = minute;
		} else {
			this.minute = 0;
		}

	}

	public void setHour(int hour) {
		if (hour >= 0) {
			this.hour = hour;
		} else {
			this.hour = 0;
		}
	}

	@Override
	public void act(float delta) {

		int tmp;

		// Tens digit of the hour; % 10 keeps it in 0..9 so nums.get stays in range. For example,
		// hour 125 gives tens 2 and ones 5 and shows as "25".
		tmp = hour / 10 % 10;
		if (h1cache != tmp) {
			h1cache = tmp;
			// Removing the old image before adding its replacement keeps exactly one image per
			// slot. On the first pass this removes the empty placeholder, which has no parent.
			h1img.remove();
			Sprite tmpSprite = nums.get(tmp);
			h1img = new Image(tmpSprite);
			 h1img.setPosition(h1x, 0);
			addActor(h1img);
		}

		tmp = hour % 10;
		if (h2cache != tmp) {
			h2cache = tmp;
			h2img.remove();
			Sprite tmpSprite = nums.get(tmp);
			h2img = new Image(tmpSprite);
			h2img.setPosition(h2x, 0);
			addActor(h2img);
		}
		
		
		tmp = minute / 10 % 10;	
		if (m1cache != tmp) {
			m1cache = tmp;
			m1img.remove();
			Sprite tmpSprite = nums.get(tmp);
			m1img = new Image(tmpSprite);
			m1img.setPosition(m1x, 0);
			addActor(m1img);
			


		}
		

		tmp = minute % 10;
		if (m2cache != tmp) {
			m2cache = tmp;
			m2img.remove();
			Sprite tmpSprite = nums.get(tmp);
			m2img = new Image(tmpSprite);
			m2img.setPosition(m2x, 0);
			addActor(m2img);

		}
		
		tmp = second / 10 % 10;
		if (s1cache != tmp) {
			s1cache = tmp;
			s1img.remove();
			Sprite tmpSprite = nums.get(tmp);
			s1img = new Image(tmpSprite);
			 s1img.setPosition(s1x, 0);
			addActor(s1img);
		}
		
		
		tmp = second % 10;
		if (s2cache != tmp) {
			s2cache = tmp;
			 s2img.remove();
			Sprite tmpSprite = nums.get(tmp);
			 s2img = new Image(tmpSprite);
			 s2img.setPosition(s2x, 0);
			addActor(s2img);
		}

		// Digit swaps happen before super.act, so the new images are children in time to act this
		// same frame.
		super.act(delta);
	}

	/**
	 * Once nums is null, act must not run again, because any digit change would call nums.get.
	 */
	public void destroy() {

		nums.clear();
		nums = null;

		twoPoint = null;

	}
}
