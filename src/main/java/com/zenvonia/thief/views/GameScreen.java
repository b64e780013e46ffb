/*
 * Wraps a GameLevel as a screen: show() initialises the level, render() drives it each frame until
 * GameManager reports the level finished, and hide() destroys it. Input, back handling and the
 * sprite batch for the system info all come from that level.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.InputProcessor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.doodlemobile.gamecenter.Platform;

public class GameScreen extends BaseScreen {
	private GameLevel gameLevel;
	
	boolean isFirstRender = true;
	
	public GameScreen(GameLevel gameLevel){
		super();
		this.gameLevel = gameLevel;
	}
	
	@Override
	public InputProcessor getInputProcessor() {
		return gameLevel.getInputProcessor();
	}
	
	@Override
	public void show() {
		gameLevel.initLevel();
		if(GameManager.getInstance().isHasAd()){
			Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(6);
		}
	}

	@Override
	public void render(float delta) {
		// While the level is finished, only the base render runs.
		if(stopRender) return;
		if(!GameManager.getInstance().isGameLevelFinish())
		{
			gameLevel.renderLevel(delta);
			drawSysInfo(gameLevel.getStage().getSpriteBatch());
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void hide() {
		gameLevel.destroyLevel();
		// Releases the common atlas only on low-performance devices.
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
		
	}

	@Override
	public void pause() {
		
	}
	int resumecount = 0;
	int disposecount = 0;
	@Override
	public void resume() {
		System.out.println("call resume times:" +  (++resumecount));
	}
	@Override
	public void dispose() {
		System.out.println("call dispose times:" + (++disposecount));
		// Dispose only counts the call and stops rendering; the level itself is torn down in
		// hide().
		stopRender = true;
	}
	@Override
	public void onBack() {
		if(gameLevel!=null){
			// Back reaches the level only once its game has started; the base handler always runs.
			if(gameLevel.isGameStart){
				gameLevel.onBack();
			}
		}
		
		super.onBack();
	}
}
