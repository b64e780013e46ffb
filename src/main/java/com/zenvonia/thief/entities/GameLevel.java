/*
 * Base class for a playable level: it builds its own Stage on the shared sprite batch and a hidden
 * group holding the "ready" and "go" images. initLevel adds that group to the stage and routes
 * input to it. Go321 then plays a sound and pops in "ready", and 0.65 s later pops in "go", whose
 * action hides the group and calls the subclass's gameStart about one second after that. pause and
 * resume add and remove a PauseLayer, guarded by isPause and isShowLose.
 */
package com.zenvonia.thief.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.entities.common.PauseLayer;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public abstract class GameLevel {
	protected SpriteBatch batch;
	protected Stage stage;
	protected LevelConfig config;
	protected PauseLayer pauseLayer;
	protected boolean isPause = false;
	
	protected boolean isFinish = false;
	protected boolean isShowLose = false;
	
	protected TextureAtlas commonAtlas;
	private Image ready;
	private Image go;
	
	/**
	 * Public flag that this class never sets, so subclasses keep it up to date.
	 */
	public boolean isGameStart = false;
	protected Group gameStartGroup = new Group();
	
	protected String tip = "";
	
	public GameLevel(LevelConfig config){
		this.config = config;
		batch = GameManager.getInstance().getSpriteBatch();
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		ready = new Image(commonAtlas.createSprite("ready"));
		// Centres the image on x = 240, y = 500; a 200 by 100 image lands at (140, 450).
		ready.setPosition(240.0f-ready.getWidth()/2.0f, 500.0f-ready.getHeight()/2.0f);
		gameStartGroup.addActor(ready);
		// Both images stay hidden until showReady or showGo reveals them.
		ready.setVisible(false);
		
		go = new Image(commonAtlas.createSprite("go"));
		go.setPosition(240.0f-go.getWidth()/2.0f, 500.0f-go.getHeight()/2.0f);
		gameStartGroup.addActor(go);
		go.setVisible(false);
	}
	
	public Stage getStage(){
		return stage;
	}
	
	public void initLevel(){
		// The start group joins the stage only here, so the ready and go images cannot be drawn
		// before initLevel runs.
		stage.addActor(gameStartGroup);
		Gdx.input.setInputProcessor(stage);
	}
	
	public void renderLevel(float deltaTime){
		
	}
	
	public void destroyLevel(){
		// After this the stage is null, so pause skips adding its layer and getStage returns null.
		stage.dispose();
		stage = null;
	}
	
	public void pause(){
		// Repeat calls are ignored, and no pause is allowed once the lose state is showing.
		if(isPause) return;
		if(isShowLose) return;
		isPause = true;
		// A fresh layer is built on each pause and thrown away again in resume.
		pauseLayer = new PauseLayer(config);
		if(stage!=null){
			stage.addActor(pauseLayer);
		}
	}
	
	public void resume(){
		if(!isPause) return;
		if(isShowLose) return;
		if(pauseLayer!=null){
			// The layer is told to continue, detached from the stage and destroyed before the
			// reference is dropped.
			pauseLayer.continueGame();
			pauseLayer.remove();
			pauseLayer.destroy();
			pauseLayer = null;
		}
		isPause=false;
	}
	
	public InputProcessor getInputProcessor(){
		return stage;
	}
	
	public abstract void onBack();
	
	public void Go321(){
		SoundEffectManager.getInstance().playSound("readygo");
		showReady();
		// The timer fires showGo 0.65 s after "ready" starts its 0.3 s pop-in.
		TimerManager.getInstance().addTimer(new Timer(0.65f, new TimerCallback() {
			@Override
			public void OnTimer() {
				showGo();
			}
		}));
	}
	
	public void showReady(){
		System.out.println("3");
		ready.setVisible(true);
		go.setVisible(false);
		actionImg(ready);
	}
	
	public void showGo(){
		System.out.println("Go");
		ready.setVisible(false);
		go.setVisible(true);
		go.setOrigin(go.getWidth()/2.0f, go.getHeight()/2.0f);
		go.setScale(0.1f);
		// Grows "go" from 0.1 to full size over 0.3 s and keeps it shown until time passes 1.0 s.
		// It then hides the whole start group, removes itself and starts the game; returning false
		// leaves removal to the action itself.
		go.addAction(new Action() {
			float delay = 0.3f;
			float delay2 = 0.7f;
			float time = 0.0f;
			boolean first=true;
			@Override
			public boolean act(float delta) {
				time += delta;
				go.setScale(Math.min(1.0f, time/delay));
				if(first && time>delay){
					first = false;
				}
				if(time>(delay+delay2)){
					gameStartGroup.setVisible(false);
					go.removeAction(this);
					// gameStart runs once, because the action removes itself in the same frame.
					gameStart();
				}
				return false;
			}
		});
	}
	
	// Scales the image up from 0.1 to full size over a short delay
	private void actionImg(final Image img){
		img.setOrigin(img.getWidth()/2.0f, img.getHeight()/2.0f);
		img.setScale(0.1f);
		// For example, 0.15 s in the scale is 0.5; once time passes 0.3 s the action removes
		// itself and the image stays at full size.
		img.addAction(new Action() {
			float delay = 0.3f;
			float time = 0.0f;
			@Override
			public boolean act(float delta) {
				time += delta;
				img.setScale(Math.min(1.0f, time/delay));
				
				if(time>delay){
					img.removeAction(this);
				}
				return false;
			}
		});
	}
	
	public abstract void gameStart();
}
