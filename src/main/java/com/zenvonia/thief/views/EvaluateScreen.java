/*
 * Shows the end-of-level grading screen. The constructor records the result into the shared
 * GameData: counters, sale and bonus flags, and the last played level. It then builds a scene2d
 * Stage on the manager's shared SpriteBatch. init() creates every actor in draw order. actionAll()
 * then attaches a timed Action that lights the grade ladder from the bottom up to the earned
 * grade, after which the grade word, sounds, the hard-part unlock popup and the rating layer
 * appear. Buttons and popups hand off to other screens through GameManager.changeScreen, and
 * dispose() releases the stage and, on low-performance devices, the atlas.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.KCallback;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.entities.common.KPopWindow;
import com.zenvonia.thief.entities.common.KRateLayer;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class EvaluateScreen extends BaseScreen {
	private KPopWindow popWindow;
	private  KRateLayer rateLayer;
	private Stage stage;
	
	private SpriteBatch batch;
	
	private String[] commonStr = {"1", "22", "21"};  //0-帽子，1-黑底，2-path
	/**
	 * Letter prefixes indexed like the first dimension of levelImgs; a sprite name is a prefix
	 * plus a commonStr suffix, so row 2, column 1 loads "C22".
	 */
	private String[] levelStr = {"E", "D", "C", "B", "A", "S"};
	
	private float levelImgPosX = 11;
	/**
	 * Y of each row's grade box on the left strip, one per levelStr entry; the pointer adds
	 * pointerImgPosDeltaYS[i] to the same row's value.
	 */
	private float[] levelBoxImgPosYS = {32, 193, 288, 392, 511, 639};
	private float[] pointerImgPosDeltaYS = {85, 21.5f, 26, 33.5f, 38f, 54.5f};
	
	private float bigWordPosX = 200;
	private float bigWordPosY = 410;
	
	private float replayBtnPosX = 158;
	private float continueBtnPosX = 315;
	private float btnPosY = 140;
	
	private TextureAtlas atlas;
	private Image[][] levelImgs;
	private ImageButton replayBtn;
	private ImageButton continueBtn;
	private Image normalBg;
	private Image sBg;
	private Image evaluateWord;
	private KImage frame;
	private GameResult result;
	/**
	 * Read from GameData in the constructor only for grades of D or better; when true the
	 * animation starts at once and the rating layer is shown at the end of it.
	 */
	private boolean isFirstGameEnd = false;
	
	/**
	 * Container for the falling bills made by generateMoney; added right after the backgrounds so
	 * the bills draw above them but below the grade images.
	 */
	private Group moneyGroup;
	private Image moneyS;
	private Image moneyA;
	private Image moneyB;
	
	private Image pointer;  //指示器
	public EvaluateScreen(GameResult result){
		super();
		
		levelImgs = new Image[6][3];
		
		this.result = result;
		GameData gd=GameManager.getInstance().getGameData();
		// Converts the part id and in-part index into the flat level index passed to each counter
		// call below.
		int levelIdx = gd.getLevelIdxByPartIdAndIdx(this.result.getCurrentPartId(), this.result.getCurrentIdx());
		switch(this.result.getEvaluateLevel()){
		case StaticValue.EVALUATE_LEVEL_E:
			FlurryCounter.flurryLogStageE(levelIdx);
			break;
		case StaticValue.EVALUATE_LEVEL_D:
			FlurryCounter.flurryLogStageD(levelIdx);
			break;
		case StaticValue.EVALUATE_LEVEL_C:
			FlurryCounter.flurryLogStageC(levelIdx);
			break;
		case StaticValue.EVALUATE_LEVEL_B:
			FlurryCounter.flurryLogStageB(levelIdx);
			break;
		case StaticValue.EVALUATE_LEVEL_A:
			FlurryCounter.flurryLogStageA(levelIdx);
			break;
		case StaticValue.EVALUATE_LEVEL_S:
			FlurryCounter.flurryLogStageS(levelIdx);
			break;
		default:
			break;
		}
		// Runs once: the flag is cleared immediately, and the current time becomes the start of
		// the limited-time sale period.
		if(GameManager.getInstance().getGameData().isFirstPassLevel()){
			gd.setFirstPassLevel(false);
			//打开限时折扣开关，记录折扣周期
			gd.setTimeSaleStart(true);
			gd.setTimeSaleStartTime(gd.getCurrentTime());
			FlurryCounter.flurryLogLTOShow();
			
		}
		
		
		// Only grades of D or better count as a pass here: they mark the daily bonus and advance
		// the part's last-played index.
		if(this.result.getEvaluateLevel() >= StaticValue.EVALUATE_LEVEL_D ){
			if(!gd.hasDailyBonus()){ 
				gd.setHasDailyBonus(true);
		    	
			}
			isFirstGameEnd = GameManager.getInstance().getGameData().getFirstGameEnd();
			System.out.println("是否第一次过关: " + isFirstGameEnd);
			
			
			// Part id 1 updates part 1 and every other id updates part 2; the index moves one
			// forward only below 10, e.g. finishing index 3 stores 4 while index 10 stores
			// nothing.
			if(this.result.getCurrentPartId() == 1){   //关卡
				if(this.result.getCurrentIdx() < 10)
					gd.setPart_1_last_play_idx((this.result.getCurrentIdx()+1));
			}else{
				if(this.result.getCurrentIdx() < 10)
					gd.setPart_2_last_play_idx((this.result.getCurrentIdx()+1));
			}
		}
		// isFirstGameEnd has already been read at this point, before this call hands the result to
		// GameData.
		GameManager.getInstance().getGameData().checkGameResult(result);
		
		System.out.println("记录游戏结果");
		
		batch = GameManager.getInstance().getSpriteBatch();
		// The stage must exist before init(), which adds every actor to it; it reuses the
		// manager's batch with a WINDOW_WIDTH by WINDOW_HEIGHT viewport and keepAspectRatio false.
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		
		init();
		// On a first pass the animation starts now; otherwise it is queued through addInterrupt and
		// starts when the manager runs it.
		if(isFirstGameEnd){
			actionAll(this.result.getEvaluateLevel());
		}else{
			GameManager.getInstance().addInterrupt(new KCallback(){
				@Override
				public void onCallback() {
					actionAll(EvaluateScreen.this.result.getEvaluateLevel());
				}
				
			});
		}
	}

	@Override
	public InputProcessor getInputProcessor() {
		// Input goes to the stage, so the buttons, popup and rating layer receive touches.
		return stage;
	}

	public void showPart2OpenPopWindow(){
		// The popup is shared with the other show methods, so each call resets its buttons, text
		// and callback before show().
		popWindow.setOneGoBtn();
		popWindow.setText("You have unlocked ", "hard model");
		popWindow.setYesCallback(new KCallback() {
			@Override
			public void onCallback() {
				System.out.println("弹窗关闭!");
				popWindow.hide();
				GameManager.getInstance().setGamePart(2, 1);
				
				// Switching to the hard part at level 1 before changing screen, so the second select
				// screen loads that part.
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		});
		popWindow.show();
		
	}
	
	public void showPowerFreePopWindow(){
		popWindow.setOneYesBtn();
		popWindow.setText("Keep full power for", "10 minutes");
		// The ten-minute power-free period is flagged and timed from the moment the popup opens,
		// not when it is closed.
		GameManager.getInstance().getGameData().setPowerFree(true);
		GameManager.getInstance().getGameData().setPowerFreeStartTime(GameManager.getInstance().getGameData().getCurrentTime());
		popWindow.setYesCallback(new KCallback() {
			@Override
			public void onCallback() {
				System.out.println("弹窗关闭!");
				popWindow.hide();
			}
		});
		popWindow.show();
	}
	//没足够体力弹窗
	public void showNotEnoughPowerPopWindow(){
		boolean flag=false;
		if(GameManager.getInstance().hasNetwork()){
			// The bonus offer is tried only with a network connection; for a day count of 0, 3 or
			// 5 flag becomes true and the store fallback below is skipped.
			int login_days = DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
			if(login_days==0
					||login_days==3||login_days==5
					){
				flag=true;
				popWindow.setText("Power is not enough", "Collect daily bonus?");
		        popWindow.setYesCallback(new KCallback(){
					@Override
					public void onCallback() {
						System.out.println("弹窗关闭");
						popWindow.hide();
						// Saves the current part and index before leaving for the menu, as the
						// shop branch below also does.
						GameManager.getInstance().setLastPartAndIdx(result.getCurrentPartId(), result.getCurrentIdx());
						GameManager.getInstance().showDailyBonus();   //显示签到
						GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
					}
		        });
		        popWindow.show();
			}
		}
		// Any other day count, or no network, falls through to the shop offer.
		if(flag==false){
			popWindow.setText("Don't have enough power", "Go to the store?");
	        popWindow.setYesCallback(new KCallback() {
				@Override
				public void onCallback() {
					System.out.println("弹窗关闭!");
					popWindow.hide();
					GameManager.getInstance().setLastPartAndIdx(result.getCurrentPartId(), result.getCurrentIdx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP);
					
				}
			});
	        popWindow.show();
		}
	}
	
	
	/**
	 * Actors are added in draw order, so later ones appear on top: backgrounds, bill group, bill
	 * badges, grade images, left frame, pointer, grade word, buttons and finally the popup.
	 */
	private void init(){
		atlas=ResourceManager.getInstance().getTextureAtlas("thief_evaluate");
		normalBg = new Image(atlas.createSprite("bg"));
		stage.addActor(normalBg);
		
		sBg = new Image(atlas.createSprite("Sbg"));
		stage.addActor(sBg);
		sBg.setVisible(false);
		
		moneyGroup = new Group();
		stage.addActor(moneyGroup);
		// The three badge images share position (60, 0) and start hidden; lightOn reveals B, A and
		// S as their rows light, so they accumulate.
		moneyB = new Image(atlas.createSprite("Bmoney"));
		moneyB.setPosition(60, 0);
		stage.addActor(moneyB);
		moneyB.setVisible(false);
		moneyA = new Image(atlas.createSprite("Amoney"));
		moneyA.setPosition(60, 0);
		stage.addActor(moneyA);
		moneyA.setVisible(false);
		moneyS = new Image(atlas.createSprite("Smoney"));
		moneyS.setPosition(60, 0);
		stage.addActor(moneyS);
		moneyS.setVisible(false);
		
		// Builds six rows of three images, all hidden at first: column 0 is the big letter at
		// (bigWordPosX, bigWordPosY), columns 1 and 2 sit on the left strip at x 11 and that row's
		// box y. Example: row 3, column 2 loads "B21" at (11, 392).
		for(int i = 0; i < levelImgs.length; i++)
			for(int j = 0; j < levelImgs[0].length; j++){
				levelImgs[i][j] = new Image(atlas.createSprite(levelStr[i] + commonStr[j]));
				levelImgs[i][j].setVisible(false);
				float x, y;
				if(j == 0){
					x = bigWordPosX; y = bigWordPosY;
				}
				else{
					x = levelImgPosX; y = levelBoxImgPosYS[i];
				}
				levelImgs[i][j].setPosition(x, y);
				stage.addActor(levelImgs[i][j]);
			}
		// The 133 by 800 nine-patch frame is added after the grade images, so it draws over the
		// left strip.
		frame = new KImage(atlas.createPatch("frame_bg"));
		frame.setSize(133, 800);
		frame.setPosition(0, 0);
		stage.addActor(frame);
		
		// Every row starts with its dark base showing, the same state lightOff restores.
		for(int i = 0; i < 6; i++)  //lock level
			levelImgs[i][1].setVisible(true);
		
		pointer = new Image(atlas.createSprite("pointer"));
		// Starts below the screen at y -100 until the first lightOn moves it beside a row.
		pointer.setPosition(0, -100);
		stage.addActor(pointer);
		
		// Checks run from highest to lowest, so S and A get their own words and every other grade
		// from D upward gets "good"; the >= tests rely on the grade constants growing from E to S.
		if(this.result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_S){
			evaluateWord = new Image(atlas.createSprite("fantastico"));
		}else if(this.result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_A){
			evaluateWord = new Image(atlas.createSprite("perfect"));
		}else if(this.result.getEvaluateLevel() >= StaticValue.EVALUATE_LEVEL_D){
			evaluateWord = new Image(atlas.createSprite("good"));
		}else if(this.result.getEvaluateLevel() >= StaticValue.EVALUATE_LEVEL_E){
			evaluateWord = new Image(atlas.createSprite("bad"));
		}
		// Centres the word on the point (300, 350) using its own size.
		evaluateWord.setPosition(300 - evaluateWord.getWidth()/2, 350 - evaluateWord.getHeight()/2);
		stage.addActor(evaluateWord);
		evaluateWord.setVisible(false);
		
		
		Sprite tmp1, tmp2;
		
		tmp1 = atlas.createSprite("replay_up");
		tmp2 = atlas.createSprite("replay_down");
		replayBtn = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		replayBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Replaying needs strength above zero: it loads the same part and index's level
				// config into the tip screen and stops the background music; with no strength the
				// not-enough-power popup opens instead.
				if(GameManager.getInstance().getGameData().getStrength()>0){
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd");
					LevelConfig config = GameManager.getInstance().getGamePart(result.getCurrentPartId()).getLevelConfig(result.getCurrentIdx());
	                GameManager.getInstance().loadLevelTip(config);
		            GameManager.getInstance().changeScreen(StaticValue.SCREEN_TIP);
		            SoundEffectManager.getInstance().StopBGM();
				}else{
					showNotEnoughPowerPopWindow();
				}
				super.clicked(event, x, y);
			}
		});
		replayBtn.setPosition(replayBtnPosX, btnPosY);
		stage.addActor(replayBtn);
		
		tmp1 = atlas.createSprite("continue_up");
		tmp2 = atlas.createSprite("continue_down");
		continueBtn = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		continueBtn.setPosition(continueBtnPosX, btnPosY);
		continueBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				int partId = result.getCurrentPartId();
				int next = result.getCurrentIdx()+1;
				// When the next index exists in this part the selection moves to it, otherwise it
				// stays on the finished level; both cases open the second select screen.
				if(GameManager.getInstance().hasLevel(partId, next)){
					GameManager.getInstance().setGamePart(partId, next);
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
				}else{
					GameManager.getInstance().setGamePart(result.getCurrentPartId(), result.getCurrentIdx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(continueBtn);
		
		// Added last so the shared popup draws over everything created before it.
		popWindow = new KPopWindow(atlas, true);
		stage.addActor(popWindow);
	}
	
	/**
	 * The Action is attached to normalBg, so stage.act() runs it each frame; it returns false to
	 * stay attached until it removes itself.
	 */
	private void actionAll(int level){
		System.out.println("结算场景动画ʼ");
		lightOffAll();
		
		normalBg.addAction(new Action(){
			// Seconds to wait before lighting each row; the timer resets after each row, so rows
			// light 0.1, 0.1, 0.17, 0.25, 0.34 and 0.4 s apart.
			float[] waittime = new float[] {0.1f, 0.1f, 0.17f, 0.25f, 0.34f, 0.4f};
			float time = 0;
			// The action's own counter of the next row to light, starting at the bottom row 0.
			int level = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time > waittime[level]){
					time=0;
					lightOn(level);
					playSoundEffect(level);
					// At S the special background fades in and a second action drops bills in
					// bursts.
					if(level == StaticValue.EVALUATE_LEVEL_S){
						sBg.setColor(1, 1, 1, 0);
						sBg.setVisible(true);
						sBg.addAction(new Action(){
							// Starting at 1.6 with a threshold of 2 makes the first burst of 15
							// bills come 0.4 s after S lights, then one every 2 s; each bill
							// starts at x 80–400 and y 800–1000, above the top of the screen.
							float delayTime = 1.6f;
							@Override
							public boolean act(float delta) {
								delayTime += delta;
								if(delayTime > 2){
									delayTime = 0;
									for(int i = 0; i < 15; i++){
										generateMoney((float)(Math.random() * 320 + 80), (float)(Math.random() * 200) + 800);
									}
								}
								return false;
							}
						});
						sBg.addAction(new Action(){
							float waitTime = 1f;
							float time = 0f;
							@Override
							public boolean act(float delta) {
								// Alpha is time/waitTime before time advances, e.g. 0.5 s in gives
								// half opacity; after 1 s the action removes itself and the last
								// alpha set stays.
								sBg.setColor(1, 1, 1, time/waitTime);
								time += delta;
								if(time > waitTime){
									sBg.removeAction(this);
								}
								return false;
							}
						});
					}
						
					level++;
					
					
					// Once the counter passes the earned grade the sequence ends. For example, a
					// result of 2 lights rows 0, 1 and 2 after 0.1, 0.1 and 0.17 s, then level
					// becomes 3 and this branch runs.
					if(level > result.getEvaluateLevel()){   //达到这个等级文字
						evaluateWord.setVisible(true);
						if(result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_S || result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_A){
							SoundEffectManager.getInstance().playSound("s1");
							// s1 plays now and s2 half a second later through a self-removing
							// action.
							normalBg.addAction(new Action(){
								float time = 0f;
								float delay = 0.5f;
								@Override
								public boolean act(float delta) {
									time += delta;
									if(time > delay){
										SoundEffectManager.getInstance().playSound("s2");
										normalBg.removeAction(this);
									}
									return false;
								}
							});
							//判断是否解锁新关卡
							if(!GameManager.getInstance().getGameData().hasPart2Open()
							   &&!GameManager.getInstance().getLockInfo(2, 1).isLocked){
								// The flag is set before the popup, so it appears only the first
								// time part 2 level 1 is found unlocked.
								GameManager.getInstance().getGameData().setPart2Open(true);
								showPart2OpenPopWindow();
							}
						}else if(result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_B
								|| result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_C
								|| result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_D){
							SoundEffectManager.getInstance().playSound("a2");
						}else if(result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_E){
							SoundEffectManager.getInstance().playSound("ef");
						}
						
						// The rating layer appears only when isFirstGameEnd was true.
						if(isFirstGameEnd)showGotoRate();
						
						// Removing this action stops the sequence; the sBg and bill actions keep
						// running on their own actors.
						normalBg.removeAction(this);
					}
				}
				return false;
			}
			
		});
	}
	
	private void lightOffAll(){
		for(int i = 0; i < 6; i++)
			lightOff(i);
	}
	
	/**
	 * Hides all three images of a row, then shows only its dark base again.
	 */
	private void lightOff(int level){
		for(int i = 0; i < 3; i++)
			levelImgs[level][i].setVisible(false);  //everything else become dark
		levelImgs[level][1].setVisible(true);
	}
	
	private void lightOn(int level){
		// Values outside the E to S range return without changing anything.
		if(!(level >= StaticValue.EVALUATE_LEVEL_E && level <= StaticValue.EVALUATE_LEVEL_S)) return;

		// The big letter appears only for the earned grade, while the badges below stay visible
		// once shown.
		if(result.getEvaluateLevel() == level)
			levelImgs[level][0].setVisible(true);
		
		if(level == StaticValue.EVALUATE_LEVEL_B)
			moneyB.setVisible(true);
		else if(level == StaticValue.EVALUATE_LEVEL_A)
			moneyA.setVisible(true);
		else if(level == StaticValue.EVALUATE_LEVEL_S)
			moneyS.setVisible(true);
		// Swaps the dark base for the lit path and moves the pointer to x 115 beside the row, e.g.
		// row 3 gives y 392 + 33.5 = 425.5.
		levelImgs[level][2].setVisible(true);
		levelImgs[level][1].setVisible(false);  
		pointer.setPosition(115, levelBoxImgPosYS[level] + pointerImgPosDeltaYS[level]);
	}

	@Override
	public void render(float delta) {
		if(stopRender) return;
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if(stage != null){
			// stage.act() advances all actions, including the grading animation and falling bills,
			// before draw().
			stage.act();
			stage.draw();
			
			drawSysInfo(stage.getSpriteBatch());
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}

	@Override
	public void show() {
		super.show();
		// Sends empty message 5 to the platform handler only when ads are enabled.
		if(GameManager.getInstance().isHasAd()){
		Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(5);	
		}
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
		// Disposes the stage, destroys the rating layer if showGotoRate created it, and frees the
		// atlas only on low-performance devices.
		super.dispose();
		
		stage.dispose();
		if(rateLayer!=null){
			rateLayer.destroy();
		}
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_evaluate");
		}
	}

	@Override
	public void onBack() {
		super.onBack();
		// Back always leads to the menu screen after the base handling.
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
	}
	
	/**
	 * Each row's tick plays "e" except the S row, which plays "s".
	 */
	private void playSoundEffect(int level)
	{
		switch(level)
		{
			case StaticValue.EVALUATE_LEVEL_E:SoundEffectManager.getInstance().playSound("e");break;
			case StaticValue.EVALUATE_LEVEL_D:SoundEffectManager.getInstance().playSound("e");break;
			case StaticValue.EVALUATE_LEVEL_C:SoundEffectManager.getInstance().playSound("e");break;
			case StaticValue.EVALUATE_LEVEL_B:SoundEffectManager.getInstance().playSound("e");break;
			case StaticValue.EVALUATE_LEVEL_A:SoundEffectManager.getInstance().playSound("e");break;
			case StaticValue.EVALUATE_LEVEL_S:SoundEffectManager.getInstance().playSound("s");break;
		}
	}
	public void showGotoRate(){
		// Created lazily and added to the stage once; later calls just show the same layer, and
		// its callback opens the power-free popup.
		if(rateLayer==null){
			rateLayer=new KRateLayer(){
				@Override
				public void onCallback() {
					super.onCallback();
					showPowerFreePopWindow();
				}
			};
			stage.addActor(rateLayer);
		}
		rateLayer.show();
	}
	
	private void generateMoney(float x, float y) {
		Image money = new Image(atlas.createSprite("money"));
		// dir picks both tilt and drift: -1 tilts 0 to 30 degrees and drifts left, 1 tilts 0 to
		// -30 degrees and drifts right.
		int dir = Math.random() > 0.5 ? -1 :1;
		if(dir==-1){
			money.setRotation((float)(Math.random()*30));
		}else{
			money.setRotation((float)(Math.random()*-30));
		}
		
		money.setPosition(x, y);
		moneyGroup.addActor(money);
		// Rotation pivots around (50, 24) in the bill's local space.
		money.setOrigin(50,24);
		money.addAction(new Action() {
			// Each bill falls at 300–400 px/s and drifts 20–40 px/s sideways, both scaled by delta
			// in act().
			float speed_y = (float) (300 + Math.random() * 100);
			float speed_x = (float) (20 +Math.random() * 20);
			int dir_x = dir;

			@Override
			public boolean act(float delta) {
				// Removed once it leaves past the left edge or falls off the bottom.
				if (money.getX() < -100 || money.getY() < -100) {
					money.clear();
					money.remove();
				}
				money.translate(speed_x * dir_x * delta, -speed_y * delta);
				return false;
			}
		});
	}
}
