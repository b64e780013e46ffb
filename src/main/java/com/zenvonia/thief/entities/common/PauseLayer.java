/*
 * Builds the pause overlay for a running level. It shows a background, a watch whose pointer
 * ticks, a pause title, menu, replay and continue buttons, and sound and music toggles that write
 * the shared game data. The menu button unloads the level's sounds, clears and resumes the timers,
 * and switches to the menu screen. Continue resumes the game. Replay needs strength above 1 and
 * otherwise opens a popup that points to the daily bonus or the store. act drives the pointer
 * tick, and destroy may release the pause atlas.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class PauseLayer extends Group {
	
	private Group optionGroup = new Group();
	private Image bg;
	private Image watch;
	private Image pointer;
	/**
	 * True while the pointer is tilted to -25 degrees, so each rotation is set only once per
	 * phase.
	 */
	private boolean pointerFlag = false;
	
	private Image pause_word;
	private ImageButton menuBtn;
	private ImageButton continueBtn;
	private ImageButton replayBtn;
	//options
	private Image sound;
	private KCheckBox soundCheckBox;
	
	private Image music;
	private KCheckBox musicCheckBox;
	/**
	 * One tick cycle lasts 1.0 second: the pointer rests at -20 degrees for 0.9 seconds, then sits
	 * at -25 degrees for 0.1 seconds.
	 */
	private float delayTime1 = 0.9f;
	private float delayTime2 = 0.1f;
	private float time = 0;
	
	private KPopWindow popWindow;
	/**
	 * Kept so the replay and popup callbacks can look up the same part and index later.
	 */
	private LevelConfig oldconfig;
	/**
	 * config is final because the menu listener captures it to unload that level's sounds.
	 */
	public PauseLayer(final LevelConfig config) {
		oldconfig = config;
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_pause");
		bg = new Image(atlas.createSprite("bg"));
		addActor(bg);
		
		watch = new Image(atlas.createSprite("watch"));
		addActor(watch);
		watch.setPosition(240-watch.getWidth()/2, 380-watch.getHeight()/2);
	
		pointer = new Image(atlas.createSprite("pointer"));
		addActor(pointer);
		pointer.setPosition(240-pointer.getWidth()/2, 380);
		// Rotating about (4, 0) pivots the pointer at its base, which is placed at y 380, the
		// height of the watch's centre.
		pointer.setOrigin(4, 0);
		pointer.setRotation(-20);
		pointerFlag = false;
		
		pause_word = new Image(atlas.createSprite("pause_word"));
		addActor(pause_word);
		pause_word.setPosition(240-pause_word.getWidth()/2, 660);
		
		addActor(optionGroup);
		// Lifts the whole options group 50 units, so the sound label is drawn at y 590.
		optionGroup.setY(50);
		
		Sprite sprite = atlas.createSprite("menu_up");
		Sprite sprite2 = atlas.createSprite("menu_down");
		menuBtn = new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable( sprite2));
		menuBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Frees this level's sounds and clears timers before leaving for the menu. The
				// timers are resumed first so they do not stay paused.
				SoundEffectManager.getInstance().unloadSoundByLevelId(config.getLevelId());
				TimerManager.getInstance().clearAllTimer();
				TimerManager.getInstance().resume();
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
				// Detaches the overlay from its parent after the screen change has been requested.
				remove();
				super.clicked(event, x, y);
			}
		});
		// The replay, menu and continue buttons share the row at y 140, at x 80, 240 and 400, and
		// each x subtracts half the menu button's width.
		menuBtn.setPosition(240-menuBtn.getWidth()/2, 140);
		addActor(menuBtn);
		
		
		sprite = atlas.createSprite("continue_up");
		sprite2 = atlas.createSprite("continue_down");
		continueBtn = new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable( sprite2));
		continueBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().resume();
				continueGame();
				super.clicked(event, x, y);
			}
		});
		continueBtn.setPosition(400-menuBtn.getWidth()/2, 140);
		addActor(continueBtn);
		
		
		sprite = atlas.createSprite("replay_up");
		sprite2 = atlas.createSprite("replay_down");
		replayBtn = new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable( sprite2));
		replayBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Replay needs a strength value above 1. Otherwise a popup offers a way to get
				// more power, and the paused level keeps its timers.
				if(GameManager.getInstance().getGameData().getStrength()>1){
					// The timers are resumed, then cleared, before the level is set up again.
					TimerManager.getInstance().resume();
					TimerManager.getInstance().clearAllTimer();
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd");
					// Looks the level config up again by part and index instead of reusing the
					// config passed to the constructor.
					LevelConfig config =GameManager.getInstance().getLevelConfigByPartAndIdx(oldconfig.getPartId(), oldconfig.getIdx());
					GameManager.getInstance().loadLevelTip(config);
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_TIP);
				}else{
					showNotEnoughPowerPopWindow();
				}
				super.clicked(event, x, y);
			}
		});
		replayBtn.setPosition(80-menuBtn.getWidth()/2, 140);
		addActor(replayBtn);
		
		
		sprite = atlas.createSprite("sound_word");
		sound = new Image(sprite);
		sound.setPosition(70, 540);
		optionGroup.addActor(sound);
		
		sprite = atlas.createSprite("check_off");
		 sprite2 = atlas.createSprite("check_on");
		soundCheckBox = new KCheckBox(sprite, sprite2){
			@Override
			public void checkOff() {
				super.checkOff();
				GameManager.getInstance().getGameData().setHasSound(isChecked);
			}
			
			@Override
			public void checkOn() {
				super.checkOn();
				GameManager.getInstance().getGameData().setHasSound(isChecked);
				SoundEffectManager.getInstance().playSound("button");
			}
			
		};
		if(GameManager.getInstance().getGameData().isHasSound()){
			soundCheckBox.setShow(true);
		}else{
			soundCheckBox.setShow(false);
		}
		soundCheckBox.setPosition(300, 536);
		optionGroup.addActor(soundCheckBox);
		
		sprite = atlas.createSprite("music_word");
		music = new Image(sprite);
		music.setPosition(70, 445);
		optionGroup.addActor(music);
		
		sprite = atlas.createSprite("check_off");
		sprite2 = atlas.createSprite("check_on");
		musicCheckBox = new KCheckBox(sprite, sprite2){
			@Override
			public void checkOff() {
				super.checkOff();
				SoundEffectManager.getInstance().playSound("button");
				SoundEffectManager.getInstance().StopBGM();
				GameManager.getInstance().getGameData().setHasMusic(isChecked);
			}
			
			@Override
			public void checkOn() {
				super.checkOn();
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().getGameData().setHasMusic(isChecked);
				SoundEffectManager.getInstance().PlayBGM();
			}
			
		};
		if(GameManager.getInstance().getGameData().isHasMusic()){
			musicCheckBox.setShow(true);
		}else{
			musicCheckBox.setShow(false);
		}
		musicCheckBox.setPosition(300, 436);
		optionGroup.addActor(musicCheckBox);
		
		// Added last so the popup draws above every other child of the overlay.
		popWindow =  new KPopWindow(atlas, false);
		addActor(popWindow);
		
		// When ads are on, sends message 5 to the platform handler as the overlay is built.
		if(GameManager.getInstance().isHasAd()){
			Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(5);
		}
	}

	
	 public void showNotEnoughPowerPopWindow(){
		 // Records whether the daily bonus popup was chosen. Without a network, or on other day
		 // counts, the store popup is used. For example, a count of 3 offers the bonus, and a
		 // count of 4 offers the store.
		 boolean flag = false;
		 if(GameManager.getInstance().hasNetwork()){
				// on these login days the daily bonus is offered instead of the store
				int login_days= DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
				if(login_days==0||login_days==3||login_days==5){
					flag = true;
					popWindow.setText("Power is not enough", "Collect daily bonus?");
					popWindow.setYesCallback(new KCallback() {
						
						@Override
						public void onCallback() {
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0335\ufffd\ufffd\ufffd\ufffd!");
							popWindow.hide();
							// Stores the current level's part and index before leaving the paused
							// level.
							GameManager.getInstance().setLastPartAndIdx(oldconfig.getPartId(), oldconfig.getIdx());
							GameManager.getInstance().showDailyBonus();
							GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
						}
					});
					popWindow.show();
				}
			}
			
			if(!flag){
				popWindow.setText("Power is not enough", "Move to store?");
				
				popWindow.setYesCallback(new KCallback() {
					
					@Override
					public void onCallback() {
						System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0335\ufffd\ufffd\ufffd\ufffd!");
						popWindow.hide();
						GameManager.getInstance().setLastPartAndIdx(oldconfig.getPartId(), oldconfig.getIdx());
						GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
					}
				});
				popWindow.show();
			}
	 }
	
	@Override
	public void act(float delta) {
		// Between 0.9 and 1.0 seconds the pointer turns to -25 degrees once. After 1.0 second it
		// returns to -20 degrees and time restarts at 0. The flag stops either rotation from being
		// set again on the following frames.
		time += delta;
		if(time>delayTime1+delayTime2){
			if(pointerFlag){
				pointer.setRotation(-20);
				pointerFlag = pointerFlag?false:true;;
			}
			time = 0;
		}else if(time>delayTime1){
			
			if(!pointerFlag){
				pointer.setRotation(-25);
				pointerFlag = pointerFlag?false:true;;
			}
		}
		// Runs the children's actions after the tick logic.
		super.act(delta);
	}
	/**
	 * When ads are on, sends message 6 to the platform handler. It is called from the continue
	 * button right after the game resumes.
	 */
	public void continueGame(){
		if(GameManager.getInstance().isHasAd()){
			Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(6);
		}
	}
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	public void destroy(){
		// The atlas is released only when the performance is low. Otherwise it stays loaded
		// for the next pause.
		if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_pause");
		}
	}
}
