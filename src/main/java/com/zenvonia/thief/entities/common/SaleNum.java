/*
 * Draws a clock as six digit images with two colon images between them, in the form HH:MM:SS. The
 * setters store hour, minute and second. act then splits each value into tens and units digits. It
 * swaps a digit's image only when that digit differs from the cached one, so the display updates
 * on the next act after a setter call. Hours above 99 show only their last two digits.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

class SaleNum extends Group{
  
  /**
   * The digit advance (18) and colon advance (8) fix every x below: hours at 0 and 18, first colon
   * at 36, minutes at 44 and 62, second colon at 80, seconds at 88 and 106.
   */
  private final float dx1 = 18;
  private final float dx2 = 8;
  private float h1x = 0;
  private float h2x = dx1;
  private float tp1x = dx1 * 2;
  private float tp1y = 2;
  private float m1x = dx1 * 2 + dx2;
  private float m2x = dx1 * 3 + dx2;
  private float tp2x = dx1 * 4 + dx2;
  private float tp2y = 2;
  private float s1x = dx1 * 4 + dx2 * 2;
  private float s2x = dx1 * 5 + dx2 * 2;
  
  /**
   * These placeholders are never added to the group. The first act calls remove on them, which
   * does nothing for an actor without a parent, before it puts real digit images in their place.
   */
  private Image h1img = new Image();
  private Image h2img = new Image();
  private Image m1img = new Image();
  private Image m2img = new Image();
  private Image s1img = new Image();
  private Image s2img = new Image();

  /**
   * -1 matches no digit from 0 to 9, so the first act builds all six digit images.
   */
  private int h1cache = -1;
  private int h2cache = -1;
  private int m1cache = -1;
  private int m2cache = -1;
  private int s1cache = -1;
  private int s2cache = -1;

  private Sprite twoPoint;

  
  /**
   * Sprites for digits 0 through 9, indexed by the digit they show.
   */
  private List<Sprite> nums = new ArrayList<Sprite>();
  
  private int hour;
  private int minute;
  private int second;
  
  
  /**
   * The atlas must hold regions named 0 through 9 and two_point. The colons are added here, before
   * any digit, so the digit images added later in act draw above them.
   */
  public SaleNum(TextureAtlas atlas) {
    for (int i = 0; i < 10; ++i) {
      nums.add(atlas.createSprite("" + i));
    }
    twoPoint = atlas.createSprite("two_point");
    Image img;
    
    hour = 0;
    minute = 0;
    second = 0;
    
    img = new Image(twoPoint);
    img.setPosition(tp1x, tp1y);
    addActor(img);
    img = new Image(twoPoint);
    img.setPosition(tp2x, tp2y);
    addActor(img);
  }
  
  
  /**
   * Negative input is clamped to 0. There is no upper bound, so 75 seconds shows as 75.
   */
  public void setSecond(int second) {
    if(second >= 0){
      this.second = second;
    }
    else {
      this.second = 0;
    }
  }
  
  public void setMinute(int minute) {
    if(minute >= 0){
      this.minute = minute;
    }
    else {
      this.minute = 0;
    }
  }
  
  public void setHour(int hour) {
    if(hour >= 0){
      this.hour = hour;
    }
    else {
      this.hour = 0;
    }
  }
  
  /**
   * Each block takes one digit; for minute 7 the tens digit is (7/10)%10 = 0 and the units digit
   * is 7%10 = 7. The % 10 on the tens digit keeps it in 0-9, so nums.get never goes past index 9;
   * hour 123 gives tens 2 and units 3 and shows 23.
   */
  @Override
  public void act(float delta) {
    int tmp;
    tmp = (hour / 10) % 10;
    if (h1cache != tmp) {
      h1img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(h1x, 0);
      h1img = tmpImage;
      addActor(h1img);
      h1cache = tmp;
    }
    tmp = hour % 10;
    if (h2cache != tmp) {
      h2img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(h2x, 0);
      h2img = tmpImage;
      addActor(h2img);
      h2cache = tmp;
    }
    tmp = (minute / 10) % 10;
    if (m1cache != tmp) {
      m1img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(m1x, 0);
      m1img = tmpImage;
      addActor(m1img);
      m1cache = tmp;
    }
    tmp = minute % 10;
    if (m2cache != tmp) {
      m2img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(m2x, 0);
      m2img = tmpImage;
      addActor(m2img);
      m2cache = tmp;
    }
    tmp = (second / 10) % 10;
    if (s1cache != tmp) {
      s1img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(s1x, 0);
      s1img = tmpImage;
      addActor(s1img);
      s1cache = tmp;
    }
    tmp = second % 10;
    if (s2cache != tmp) {
      s2img.remove();
      Sprite tmpSprite = nums.get(tmp);
      Image tmpImage = new Image(tmpSprite);
      tmpImage.setPosition(s2x, 0);
      s2img = tmpImage;
      addActor(s2img);
      s2cache = tmp;
    }
    super.act(delta);
  }
  
  /**
   * Clears the sprite list and drops the references; act reads nums, so act must not run after
   * this.
   */
  public void destroy(){
    nums.clear();
    nums = null;
    
    twoPoint = null;
  }
}
