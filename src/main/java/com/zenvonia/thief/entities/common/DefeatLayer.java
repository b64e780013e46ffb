/*
 * Builds the full-screen defeat panel that a level adds after its lose animation. The panel holds
 * its own font and reads its images from the defeat atlas. Retry and back both stop and clear all
 * pending timers before switching screens. When retry finds no strength left, a pop-up window is
 * built once from the pause atlas and reused; each time it offers either the daily bonus or the
 * store. The owning level must call destroy to free the font, the pop-up and, on low-performance
 * devices, the atlases.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

/**
 * Panel that replaces the lose animation after a lost level: the failure reason, a retry button
 * back to the level's tip screen and a back button to the level list.
 */
public class DefeatLayer extends Group {
	/**
	 * Keeps the level's id, part and index so the buttons and pop-up callbacks can send the player
	 * back to this level.
	 */
	private GameResult result;
	/**
	 * Owned by this layer and disposed in destroy.
	 */
	private BitmapFont font;
	
	private Image mask;
	private Image frame;
	private Image title;
	private Label tipLabel;
	private ImageButton retryBtn;
	private ImageButton backBtn;
	
	/**
	 * Built on the pause atlas the first time strength runs short, so the defeat atlas needs no pop
	 * window regions.
	 */
	private KPopWindow popWindow;
	
	public DefeatLayer(GameResult gr) {
		result = gr;
		// Logs the failure under the level's flat index, worked out from part id and index.
		FlurryCounter.flurryLogStageFail(GameData.getLevelIdxByPartIdAndIdx(gr.getCurrentPartId(), gr.getCurrentIdx()));
		
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.setScale(0.65f);
		// Linear filtering keeps the glyphs smooth once they are drawn at 0.65 scale.
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_defeat_layer");
		setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		
		// The mask covers the whole window, so taps land on it rather than on the level
		// underneath.
		mask = new Image(atlas.createPatch("mask"));
		mask.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		addActor(mask);
		
		frame = new Image(atlas.createPatch("frame"));
		frame.setBounds(30, 200, 420, 440);
		addActor(frame);
		
		title = new Image(atlas.createSprite("title"));
		// Centres the title at x 240, the middle of the 480-wide layout, and at y 580, near the
		// top of the frame (200 to 640).
		title.setPosition(240-title.getWidth()/2, 580-title.getHeight()/2);
		addActor(title);
		
		Label.LabelStyle ls = new Label.LabelStyle(font, new Color(1, 1, 1, 1));
		// Shows the failure reason the level put in the result, wrapped and centred in a 360x180
		// box.
		tipLabel = new Label(gr.getTipString(), ls);
		tipLabel.setWrap(true);
		tipLabel.setAlignment(Align.center);
		tipLabel.setBounds(60, 340, 360, 180);
		addActor(tipLabel);
		
		Sprite sprite = atlas.createSprite("retry_up");
		Sprite sprite2 = atlas.createSprite("retry_down");
		retryBtn = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(sprite2));
		retryBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Timers left paused by a pause while this layer showed are resumed before leaving.
				TimerManager.getInstance().resume();
				// Clearing the timers stops any pending level timer from firing once the screen
				// has changed.
				TimerManager.getInstance().clearAllTimer();
				// A retry needs strength above zero; if there is none, the player stays on this
				// layer and the pop-up appears.
				if(GameManager.getInstance().getGameData().getStrength()>0){
					LevelConfig config = GameManager.getInstance().getLevelConfigByPartAndIdx(result.getCurrentPartId(), result.getCurrentIdx());
					GameManager.getInstance().loadLevelTip(config);
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_TIP);
				}else{
					showNotEnoughPowerPopWindow();
				}
				super.clicked(event, x, y);
			}
		});
		retryBtn.setPosition(150-retryBtn.getWidth()/2, 250);
		addActor(retryBtn);
		
		sprite = atlas.createSprite("back_up");
		sprite2 = atlas.createSprite("back_down");
		backBtn = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(sprite2));
		backBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Only the back button unloads the level's sounds; retry returns to the same level
				// and keeps them.
				SoundEffectManager.getInstance().unloadSoundByLevelId(result.getCurrentLevel());
				TimerManager.getInstance().resume();
				TimerManager.getInstance().clearAllTimer();
				// Points the level list at this level's part and index before it opens.
				GameManager.getInstance().setGamePart(result.getCurrentPartId(), result.getCurrentIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
				super.clicked(event, x, y);
			}
		});
		backBtn.setPosition(330-backBtn.getWidth()/2, 250);
		addActor(backBtn);
	}
	
	/**
	 * Every call resets the pop-up's text and yes callback, so a repeated call shows the offer
	 * that fits the current network and bonus day.
	 */
	public void showNotEnoughPowerPopWindow(){
		if(popWindow == null){
			popWindow = new KPopWindow(ResourceManager.getInstance().getTextureAtlas("thief_pause"), false);
			addActor(popWindow);
		}
		boolean flag = false;
		// Same offer as the pause layer: the daily bonus on bonus days 0, 3 and 5 when online,
		// the store otherwise.
		if(GameManager.getInstance().hasNetwork()){
			// The bonus day count is worked out from the server time; days 0, 3 and 5 give the
			// daily-bonus offer.
			int login_days = DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
			if(login_days==0||login_days==3||login_days==5){
				flag = true;
				popWindow.setText("Power is not enough", "Collect daily bonus?");
				popWindow.setYesCallback(new KCallback() {
					@Override
					public void onCallback() {
						popWindow.hide();
						// Both callbacks store this level as the last one played before leaving
						// the screen.
						GameManager.getInstance().setLastPartAndIdx(result.getCurrentPartId(), result.getCurrentIdx());
						GameManager.getInstance().showDailyBonus();
						GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
					}
				});
				popWindow.show();
			}
		}
		
		// The store offer is used when offline or on any other bonus day.
		if(!flag){
			popWindow.setText("Power is not enough", "Move to store?");
			popWindow.setYesCallback(new KCallback() {
				@Override
				public void onCallback() {
					popWindow.hide();
					GameManager.getInstance().setLastPartAndIdx(result.getCurrentPartId(), result.getCurrentIdx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
				}
			});
			popWindow.show();
		}
	}
	
	/**
	 * May run after the level's stage is disposed, and more than once; it only frees what this
	 * layer owns.
	 */
	public void destroy(){
		// Each reference is set to null after it is freed, so a second call skips it.
		if(font != null){
			font.dispose();
			font = null;
		}
		if(popWindow != null){
			popWindow.dispose();
			popWindow = null;
			// The pause atlas is released only when this layer built the pop-up from it.
			if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW){
				ResourceManager.getInstance().releaseTextureAtlas("thief_pause");
			}
		}
		// On low-performance devices the defeat atlas is released right away rather than kept
		// cached.
		if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_defeat_layer");
		}
	}
}
