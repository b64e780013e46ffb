/*
 * Base for the step between the tip and the game. Its constructor records the play in the saved
 * game data and in analytics, and initLevelTutorial goes straight on to the game screen. Render,
 * destroy and onBack do nothing here.
 */
package com.zenvonia.thief.entities;

import com.badlogic.gdx.InputProcessor;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;

public abstract class LevelTutorial {
	
	protected LevelConfig config;
	
	protected boolean isPause = false;
	
	public LevelTutorial(LevelConfig config){
		this.config = config;
		
		int partId = config.getPartId();
		int idx = config.getIdx();
		GameData gd = GameManager.getInstance().getGameData();
		// Any part id other than 1 is stored in the part 2 slot.
		if(this.config.getPartId()==1){
			gd.setPart_1_last_play_idx(idx);
		}else{
			gd.setPart_2_last_play_idx(idx);
		}
		int levelIdx = GameData.getLevelIdxByPartIdAndIdx(partId, idx);
		gd.addPlayTimes(levelIdx);
		// The max level and the progress event change only when this level is higher than any
		// reached so far, while the play event below is logged every time.
		if(levelIdx > gd.getMaxLevel()){
			gd.setMaxLevel(levelIdx);
			FlurryCounter.flurryLogStagePlayerProgress(levelIdx);
		}
		
		FlurryCounter.flurryLogStagePlay(levelIdx);
	}
	
	public void initLevelTutorial(){
		goToGameScreen();
	}
	
	public void renderLevelTutorial(float deltaTime){
		
	}
	
	public void destroyLevel(){
		
	}
	
	public void pause(){
		isPause = true;
	}
	
	public void resume(){
		isPause = false;
	}
	
	protected void goToGameScreen(){
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd");
		// The shared timers are resumed before the level is loaded and the screen changes.
		TimerManager.getInstance().resume();
		GameManager.getInstance().loadLevel(config);
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_GAME);
	}
	
	public InputProcessor getInputProcessor() {
		// No input processor by default.
		return null;
	}
	
	public void onBack(){
		
	}
}
