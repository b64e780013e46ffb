/*
 * Shows a non-negative integer as right-aligned digit images and can flash them red. The digits
 * are rebuilt in act only after setValue has changed the value. The constructor loads timenum0 to
 * timenum9 from the shared atlas and flags an initial draw of 0.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.singleton.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class ScoreShow extends Group {

  /**
   * Every digit x is pos_x_s[3-i] + delta_x. The units digit sits at 105-170 = -65 and each higher
   * digit 35 to its left. Only four slots exist, so width must be at most 4.
   */
  private final float delta_x = -170f;
  private final float[] pos_x_s = {0, 35, 70, 105};
  
  private int value;
  private int width;
  private List<Sprite> nums;
  boolean isNewValue = false;

  public ScoreShow(int width) {
    TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_common");
    nums = new ArrayList<Sprite>();
    for (int i = 0; i < 10; ++i) {
      nums.add(atlas1.createSprite("timenum" + i));
    }
    this.width = width;
    value = 0;
    isNewValue = true;
  }

  /**
   * Negative values and the current value are ignored, so no rebuild is queued for them.
   */
  public void setValue(int value) {
    if (value >= 0 && this.value != value) {
      this.value = value;
      isNewValue = true;
    }
  }

  @Override
  public void act(float delta) {
    int tmp;
    // Rebuilds every child from scratch. For value 307 with width 4: 7 at -65, 0 at -100, 3 at
    // -135, then copy_value hits 0 and the loop stops. Value 0 still draws one 0 because the check
    // follows the first digit, and value 12345 with width 4 shows 2345.
    if(isNewValue){
      clearChildren();
      int copy_value = value;
      for(int i = 0; i < width; ++i){
        tmp = copy_value % 10;
        Sprite tmpSprite = nums.get(tmp);
        Image tmpImage = new Image(tmpSprite);
        tmpImage.setPosition(pos_x_s[3-i] + delta_x, 5);
        addActor(tmpImage);
        copy_value = copy_value / 10;
        if(copy_value == 0) break;
      }
      
      isNewValue = false;
    }
    super.act(delta);
  }

  public void destroy() {
    nums.clear();
    nums = null;
  }
  
  /**
   * Also tints each current digit, so the group colour reaches the images.
   */
  @Override
  public void setColor(float r, float g, float b, float a) {
    super.setColor(r, g, b, a);
    for (Actor a1 : this.getChildren()) {
      a1.setColor(r, g, b, a);
    }
  }

  /**
   * Sets the colour to pure red, then raises green and blue with elapsed time over 0.3 s back to
   * white. The action removes itself once time reaches the delay and always returns false.
   */
  public void changeRed() {
    clearActions();
    addAction(new Action() {
      float delay = 0.3f;
      float time = 0;
 
      @Override
      public boolean act(float delta) {
        time += delta;
        setColor(1, time / delay, time / delay, 1);
        if (time >= delay)
          removeAction(this);
        return false;
      }
    });
  }

}
