package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Toggle showing its off or on sprite. A tap calls checkOff() when checked, else checkOn();
 * subclasses override those two to save the setting, and setShow() changes the state without
 * calling them.
 */
public class KCheckBox extends Group {
	/**
	 * Change it through setShow so the two images stay in step with it.
	 */
	public boolean isChecked = false;
	private Image offImg;
	private Image onImg;

	public KCheckBox(Sprite off, Sprite on) {
		offImg = new Image(off);
		onImg = new Image(on);
		addActor(offImg);
		// The on image is added last, so it draws above the off image.
		addActor(onImg);
		// The whole box of the off sprite takes the tap, whichever sprite is showing.
		setSize(offImg.getWidth(), offImg.getHeight());
		// Starts unchecked. Callers show a saved setting with setShow, which does not call checkOn
		// or checkOff.
		setShow(false);
		
		addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isChecked){
					checkOff();
				}else{
					checkOn();
				}
				super.clicked(event, x, y);
			}
		});
	}
	
	public void checkOn(){
		setShow(true);
	}
	
	public void checkOff(){
		setShow(false);
	}
	
	public void setShow(boolean flag){
		isChecked = flag;
		onImg.setVisible(flag);
		offImg.setVisible(!flag);
	}
}
