/*
 * Builds and runs the libGDX level-select screen for one game part: a level carousel, resource
 * panels for strength, coins and keys, and play, lock, shop and back buttons. The constructor
 * checks the start index, builds every actor in init(), and fades the stage in over half a second.
 * Touches on a transparent input layer drag the carousel directly, or fling it when the release is
 * fast. render() steps two timers each frame, refreshes the panel texts from GameManager's game
 * data and draws the stage. Most buttons record the level in view with setLastPartAndIdx before
 * they switch screen, and the shared pop-up window is reused with a new text and yes-callback for
 * each prompt.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GamePart;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.KCallback;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.entities.common.KPopWindow;
import com.zenvonia.thief.entities.common.KPowerFreeNum;
import com.zenvonia.thief.entities.common.KScrollPane;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import java.util.ArrayList;
import java.util.List;

public class SecondSelectScreen extends BaseScreen {
	/**
	 * Created and disposed by this screen; the same font backs every label style built in init().
	 */
	private BitmapFont font;
	/**
	 * Swipe timer: cleared and resumed on touchDown, stepped by render, and paused on touchUp, so
	 * its value is the time the finger was down.
	 */
	private Accumulator accumulator;
    private KPopWindow popWindow;
    
	/**
	 * 1-based level index used to start the carousel; the constructor resets it to 1 when it is
	 * out of range.
	 */
	private int idx = 1;
	private SpriteBatch batch;
	public GamePart part;
	private Stage stage;
	private Image bg1;
	private Image bg2;
	/**
	 * Replaced by a fresh Group inside init() before it is used.
	 */
	private Group baseGroup = new Group();
    private KImage bg1_maskL;
    private KImage bg1_maskB;
    private KImage bg1_maskT;
    private KImage bg1_maskR;
	private ImageButton back;
    private Image strengthPanel;
    private Group bgGroup = new Group();
    private Group strengthGroup = new Group();
    private Label strengthLabel;
    private Label keyLabel;
    private Label moneyLabel;
    private Image moneyPanel;
    private Image keyPanel;
    private Image powerFreeImg;
    private KPowerFreeNum powerFreeNum;
    /**
     * Count-down timer for the power-free period; render steps it only while isPowerFree is true.
     */
    private Accumulator accumulator2;
    private boolean isPowerFree = false;
    private Group moneyGroup = new Group();
    private Group keyGroup = new Group();
    private Group keyLabelGroup = new Group();
    private KScrollPane scrollPane;
    private ImageButton play;
    public ImageButton lock;
    /**
     * Transparent actor placed over the carousel to catch drag and fling gestures for it.
     */
    private Actor input;
    /**
     * ls11 (blue) shows the strength count and ls12 (pink-red) shows the refill countdown; render
     * switches between them.
     */
    Label.LabelStyle ls11;
    Label.LabelStyle ls12;
    private ImageButton shop;
	
	/**
	 * coinStr, strengthStr, keyStr and stStr are rebuilt by flushStr from the current game data.
	 */
	String coinStr;
	
	String strengthStr;
	
	String keyStr;
	
	String stStr;
   
	public SecondSelectScreen(GamePart part){
		this(part, 1);
	}
	
	/**
	 * Indexes are 1-based: with 12 levels, idx 0 or 13 is replaced by 1, while 1 through 12 are
	 * kept.
	 */
	public SecondSelectScreen(GamePart part, int idx) {
        SoundEffectManager.getInstance().PlayBGM();
		if (idx < 1 || idx > part.getLevelCount()) {
			System.out.println("\ufffd\u063f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + idx);
			idx = 1;
		}
		this.part = part;
		this.idx = idx;
		// The batch comes from GameManager and is handed to the Stage, so the stage draws with it
		// but does not own it.
		batch = GameManager.getInstance().getSpriteBatch();
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		
		//init label
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
	    // Glyphs are scaled to 55%, so linear filtering smooths the scaled text.
	    font.setScale(0.55f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		accumulator = new Accumulator();
		// Paused from the start so the swipe timer gathers time only between touchDown and
		// touchUp.
		accumulator.pause();
		// init() must run before the fade block, because the fade writes to scrollPane, which
		// init() creates.
		init();
		// When ads are enabled, message code 5 is sent to the platform handler for the current
		// activity.
		if(GameManager.getInstance().isHasAd()){
			Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(5);
		}
		
		// fade in the scene
		{
			// The carousel keeps its own alphaColor, so it is faded alongside the stage root.
			scrollPane.alphaColor = 0;
			stage.getRoot().setColor(1.0f, 1.0f, 1.0f, 0);
			stage.getRoot().addAction(new Action() {
				final float delay = 0.5f;
				float time = 0;
				
				@Override
				public boolean act(float delta) {
					// Alpha rises linearly with elapsed time: at 0.25 s it is 0.25 / 0.5 = 0.5,
					// and at 0.5 s it is set to 1 and the action removes itself.
					time += delta;
					if(time >= delay){
						stage.getRoot().setColor(1.0f, 1.0f, 1.0f, 1);
						scrollPane.alphaColor = 1.0f;
						stage.getRoot().removeAction(this);
					}
					else{
						scrollPane.alphaColor = Math.min(1.0f, time / delay);
						stage.getRoot().setColor(1.0f, 1.0f, 1.0f, Math.min(1.0f, time/delay));
					}
					// Returning false keeps the action attached; it ends only by removing itself.
					return false;
				}
			});
		}
	}
	
	/**
	 * Returning the stage lets it receive the touches that the listeners below handle.
	 */
	public InputProcessor getInputProcessor(){
		return stage;
	}
	
	public void init(){
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_select");
		bg1 = new Image(atlas.createSprite("bg"));
		stage.addActor(bg1);
		
		bg2 = new Image(atlas.createSprite("bg1_mask"));
		bgGroup.addActor(bg2);
		
		
		// Shifted 240 px left, so the bgGroup sweep from x 0 to 480 moves the mask from -240 to
		// +240 on screen.
		baseGroup = new Group();
		stage.addActor(baseGroup);
		baseGroup.setPosition(-240, 0);
		baseGroup.addActor(bgGroup);
		// Moves the mask back and forth along a sine path, fastest at x 240 and slowest at the
		// ends. The step is at least 2 px so it cannot stall at x 0. At 60 fps and x 120 the step
		// is 200 × (1/60) × 120 / 240 ≈ 1.67, raised to 2. The y value is -sin(120/480 × 2π) × 100
		// = -100.
		bgGroup.addAction(new Action(){
			float speed_x = 200;
			float max_y = 100;
			boolean toRight = true;
			@Override
			public boolean act(float delta) {
				float speed;
				if(toRight){
					// The direction flips only on a frame after x reaches 480 (or drops below 0),
					// so the group can overshoot each end by one step.
					if(bgGroup.getX() >= 480){
						toRight = false;
					}else{
						if(bgGroup.getX() < 240){
							speed = Math.max(2, speed_x * delta * bgGroup.getX() / 240);
						}else{
							speed = Math.max(2, speed_x * delta * (480 - bgGroup.getX()) / 240);
						}
						bgGroup.translate(speed, 0);
						bgGroup.setY(-(float)(Math.sin(bgGroup.getX() / 480 * 2 * Math.PI) * max_y));
					}
				}else{
					if(bgGroup.getX() < 0){
						toRight = true;
					}else{
						if(bgGroup.getX() < 240){
							speed = Math.max(2, speed_x * delta * bgGroup.getX() / 240);
						}else{
							speed = Math.max(2, speed_x * delta * (480 - bgGroup.getX()) / 240);
						}
						bgGroup.translate(-speed, 0);
						// The y formula has the opposite sign on the way back, so the return path
						// mirrors the outward one.
						bgGroup.setY((float)(Math.sin(bgGroup.getX() / 480 * 2 * Math.PI) * max_y));
					}
				}
				return false;
			}
			
		});
		// Four border patches frame the 480×800 mask on its left, right, top and bottom, and move
		// with bgGroup so the frame follows the mask.
		NinePatch np = atlas.createPatch("bg1_mask_border");
		bg1_maskL = new KImage(np);
		bg1_maskL.setSize(480, 800);
		bg1_maskL.setPosition(-480, 0);
		bgGroup.addActor(bg1_maskL);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskR = new KImage(np);
		bg1_maskR.setSize(480, 800);
		bg1_maskR.setPosition(480, 0);
		bgGroup.addActor(bg1_maskR);
		
		// Reuses the right border's patch; the top and bottom strips are 1440 wide, from -480 to
		// 960, so they cover the corners as well.
		bg1_maskT = new KImage(np);
		bg1_maskT.setSize(480 * 3, 800);
		bg1_maskT.setPosition(-480, 800);
		bgGroup.addActor(bg1_maskT);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskB = new KImage(np);
		bg1_maskB.setSize(480 * 3, 800);
		bg1_maskB.setPosition(-480,-800);
		bgGroup.addActor(bg1_maskB);	
		
		Sprite tmp1 = atlas.createSprite("backup");
		Sprite tmp2 = atlas.createSprite("backdown");
		
		back = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		back.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			    SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_FIRST_SELECT);
				System.out.println("");
				super.clicked(event, x, y);
			}
		});
		back.setPosition(10, 720);
		stage.addActor(back);
		
		float delta_y = 25;
		strengthPanel = new Image(atlas.createSprite("strength_panel"));
		// The group is sized to the panel so its bounds receive the touches, and so setOrigin
		// below can center the press scaling.
		strengthGroup.setSize(strengthPanel.getWidth(), strengthPanel.getHeight());
		strengthGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				// Shrinking to 95% on press and back to 100% on release gives press feedback
				// around the centered origin.
				strengthGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				strengthGroup.setScale(1.0f);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				System.out.println("");
				// Stores the part and index of the level now in view before switching to the shop.
				GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
						scrollPane.currentPreview.m_config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
			}
		});
		Color c11 = new Color();
		c11.set(29f / 255f, 187f / 255f, 250f / 255f, 1.0f);
		ls11 = new Label.LabelStyle(font, c11);
		Color c12 = new Color();
		c12.set(1.0f, 0.5f, 0.5f, 1.0f);
		ls12 = new Label.LabelStyle(font, c12);
		strengthGroup.setOrigin(strengthPanel.getWidth() / 2, strengthPanel.getHeight() / 2);
		strengthGroup.setPosition(90, 700 + delta_y);
		strengthGroup.addActor(strengthPanel);
		strengthLabel = new Label("0", ls11);
		// Temporary position; render repositions this label on every frame.
		strengthLabel.setPosition(100 - font.getBounds("0").width, strengthGroup.getHeight() / 2 - font.getBounds("0").height / 2);
		strengthGroup.addActor(strengthLabel);
		//powerFree是否激活
		powerFreeImg = new Image(atlas.createSprite("free_power"));
		powerFreeImg.setPosition(45, 17);
		strengthGroup.addActor(powerFreeImg);
		powerFreeImg.setOrigin(powerFreeImg.getWidth() / 2, powerFreeImg.getHeight() / 2);
		// Starts the endless pulse; the power-free branches below stop it with clearActions when
		// power-free is off or has run out.
		powerFreeAction1();
		powerFreeNum = new KPowerFreeNum(atlas);
		powerFreeNum.setPosition(30, -8);
		strengthGroup.addActor(powerFreeNum);
		//判断是否激活powerFree
		accumulator2 = new Accumulator();
		// Active power-free with time left starts the count-down and hides the strength number. If
		// the flag is set but no time is left, the flag and start time are cleared in the game
		// data.
		if (GameManager.getInstance().getGameData().isPowerFree()) {
			long leftSecond = GameManager.getInstance().getGameData().getPowerFreeLeftTime();
			if (leftSecond > 0) {
				isPowerFree = true;
				accumulator2.setIncrease(false);
				accumulator2.setValue(leftSecond);
				strengthLabel.setVisible(false);
			} else {
				powerFreeImg.setVisible(false);
				powerFreeImg.clearActions();
				powerFreeNum.setVisible(false);
				GameManager.getInstance().getGameData().setPowerFree(false);
				GameManager.getInstance().getGameData().setPowerFreeStartTime(0);
			}
		}else {
			powerFreeImg.setVisible(false);
			powerFreeImg.clearActions();
			powerFreeNum.setVisible(false);
		}
		stage.addActor(strengthGroup);
		
		moneyPanel = new Image(atlas.createSprite("money_panel"));
		moneyGroup.setSize(moneyPanel.getWidth(), moneyPanel.getHeight());
		moneyGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				moneyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				moneyGroup.setScale(1.0f);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("");
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
					scrollPane.currentPreview.m_config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
			}
		});
		Color c2 = new Color();
		c2.set(69f / 255f, 197f / 255f, 95f / 255f, 1.0f);
		Label.LabelStyle ls2 = new Label.LabelStyle(font, c2);
		moneyGroup.setOrigin(moneyPanel.getWidth() / 2, moneyPanel.getHeight() / 2);
		// The key panel sits at y 731 (706 plus delta_y), like the coin panel, while the strength
		// panel sits 6 px lower at 725.
		moneyGroup.setPosition(220, 706 + delta_y);
		moneyGroup.addActor(moneyPanel);
		moneyLabel = new Label("0", ls2);
		moneyGroup.addActor(moneyLabel);
		stage.addActor(moneyGroup);
		
		keyPanel = new Image(atlas.createSprite("key_panel"));
		keyGroup.setSize(keyPanel.getWidth(), keyPanel.getHeight());
		keyGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				keyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				keyGroup.setScale(1.0f);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("");
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
						scrollPane.currentPreview.m_config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
			}
		});
		Color c3 = new Color();
		c3.set(210f / 255f, 204f / 255f, 39f / 255f, 1.0f);
		Label.LabelStyle ls3 = new Label.LabelStyle(font, c3);
		keyGroup.setOrigin(keyPanel.getWidth() / 2, keyPanel.getHeight() / 2);
		keyGroup.setPosition(360, 706 + delta_y);
		keyGroup.addActor(keyPanel);
		keyLabel = new Label("0", ls3);
		// The key label sits inside its own group so actionKeyGroup1 can scale the label without
		// scaling the panel.
		keyLabelGroup.addActor(keyLabel);
		keyGroup.addActor(keyLabelGroup);
		stage.addActor(keyGroup);
		
		TextureAtlas thumb_atlas;
		
		List<LevelConfig> levels = new ArrayList<LevelConfig>();
		// Level configs are fetched 1-based, from 1 to getLevelCount(), in order.
		for (int i = 0; i < part.getLevelCount(); i++) {
			levels.add(part.getLevelConfig(i + 1));
		}

		// Part 1 uses the first thumbnail atlas; any other part id uses the second.
		if (part.getPartId() == 1) {
			thumb_atlas = ResourceManager.getInstance().getTextureAtlas("thief_thumbnail_first");
		} else {
			thumb_atlas = ResourceManager.getInstance().getTextureAtlas("thief_thumbnail_second");
		}
		scrollPane = new KScrollPane(levels, idx, this, thumb_atlas);
		stage.addActor(scrollPane);
		scrollPane.setSize(480, 250);
		scrollPane.setPosition(240, 450);
		
		//scrollpane input setting
		input = new Group();
		// Placed at y 268.5 and 363 tall, covering the carousel area above the buttons.
		input.setPosition(0, 218 + 50.5f);
		input.setSize(480, 363);
		input.addListener(new ClickListener() {
			float down_x;
			float last_x;
			boolean isStart = false;
			boolean isMoveBySpeed = false;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				isStart = true;
				down_x = x;
				last_x = x;
				accumulator.clear();
				accumulator.resume();
				scrollPane.listGroup.clearActions();
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (isStart) {
					// Moves the list by the change in x since the last event, so the content
					// follows the finger.
					scrollPane.listGroup.translate(x - last_x, 0);
					last_x = x;
				}
				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				accumulator.pause();
				// Speed is pixels per second of touch time; the 0.01 keeps the divisor above zero.
				// Example: 150 px in 0.1 s gives 150 / 0.11 ≈ 1364, which passes both tests and
				// flings right at 1364. Anything above 2500 is capped.
				float move_speed = (x - down_x) / (accumulator.getValue() + 0.01f);
				if (Math.abs(x - down_x) > 20 && Math.abs(move_speed) > 1000) {
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0676\ufffd:" + move_speed);
					scrollPane.showByMoveSpeed(Math.min(2500, Math.abs(move_speed)), move_speed > 0 ? 1 : -1);
					isMoveBySpeed = true;
				} else {
					isMoveBySpeed = false;
					// A short or slow release hands the carousel back to scrollPane.stop() instead
					// of a fling.
					scrollPane.stop();
				}
				super.touchUp(event, x, y, pointer, button);
			}

		});
		stage.addActor(input);
		
		tmp1 = atlas.createSprite("playup");
		tmp2 = atlas.createSprite("playdown");
		play = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		play.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			    SoundEffectManager.getInstance().playSound("button");
				// Play needs an unlocked level and strength above zero. Then the level tip is
				// loaded, the screen switches to the tip screen and the music stops; with no
				// strength the power pop-up opens.
				if(!scrollPane.currentPreview.lockInfo.isLocked){
					if(GameManager.getInstance().getGameData().getStrength() > 0){
						System.out.println("");
						LevelConfig config = scrollPane.currentPreview.m_config;
						GameManager.getInstance().loadLevelTip(config);
						GameManager.getInstance().changeScreen(StaticValue.SCREEN_TIP);
						SoundEffectManager.getInstance().StopBGM();
					}else{
						showNotEnoughPowerPopWindow();
						System.out.println("");
					}
				}else{
					System.out.println("");
					
				}
				super.clicked(event, x, y);
			}
		});
		play.setPosition(50, 120);
		stage.addActor(play);
		
		tmp1 = atlas.createSprite("lockup");
		tmp2 = atlas.createSprite("lockdown");
		lock = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		lock.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				System.out.println("");
				// Compares the player's keys with the key cost the carousel reports, opening the
				// buy prompt or the not-enough-keys prompt.
				if(GameManager.getInstance().getGameData().getKeyNum()>=scrollPane.getNeedKey()){
					showBuyPopWindow(scrollPane.getNeedKey());
				}else{
					showNotEnoughKeyPopWindow();
				}
				
				super.clicked(event, x, y);
			}
		});
		// Placed on the same spot as play and hidden at first.
		lock.setPosition(50, 120);
		stage.addActor(lock);
		lock.setVisible(false);
		
		tmp1 = atlas.createSprite("shopup");
		tmp2 = atlas.createSprite("shopdown");
		shop = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		shop.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			    SoundEffectManager.getInstance().playSound("button");
				System.out.println("");
				GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
						scrollPane.currentPreview.m_config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
				super.clicked(event, x, y);
			}
		});
		shop.setPosition(278, 120);
		stage.addActor(shop);
		
		// One pop-up window is shared by every prompt; each show method replaces its text and
		// yes-callback before showing it.
		popWindow = new KPopWindow(atlas, false);
		stage.addActor(popWindow);
		
		flushStr();
	}

	
	//图片播放动画
	public void powerFreeAction1() {
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				powerFreeAction2();
				super.end();
			}
		};
		sta.setScale(1.1f);
		sta.setDuration(1.0f);
		powerFreeImg.addAction(sta);
	}

	public void powerFreeAction2() {
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				powerFreeAction1();
				super.end();
			}
		};
		sta.setScale(0.9f);
		sta.setDuration(1.0f);
		powerFreeImg.addAction(sta);
	}
	
    public void showBuyPopWindow(int keyNum){
    	popWindow.setText("NEED " + keyNum + " KEYS?");
    	popWindow.setYesCallback(new KCallback(){
			@Override
			public void onCallback() {
				// Confirming hands the unlock to the carousel and closes the window.
				scrollPane.unlock();
				popWindow.hide();
			}
    	});
    	popWindow.show();
    }
    
    public void showNotEnoughPowerPopWindow(){
    	// Set once the daily-bonus offer is shown, so the store prompt below is used only when
    	// that offer was not made.
    	boolean flag = false;
    	if(GameManager.getInstance().hasNetwork()){
	    	int login_days = DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	        // The bonus offer appears only with a network connection and when the bonus day count
	        // is 0, 3 or 5.
	        if(login_days == 0 || login_days == 3 || login_days == 5){
	        	flag = true;
	        	popWindow.setText("Power is not enough", "Collect daily bonus?");
	        	popWindow.setYesCallback(new KCallback(){
					@Override
					public void onCallback() {
						System.out.println("");
						popWindow.hide();
				        GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
								scrollPane.currentPreview.m_config.getIdx());
				        GameManager.getInstance().showDailyBonus();
						GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
					}
		    	});
		    	popWindow.show();
	        }
    	}
	    if(!flag){
	    	popWindow.setText("Power is not enough", "Move to store?");
	    	popWindow.setYesCallback(new KCallback(){
				@Override
				public void onCallback() {
					System.out.println("");
					popWindow.hide();
					GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
							scrollPane.currentPreview.m_config.getIdx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
				}
	    	});
	    	popWindow.show();
	    }
    }
    private void actionKeyGroup1(){
    	// Clearing first restarts the pulse cleanly when the player taps lock again mid-animation.
    	keyLabelGroup.clearActions();
    	// The origin is the center of the label's text, so the 1.2 scale grows the number in
    	// place.
    	keyLabelGroup.setOrigin(keyLabel.getX() + keyLabel.getTextBounds().width / 2, keyLabel.getY() + keyLabel.getTextBounds().height / 2);
    	keyLabel.setColor(0.8f, 0.4f, 0.4f, 1.0f);
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				actionKeyGroup2();
				super.end();
			}
		};
		sta.setScale(1.2f);
		sta.setDuration(0.1f);
		keyLabelGroup.addAction(sta);
    }
    
    private void actionKeyGroup2(){
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				keyLabel.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				super.end();
			}
		};
		sta.setScale(1.0f);
		sta.setDuration(0.1f);
		keyLabelGroup.addAction(sta);
    }
    
    public void showNotEnoughKeyPopWindow(){
    	actionKeyGroup1();
    	popWindow.setText("Key is not enough", "Move to store?");
    	popWindow.setYesCallback(new KCallback(){
			@Override
			public void onCallback() {
				System.out.println("");
				popWindow.hide();
				GameManager.getInstance().setLastPartAndIdx(scrollPane.currentPreview.m_config.getPartId(),
						scrollPane.currentPreview.m_config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
			}
    	});
    	popWindow.show();
    }
	
    public void hidePopWindow(){
    	popWindow.hide();
    }
    
	private void flushStr() {
		// Strength is shown out of a fixed maximum of 20.
		coinStr = "" + GameManager.getInstance().getGameData().getCoinNum();
		strengthStr = GameManager.getInstance().getGameData().getStrength() + "/20";
		keyStr = "" + GameManager.getInstance().getGameData().getKeyNum();
		float st = GameManager.getInstance().getStrengthTime();
		stStr = "";
        // The cast binds before the division: st = 125.7 gives (int)st = 125, so 125 / 60 = 2 and
        // 125 % 60 = 5. Zero-padding both parts gives "02:05".
        if((int)st/60 < 10){
        	stStr = stStr + "0";
        }
        stStr = stStr + (int)st/60;
        stStr = stStr + ":";
        if((int)st%60 < 10){
        	stStr = stStr + "0";
        }
        stStr = stStr + (int)st%60;
		keyLabel.setText(keyStr);
		// Right-aligns the text: the label starts at 99 minus the text width, so its right edge
		// stays at x 99. It is also centered vertically and lowered 4 px.
		keyLabel.setPosition(99 - font.getBounds(keyStr).width, keyGroup.getHeight() / 2 - font.getBounds(keyStr).height / 2 - 4);
		moneyLabel.setText(coinStr);
		moneyLabel.setPosition(119 - font.getBounds(coinStr).width, moneyGroup.getHeight() / 2 - font.getBounds(coinStr).height / 2 - 4);
	}
	
	/**
	 * Nothing in this class changes it from -1, so the strength test in render depends only on
	 * strength being above zero.
	 */
	private int tmpStrength = -1;
	@Override
	public void render(float delta) {
		// dispose sets stopRender, so no frame touches the disposed stage or font.
		if(!stopRender){
			// Stepped every frame, but it only counts while a touch has it resumed.
			accumulator.step(delta);
			
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			if (stage != null) {
				stage.act();
				
				//流逝计时器
				if (isPowerFree) {
					accumulator2.step(delta);
					// When the count-down reaches zero, the badge and timer are hidden, the
					// strength label comes back and the saved power-free flag is cleared.
					if (accumulator2.getValue() <= 0) {
						powerFreeImg.clearActions();
						powerFreeImg.setVisible(false);
						powerFreeNum.setVisible(false);
						isPowerFree = false;
						strengthLabel.setVisible(true);
						GameManager.getInstance().getGameData().setPowerFree(false);
					} else {
						powerFreeNum.setHour(accumulator2.getHour());
						powerFreeNum.setMinute(accumulator2.getMinute());
						powerFreeNum.setSecond(accumulator2.getSecond());
					}
				}
				// Positive strength shows "n/20" in blue. At zero, the refill countdown from
				// flushStr is shown in the pink-red style.
				if (GameManager.getInstance().getGameData().getStrength() > 0 && GameManager.getInstance().getGameData().getStrength() != tmpStrength) {
					flushStr();
					strengthLabel.setStyle(ls11);
					strengthLabel.setText(strengthStr);
					strengthLabel.setPosition(110 - font.getBounds(strengthStr).width, 
							strengthGroup.getHeight() / 2 - font.getBounds(strengthStr).height / 2 - 4);
				} else {
					flushStr();
					strengthLabel.setStyle(ls12);
					strengthLabel.setText(stStr);
					strengthLabel.setPosition(110 - font.getBounds(stStr).width, 
							strengthGroup.getHeight() / 2 - font.getBounds(stStr).height / 2 - 4);
				}
				stage.draw();
				drawSysInfo(stage.getSpriteBatch());
			}
			super.render(delta);
		}
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void dispose() {
		// Set first so that a render call after disposal skips its body.
		stopRender = true;
		if(font!=null){
			font.dispose();
			font = null;
		}
		// Only the references are dropped for the batch; the Stage was built with it, so it does
		// not dispose it.
		stage.dispose();
		stage = null;
		batch = null;
		if(scrollPane != null){
			scrollPane.dispose();
			scrollPane = null;
		}
		super.dispose();
		// Atlases are released only at the low performance setting, and the thumbnail atlas
		// released matches the one init() chose for this part.
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_select");
			if (part.getPartId() == 1) {
				ResourceManager.getInstance().releaseTextureAtlas("thief_thumbnail_first");
			} else {
				ResourceManager.getInstance().releaseTextureAtlas("thief_thumbnail_second");
			}
		}
	}
	
	@Override
	public void onBack() {
		// Hardware back does the same as the on-screen back button: it returns to the first
		// selection screen.
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_FIRST_SELECT);
		System.out.println("");
		super.onBack();
	}
}
