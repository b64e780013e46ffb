/*
 * Screen that hands its work to a LevelTutorial. show starts the tutorial, render draws it while
 * the level is unfinished, and hide destroys the level. Input goes to the tutorial, and the back
 * key reaches it before the base handler. dispose only stops rendering.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.InputProcessor;
import com.zenvonia.thief.entities.LevelTutorial;
import com.zenvonia.thief.singleton.GameManager;

public class TutorialScreen extends BaseScreen {
	private LevelTutorial levelTutorial;

	public TutorialScreen(LevelTutorial levelTutorial) {
		this.levelTutorial = levelTutorial;
	}
	
	@Override
	public InputProcessor getInputProcessor() {
	    return levelTutorial.getInputProcessor();
	}

    @Override
	public void show() {
		levelTutorial.initLevelTutorial();
	}

	@Override
	public void render(float delta) {
		if( stopRender ) {
			return;
		}
		// Unlike TipScreen, no system info is drawn here.
		if(!GameManager.getInstance().isGameLevelFinish()) {
			levelTutorial.renderLevelTutorial(delta);
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void hide() {
		levelTutorial.destroyLevel();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		this.stopRender = true;
	}

	@Override
	public void onBack() {
		if(levelTutorial != null) {
			levelTutorial.onBack();
		}
		super.onBack();
	}
}
