/*
 * Base for libGDX screens that defers the back action: backDown only sets a flag, and the next
 * render call clears it and runs onBack once.
 */
package com.zenvonia.thief.transitions;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

public abstract class AbstractGameScreen implements Screen {
	boolean isBackDown = false;

	public abstract void onBack();

	public abstract InputProcessor getInputProcessor();
	
	@Override
	public void render(float delta) {
		if( isBackDown ){
			isBackDown = false;
			onBack();
		}
	}
	
	public void backDown(){
		isBackDown = true;
	}
}
