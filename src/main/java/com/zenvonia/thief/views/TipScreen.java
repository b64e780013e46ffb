/*
 * Screen that hands its work to a LevelTip. show starts the tip's tutorial and hide destroys the
 * level. render draws the tip and system info only while the level is unfinished. Input and the
 * back key go to the tip first; dispose only stops rendering.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.InputProcessor;
import com.zenvonia.thief.entities.LevelTip;
import com.zenvonia.thief.singleton.GameManager;

public class TipScreen extends BaseScreen {
	private LevelTip levelTip;
	
	public TipScreen(LevelTip levelTip) {
		this.levelTip = levelTip;
	}
	
	@Override
	public void show() {
		levelTip.initLevelTutorial();
	}
	
	@Override
	public InputProcessor getInputProcessor() {
	    return levelTip.getInputProcessor();
	}
	
	@Override
	public void render(float delta) {
		if( stopRender ) {
			return;
		}
		if(!GameManager.getInstance().isGameLevelFinish()) {
			levelTip.renderLevelTip(delta);
			drawSysInfo(levelTip.getStage().getSpriteBatch());
		}
		super.render(delta);	
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void hide() {
		levelTip.destroyLevel();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// The LevelTip is not released here; hide destroys the level.
		this.stopRender = true;
	}

	@Override
	public void onBack() {
		if(levelTip != null) {
			levelTip.onBack();
		}
		super.onBack();
	}
}
