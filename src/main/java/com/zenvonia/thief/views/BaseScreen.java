/*
 * Default screen base that advances the TimerManager on each render and recalculates strength
 * roughly every 0.2 seconds. It then hands off to the parent render, which runs any pending back
 * action. The other lifecycle methods do nothing, and getInputProcessor returns null.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.transitions.AbstractGameScreen;

public class BaseScreen extends AbstractGameScreen {
	
	/**
	 * Exposed through its accessors only; render in this class does not read it.
	 */
	protected boolean stopRender;
	
	private final float delay = 0.2f;
	
	public boolean isStopRender() {
		return stopRender;
	}
	
	private float dt = 0;

	public void setStopRender(boolean stopRender) {
		this.stopRender = stopRender;
	}
	
	public BaseScreen() {
		stopRender = false;
	}

	@Override
	public void render(float delta) {
		TimerManager.getInstance().step(delta);
		
		// recalculate strength every delay seconds
		dt += delta;
		// dt is reset to 0 rather than reduced by delay, so any overshoot is dropped. At delta
		// 0.016, calcStrength runs on the 13th frame, at about 0.208 s.
		if(dt >= delay){
			GameManager.getInstance().calcStrength();
			dt = 0;
		}
		
		// Runs after the timer and strength updates, so onBack sees state already advanced for
		// this frame.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	protected void drawSysInfo(SpriteBatch batch) {
		
	}

	@Override
	public void onBack() {
	}

	@Override
	public void dispose() {

	}

	@Override
	public InputProcessor getInputProcessor() {
		return null;
	}

}
