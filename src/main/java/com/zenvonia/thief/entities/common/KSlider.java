/*
 * Draws a horizontal slider: a NinePatch background filling the group's bounds and a knob image
 * whose x follows value between min and max. Dragging inside the width sets value in proportion to
 * x and calls onChange, which is empty here so subclasses can react. Touch down shows knobdown and
 * touch up shows knobup, and both reset the colours to white. changeToRed tints the background and
 * knobs toward red over half a second.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 自定义滑动条
 */
public class KSlider extends Group{
	
	private float min = 0;
	private float max = 10;
	private float value = 0;
	private NinePatch np;
	private Image knobup;
	private Image knobdown;
	
	private boolean isRed = false;
	/**
	 * Rate per second at which green and blue fall during the red tint. At 1, they drop by about
	 * 0.5 over the 0.5 s tint.
	 */
	float dColor = 1;
	
	private InputListener listener;
	
	public KSlider(NinePatch np, Image knobup, Image knobdown,
			float min, float max){
		this.np = np;
		this.knobup = knobup;
		this.knobdown = knobdown;
		
		this.max = max;
		this.min = min;
		
		value = 0;
		
		listener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onTouchDown();
				// Returning true claims the touch, so this listener also receives touchDragged and
				// touchUp.
				return  true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				onTouchUp();
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Drags at or past either edge are ignored, which keeps dragged values strictly
				// between min and max. For example, x 50 on width 200 with range 0..10 gives 2.5.
				if(x > 0 && x < getWidth()){
					value = KSlider.this.min + (x / getWidth()) * (KSlider.this.max - KSlider.this.min);
					onChange();
				}
				super.touchDragged(event, x, y, pointer);
			}
		};
		
		addListener(listener);
		
		addActor(knobup);
		addActor(knobdown);
		
		knobup.setVisible(true);
		knobdown.setVisible(false);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The knob centre sits at (value - min) / (max - min) of the width. Value 5 of 0..10 on
		// width 200 puts it at x 100.
		knobup.setPosition((value - min) / (max - min) * getWidth() - knobup.getWidth() / 2, getHeight() / 2 - knobup.getHeight() / 2);
		knobdown.setPosition((value - min) / (max - min) * getWidth() - knobdown.getWidth() / 2, getHeight() / 2 - knobdown.getHeight() / 2);
		
		// The background is drawn before super.draw so the knobs appear on top.
		np.draw(batch, getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
	}
	
	public float getValue(){
		return value;
	}
	
	public void setValue(float value){
		// No clamping; draw places the knob straight from this value.
		this.value = value;
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Puts the knob centre at x 0, vertically centred; the next draw moves it to match value.
		knobup.setPosition(-knobup.getWidth() / 2, getHeight() / 2 - knobup.getHeight() / 2);
		knobdown.setPosition(-knobdown.getWidth() / 2, getHeight() / 2 - knobdown.getHeight() / 2);
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		knobup.setPosition(-knobup.getWidth() / 2, getHeight() / 2 - knobup.getHeight() / 2);
		knobdown.setPosition(-knobdown.getWidth() / 2, getHeight() / 2 - knobdown.getHeight() / 2);
	}
	
	public void onChange(){
		
	}
	
	public void onTouchUp(){
		System.out.println("onTouchUp");
		knobup.setVisible(true);
		knobdown.setVisible(false);
		changeToWhite();
	}
	
	public void onTouchDown(){
		System.out.println("onTouchDown");
		knobup.setVisible(false);
		knobdown.setVisible(true);
		changeToWhite();
	}
	
	public void changeToRed(){
		// Only one tint action runs at a time. When changeToWhite clears isRed, the action removes
		// itself on its next act.
		if(!isRed){
			isRed = true;
			addAction(new Action(){

				boolean firstFlag = true;
				@Override
				public boolean act(float delta) {
					if(firstFlag){
						// The tint always starts from white, so each run fades from full colour.
						np.setColor(new Color(1,1,1,1));
						knobup.setColor(new Color(1, 1, 1, 1));
						knobdown.setColor(new Color(1, 1, 1, 1));
						firstFlag = false;
					}
					
					if(isRed){
						if(time < 0.5f){
							np.getColor().sub(0, dColor * delta, dColor * delta, 0);
							knobup.getColor().sub(0, dColor * delta, dColor * delta, 0);
							knobdown.getColor().sub(0, dColor * delta, dColor * delta, 0);
							time += delta;
						}else{
							removeAction(this);
						}
					}else{
						removeAction(this);
					}
					// Returning false keeps the action alive until it removes itself.
					return false;
				}

				float time = 0;
				
			});
		}
	}
	
	public void changeToWhite(){
		// Each reference is checked because destroy sets these fields to null.
		if(np != null)np.setColor(new Color(1,1,1,1));
		if(knobup != null)knobup.setColor(new Color(1, 1, 1, 1));
		if(knobdown != null)knobdown.setColor(new Color(1, 1, 1, 1));
		isRed = false;
	}
	
	public void destroy() {
		np = null;
		knobup = null;
		knobdown = null;
		listener = null;
	}
	
}
