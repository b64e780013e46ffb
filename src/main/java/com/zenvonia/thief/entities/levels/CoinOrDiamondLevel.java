/*
 * Runs a timed comparison level. Each round a safe door opens on a pile of coins and a pile of
 * diamonds, placed at random in the upper or lower slot, and the player taps the slot holding the
 * larger pile. A round flows newRound → showPasswordLock (indicator lights, handle turn) →
 * openDoorOk (deal and start timing) → tap → handAction (grab animation) → judgeResult, which
 * either schedules the next round or ends the level. The shared accumulator times reactions only
 * while a round is open; five correct rounds give success, and a wrong pick or reaching the
 * configured timeout gives defeat. Before play, the same deal and grab repeat as a tutorial until
 * the player taps.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

import java.util.Comparator;

public class CoinOrDiamondLevel extends GameLevel {

	/**
	 * Counts shown beside the upper and lower piles in the tutorial; set only by openDoorOk when
	 * dealing a tutorial round.
	 */
	private int topNum, bottomNum;
	/**
	 * Tutorial count images; guideAction removes the previous pair before each redeal.
	 */
	private Image topNumImg, bottomNumImg;
	private DefeatLayer defeatLayer;
	/**
	 * Interim layer shown 0.5 s after a defeat and removed when defeatLayer takes its place.
	 */
	private LoseLayer loseLayer;
	
	// 关卡参数
	private int currentRound = 0;                                    // 当前回合数
	/**
	 * Indexed by currentRound before it is incremented, so live rounds use entries 0 to 4; the
	 * smaller pile gets base + 1 or base + 2 (round 0: 3 or 4).
	 */
	private final int[] roundBaseNum = { 2, 4, 6, 8, 10 };    // 每轮基础数
	/**
	 * Added to the smaller count to give the larger one. Round 0 with 3 gives 7, and round 4 with
	 * 12 gives 13, so no pile exceeds the 15 slots randomCoinAndDiamond lays out.
	 */
	private final int[] roundDifference = { 4, 3, 2, 2, 1 };   // 每轮差值
	/**
	 * Sum of (accumulator value × 100) over correct rounds; it is divided by the round count only
	 * on success, so a defeat rates the running sum.
	 */
	private int avgTime = 0;                                         // 时间

	// 游戏数据
	private Image[][] btn_lights_off = new Image[4][4]; // 指示灯
	/**
	 * One lit light per column of the 4×4 grid, placed over a random row by showPasswordLock.
	 */
	private Image[] btn_lights = new Image[4]; // 指示灯
	
	/**
	 * Occupancy flags for the 15 pile slots (1 = item placed) and the pile sizes for the current
	 * deal.
	 */
	private int coin_num = 0, diamond_num = 0, has_coin[] = new int[15], has_diamond[] = new int[15];
	/**
	 * top_is_coin: the coin pile sits in the upper slot. isTakeCoin: the pile being grabbed, set
	 * by the player's tap or, in the tutorial, to the larger pile.
	 */
	private boolean top_is_coin = true, isTakeCoin = true;

	/**
	 * Taps are acted on only while true. It is set when a live round is dealt and cleared by the
	 * first tap, so a second tap cannot start another grab.
	 */
	private boolean isRoundStart = false;
	/**
	 * Reaction timer; it is resumed only when a live round is dealt and paused by a grab, a finish
	 * or a pause.
	 */
	private Accumulator accumulator = new Accumulator();

	// 活动变量
	int btnLightIdx = 0;
	int evaluate_level = 0;// 评价等级，0~5
	
	private BitmapFont font;
	
	// UI
	private Group backGroup, oldGroup, centerGroup, pocketBackGroup, moneyGroup, pocketFrontGroup, topGroup, bottomGroup, frontGroup, uiGroup;
	/**
	 * Door, screen and handle images form the closed-safe view, and door2 with the pockets forms
	 * the open view; closeDoor and openDoorOk swap their visibility.
	 */
	private Image bg, pocket2, pocket1, door1;
	private Image screen;
	private Image handleBg, handle;
	private Image door2;
	private Image hand;

	private KEvaluate eval;
	/**
	 * Invisible hit areas over the upper (y 480) and lower (y 260) pile slots. They live in
	 * uiGroup, which is hidden while the door is closed.
	 */
	private Actor topBtn, bottomBtn;
	private Image scoreBoard;
	private TimeShow timeShow;
	private ImageButton pause;
	
	/**
	 * Builds the layered scene. Groups added to the stage later draw over earlier ones, and
	 * moneyGroup sits between the two pocket layers so the piles appear inside the pocket.
	 */
	public CoinOrDiamondLevel(final LevelConfig config) {
		super(config);

		eval = new KEvaluate();
		
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.setScale(0.55f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		backGroup = new Group();
		stage.addActor(backGroup);
		oldGroup = new Group();
		stage.addActor(oldGroup);
		centerGroup = new Group();
		stage.addActor(centerGroup);
		pocketBackGroup = new Group();
		centerGroup.addActor(pocketBackGroup);
		moneyGroup = new Group();
		centerGroup.addActor(moneyGroup);
		pocketFrontGroup = new Group();
		centerGroup.addActor(pocketFrontGroup);
		topGroup = new Group();
		moneyGroup.addActor(topGroup);
		bottomGroup = new Group();
		moneyGroup.addActor(bottomGroup);
		frontGroup = new Group();
		stage.addActor(frontGroup);
		uiGroup = new Group();
		stage.addActor(uiGroup);

		final TextureAtlas atls1 = ResourceManager.getInstance().getTextureAtlas("thief_coin_or_diamond");
		final TextureAtlas atls2 = ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		Sprite sp;
		sp = atls1.createSprite("bg");
		bg = new Image(sp);
		backGroup.addActor(bg);

		sp = atls1.createSprite("pocket2");
		pocket2 = new Image(sp);
		pocketBackGroup.addActor(pocket2);
		pocket2.setPosition(120 + 1, 20);
		
		sp = atls1.createSprite("pocket1");
		sp.getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		pocket1 = new Image(sp);
		pocketFrontGroup.addActor(pocket1);
		pocket1.setPosition(120, -28);

		sp = atls1.createSprite("door1");
		door1 = new Image(sp);
		door1.setPosition(28, 85);
		frontGroup.addActor(door1);

		sp = atls1.createSprite("screen");
		screen = new Image(sp);
		screen.setPosition(175, 550);
		frontGroup.addActor(screen);

		sp = atls1.createSprite("handle_bg");
		handleBg = new Image(sp);
		handleBg.setPosition(110, 470);
		frontGroup.addActor(handleBg);

		sp = atls1.createSprite("handle");
		handle = new Image(sp);
		handle.setPosition(75, 489);
		frontGroup.addActor(handle);

		sp = atls1.createSprite("door2");
		door2 = new Image(sp);
		door2.setPosition(440, 35);
		frontGroup.addActor(door2);

		// Lay out the 4×4 grid of unlit lights: column i at x = 178 + 32i, row j at y = 440 + 26j.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				sp = atls1.createSprite("btn_light_off");
				btn_lights_off[i][j] = new Image(sp);
				btn_lights_off[i][j].setPosition(i * 32 + 178, j * 26 + 440);
				frontGroup.addActor(btn_lights_off[i][j]);
			}
		}
		for (int i = 0; i < 4; i++) {
			sp = atls1.createSprite("btn_light");
			btn_lights[i] = new Image(sp);
			// Hidden until showPasswordLock positions it; closeDoor and openDoorOk hide the lights
			// again.
			btn_lights[i].setVisible(false);
			frontGroup.addActor(btn_lights[i]);
		}

		sp = atls1.createSprite("hand");
		hand = new Image(sp);
		hand.setVisible(false);
		frontGroup.addActor(hand);

		topBtn = new Actor();
		topBtn.setSize(480, 150);
		topBtn.setPosition(0, 480);
		uiGroup.addActor(topBtn);
		// Tapping the upper area grabs whichever pile is shown there. The hand is first parked at
		// the start point for an upper grab, and the animation moves it in from there.
		topBtn.addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x,	float y, int pointer, int button) {
				if (isRoundStart) {
					hand.setPosition(480, 40);
					if (!top_is_coin) {
						takeDiamond();
					} else {
						takeCoin();
					}
				}
				// Returning false means this listener asks for no touchUp or drag events for this
				// touch.
				return false;
			}
		});

		bottomBtn = new Actor();
		bottomBtn.setSize(480, 150);
		bottomBtn.setPosition(0, 260);
		uiGroup.addActor(bottomBtn);
		bottomBtn.addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isRoundStart) {
					// Start point for a lower grab, 190 below the upper one.
					hand.setPosition(480, -150);
					if (top_is_coin) {
						takeDiamond();
					} else {
						takeCoin();
					}
				}
				return false;
			}
		});

		sp = atls2.createSprite("scoreboard");
		scoreBoard = new Image(sp);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);

		sp = atls2.createSprite("stopup");
		Sprite downSp = atls2.createSprite("stopdown");
		pause = new ImageButton( new TextureRegionDrawable(sp), new TextureRegionDrawable(downSp));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Ignored after the level ends or while it is already paused.
				if(!isFinish && !isPause){
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);

		stage.addActor(eval);
		
		// guide UI
		guideGroup = new Group();
		// Full-window group added last, so it lies on top and any tap on it ends the tutorial.
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		guideMask = new Image(atls2.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);
		// Reparenting pulls centerGroup (pockets and piles) into guideGroup above the mask, so the
		// piles stay bright during the tutorial. guideEnd moves it into oldGroup, which sits at
		// the same depth as centerGroup's stage slot.
		guideGroup.addActor(centerGroup); 
		guideWord1 = new Image(atls2.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240 - guideWord1.getWidth()/2, 692);
		
		guideHand = new Image(atls2.createSprite("guide_hand"));
		guideHand.setOrigin(0, 200);
		guideGroup.addActor(guideHand);
		
		numGroup = new Group();
		guideGroup.addActor(numGroup);
		
		Color c = new Color();
		c.set(1,1,1,1);
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, c);
		tipLabel = new Label("Choose which has more in quantity.", labelStyle);
		// Centres the label on x = 240 using the font's measured text width.
		tipLabel.setPosition(240-(font.getBounds("Choose which has more in quantity.").width/2), 400);
		guideGroup.addActor(tipLabel);
		
		
		numTexAtls = atls2;
	}
	
	private Group guideGroup;
	private Image guideMask, guideWord1, guideHand;
	private Group numGroup;
	private Label tipLabel;
	private TextureAtlas numTexAtls;
	
	//教程
	public void guideAction() {
		// guideGroup is null once the tutorial has ended, and that stops the loop when handAction
		// finishes a demonstration grab.
		if(guideGroup != null) {
			if(topNumImg != null){
				topNumImg.remove();
			}
			if(bottomNumImg != null){
				bottomNumImg.remove();
			}
			guideHand.setVisible(false);
			topGroup.clear();
			bottomGroup.clear();
			// Deals a tutorial round directly, skipping the lock animation; the deal starts the
			// count display chain.
			openDoorOk(true);
		}
	}
	
	/**
	 * Final step of the tutorial chain: parks the hand at the start point of the larger pile's
	 * slot and plays the grab with isGuide true, which ends by calling guideAction to deal again.
	 */
	public void guideHandAction() {
		if(guideGroup != null) {
			
			guideHand.setRotation(140);
			guideHand.setVisible(true);
		
			// isTakeCoin holds the larger pile here, so equality with top_is_coin means the larger
			// pile is on top.
			if(top_is_coin == isTakeCoin) {
				hand.setPosition(480, 40);
				guideHand.setPosition(700, 100);
			}
			else {
				hand.setPosition(480, -150);
				guideHand.setPosition(700, -150);
			}
			
			handAction(true);
		}
	}
	
	/**
	 * Waits 0.6 s after a tutorial deal, then shows the upper count. The action keeps returning
	 * false and removes itself once it has fired.
	 */
	public void delayAction() {
		
		if(guideGroup != null) {
			guideGroup.addAction(new Action() {
				float delay = 0.6f;
				float time = 0;
				public boolean act(float delta) {
					time +=delta;
					if(time > delay) {
						showTopNumAction();
						guideGroup.removeAction(this);
					}
					return false;
				}
			});
		}		
	}
	
	/**
	 * Pops the upper count in by scaling from 0 to 1 over 0.2 s, and the end hook chains
	 * showDelayAction. The sprite name is built from the count, e.g. "timenum" + 4.
	 */
	public void showTopNumAction() {
		
		if(guideGroup != null) {
			topNumImg = new Image(numTexAtls.createSprite("timenum"+topNum));
			topNumImg.setPosition(40, 500);
			topNumImg.setOrigin(topNumImg.getWidth()/2, topNumImg.getHeight()/2);
			topNumImg.setScale(0);
			numGroup.addActor(topNumImg);
			
			ScaleToAction sta = new ScaleToAction(){
				protected void end () {
					showDelayAction();
					super.end();
				}
			};
			sta.setDuration(0.2f);
			sta.setScale(1);
			topNumImg.addAction(sta);
		}
	}
	
	/**
	 * Waits 0.3 s on topNumImg, then shows the lower count.
	 */
	public void showDelayAction() {
		topNumImg.addAction(new Action(){
			float time = 0;
			float delay = 0.3f;
			public boolean act(float delta) {
				time +=delta;
				if(time > delay) {
					showBottomNumAction();
					topNumImg.removeAction(this);
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Pops in the lower count like showTopNumAction, then waits 0.6 s on guideGroup before the
	 * demonstration grab.
	 */
	public void showBottomNumAction() {
		
		bottomNumImg = new Image(numTexAtls.createSprite("timenum"+bottomNum));
		bottomNumImg.setPosition(40, 290);
		bottomNumImg.setOrigin(topNumImg.getWidth()/2, topNumImg.getHeight()/2);
		bottomNumImg.setScale(0);
		numGroup.addActor(bottomNumImg);
		
		ScaleToAction sta = new ScaleToAction(){
			protected void end () {
				guideGroup.addAction(new Action() {
					float delay = 0.6f;
					float time = 0;
					public boolean act(float delta) {
						time +=delta;
						if(time > delay) {
							guideHandAction();
							guideGroup.removeAction(this);
						}
						return false;
					}
				});
				super.end();
			}
		};
		sta.setDuration(0.2f);
		sta.setScale(1);
		bottomNumImg.addAction(sta);
	}

	/**
	 * Runs when the tutorial is tapped. Removing guideGroup from the stage stops the number and
	 * delay actions inside it, and the null makes the guide methods do nothing. Clearing the
	 * hand's actions stops a demonstration grab midway, and clearAllTimer drops pending timers
	 * before Go321.
	 */
	public void guideEnd() {
		oldGroup.addActor(centerGroup); 
		guideGroup.remove();
		guideGroup = null;
		hand.clearActions();
		hand.setRotation(0);
		closeDoor();
		TimerManager.getInstance().clearAllTimer();
		hand.setVisible(false);
		Go321();
	}
	
	/**
	 * 显示锁屏
	 */
	private void showPasswordLock(final boolean isGuide) {
		// Plays the lock animation with a 0.05 s Timer. Calls with btnLightIdx 0 to 3 each light
		// one column at a random row from 0 to 2. The call at index 4 resets the index and turns
		// the handle 70 degrees, and 0.5 s after the turn ends it calls openDoorOk.
		TimerManager.getInstance().addTimer(new Timer(0.05f, 5, new TimerCallback() {
			public void OnTimer() {
				if (btnLightIdx < 4) {
					btn_lights[btnLightIdx].setPosition(btnLightIdx * 32 + 178, (int) (Math.random() * 3) * 26 + 440);
					btn_lights[btnLightIdx].setVisible(true);
				} else if (btnLightIdx == 4) {
					btnLightIdx = 0;

					// 手柄打开动画
					RotateByAction rotateHandle = new RotateByAction() {
						@Override
						protected void end() {
							super.end();
							TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
								@Override
								public void OnTimer() {
									openDoorOk(isGuide);
								}
							}));
						}
					};
					rotateHandle.setAmount(70f);
					rotateHandle.setDuration(0.1f);
					handle.addAction(rotateHandle);

					// Returning here skips the increment, so btnLightIdx stays 0 for the next
					// lock.
					return;

				}
				btnLightIdx++;
			}
		}));
	}
	
	/**
	 * Resets to the closed-door view with the timer cleared and paused, disables the pause button
	 * until gameStart, and starts the tutorial loop.
	 */
	public void initLevel() {
		super.initLevel();
		closeDoor();
		accumulator.clear();
		accumulator.pause();
		pause.setTouchable(Touchable.disabled);
		guideAction();
	}

	/**
	 * Enables pausing and deals the first round one second later.
	 */
	public void gameStart() {
		this.isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		TimerManager.getInstance().addTimer(new Timer(1, new TimerCallback() {
			public void OnTimer() {
				newRound();
			}
		}));

	}

	/**
	 * Resets the reaction timer and keeps it paused through the lock animation; openDoorOk resumes
	 * it once the piles are dealt.
	 */
	private void newRound() {

		accumulator.clear();
		accumulator.pause();

		openDoor(false);
	}

	/**
	 * Spreads coin and diamond piles over 15 fixed slots each and sends them at random to the
	 * upper or lower area. Each count must be at most 15, because with more the slot search below
	 * would never find a free slot; hence the early return.
	 */
	private void randomCoinAndDiamond(int coin, int dia) {

		if (coin > 15 || dia > 15) {
			System.out.println("");
			return;
		}

		int idx;
		for (int i = 0; i < 15; i++) {
			has_coin[i] = 0;
			has_diamond[i] = 0;
		}
		for (int i = 0; i < coin; i++) {
			// Pick a random slot, then probe forward to the next free one, wrapping from 14 to 0.
			// For example, drawing slot 3 while slots 3 and 4 are taken lands on 5.
			idx = (int) (Math.random() * 15);
			while (has_coin[idx] != 0) {
				idx = (idx + 1) % 15;
			}
			has_coin[idx] = 1;
		}
		for (int i = 0; i < dia; i++) {
			idx = (int) (Math.random() * 15);
			while (has_diamond[idx] != 0) {
				idx = (idx + 1) % 15;
			}
			has_diamond[idx] = 1;
		}
		final TextureAtlas atls1 = ResourceManager.getInstance().getTextureAtlas("thief_coin_or_diamond");
		
		// Slot layout: indices 0 to 5 form a front row at y 0, 6 to 10 a middle row at y 30
		// shifted by 25, and 11 to 14 a back row at y 50, which is added first and so drawn
		// behind.
		float pos_x_s[] = new float[] { 0, 50, 100, 150, 200, 250, 25, 75, 125,
				175, 225, 50, 100, 150, 200 };
		float pos_y_s[] = new float[] { 0, 0, 0, 0, 0, 0, 30, 30, 30, 30, 30,
				50, 50, 50, 50 };
		for (int i = 14; i >= 0; i--) { // 为了让序号大的出现在序号小的前面

			if (has_coin[i] == 1) {
				Sprite coin_sp = atls1.createSprite("coin");
				Image item_img = new Image(coin_sp);
				// Coins get ±20 x and ±10 y jitter; diamonds below get half that.
				item_img.setPosition((float) (pos_x_s[i] + Math.random() * 40 - 20),
									(	float) (pos_y_s[i] + Math.random() * 20 - 10));
				topGroup.addActor(item_img);
			}

			if (has_diamond[i] == 1) {
				Sprite diamond_sp = atls1.createSprite("diamond");
				Image item_img = new Image(diamond_sp);
				item_img.setPosition((float) (pos_x_s[i] + Math.random() * 20 - 10),
									(float) (pos_y_s[i] + Math.random() * 10 - 5));
				bottomGroup.addActor(item_img);
			}

		}

		// The coins go to the upper area (y 480) or the lower one (y 260) with equal odds, and the
		// diamonds take the other; these match the tap areas' positions.
		if (Math.random() > 0.5) {
			topGroup.setPosition(60, 480);
			bottomGroup.setPosition(60, 260);
			top_is_coin = true;
		} else {
			bottomGroup.setPosition(60, 480);
			topGroup.setPosition(60, 260);
			top_is_coin = false;
		}
		
		// 按Y坐标排序,下方的组先绘制
		com.badlogic.gdx.utils.Array<Actor> children = moneyGroup.getChildren();
		children.sort(new Comparator<Actor>(){
			@Override
			public int compare(Actor lhs, Actor rhs) {
				return lhs.getY()<rhs.getY() ? -1 : 1;
			}
		});
	}

	/**
	 * Plays the grab as a chain of actions whose end hooks start the next step. The hand moves in
	 * by (-300, 50) and rotates 30 degrees, then the chosen pile's items fly to the pocket while
	 * the hand rotates back, and it moves out by (300, -50). The accumulator is paused first, so
	 * grab time is not counted. The last step judges a live round or, in the tutorial, deals
	 * again.
	 */
	private void handAction(final boolean isGuide) {

		accumulator.pause();

		hand.setVisible(true);
		hand.setOrigin(380, 200);
		MoveByAction moveIn = new MoveByAction() {
			@Override
			protected void end() {
				super.end();

				RotateByAction rotateIn = new RotateByAction() {
					@Override
					protected void end() {
						super.end();

						// 手伸入完毕,收取硬币或钻石
						if (isTakeCoin) {
							// referenceCount counts unfinished item moves, starting from the pile
							// size laid out by randomCoinAndDiamond; the last move to end clears
							// the pile.
							referenceCount = coin_num;
							SoundEffectManager.getInstance().playSound("gold_collect");
							for (Actor actor : topGroup.getChildren()) {
								MoveToAction move = new MoveToAction(){
									@Override
									protected void end() {
										super.end();
										referenceCount --;
										if(referenceCount == 0){
											topGroup.clear();
										}
									}
								};
								// The target is in the pile group's own coordinates, so
								// subtracting the group's position lands every item at (196, 50)
								// in moneyGroup.
								move.setPosition(196 - topGroup.getX(), 50 - topGroup.getY());
								move.setDuration(0.2f);
								actor.addAction(move);
							}
						} else {
							referenceCount = diamond_num;
							SoundEffectManager.getInstance().playSound("diamond_collect");
							for (Actor actor : bottomGroup.getChildren()) {
								MoveToAction move = new MoveToAction(){
									@Override
									protected void end() {
										super.end();
										referenceCount --;
										if(referenceCount == 0){
											bottomGroup.clear();
										}
									}
								};
								// Diamonds land at (196, 0), 50 below the coins' target.
								move.setPosition(196 - bottomGroup.getX(), 0 - bottomGroup.getY());
								move.setDuration(0.2f);
								actor.addAction(move);
							}
						}

						// 手的回转动画
						RotateByAction rotateOut = new RotateByAction() {
							@Override
							protected void end() {
								super.end();

								// 手的复原动画
								MoveByAction moveOut = new MoveByAction() {
									@Override
									protected void end() {
										super.end();
										if (!isGuide) {
											judgeResult();
										} else {
											guideAction();
										}
									}

								};
								// Undoes moveIn's (-300, 50), returning the hand to where the tap
								// placed it.
								moveOut.setAmount(300, -50f);
								moveOut.setDuration(0.1f);
								hand.addAction(moveOut);
							}
						};
						rotateOut.setAmount(-30f);
						rotateOut.setDuration(0.2f);
						hand.addAction(rotateOut);
					}
				};
				rotateIn.setAmount(30f);
				rotateIn.setDuration(0.2f);
				hand.addAction(rotateIn);
			}
		};
		moveIn.setAmount(-300f, 50f);
		moveIn.setDuration(0.1f);
		hand.addAction(moveIn);
	}
	/**
	 * Shared countdown of pending item moves for the current grab.
	 */
	private int referenceCount = 0;

	private void takeCoin() {
		// Cleared first so further taps are ignored until the next round is dealt.
		isRoundStart = false;
		isTakeCoin = true;
		System.out.println("take coin");
		handAction(false);
	}

	private void takeDiamond() {
		isRoundStart = false;
		isTakeCoin = false;
		System.out.println("take diamond");
		handAction(false);
	}

	/**
	 * The pick is correct when the grabbed pile is strictly larger. Counts never tie, because live
	 * rounds differ by at least 1 and tutorial counts are drawn distinct. A correct pick shows
	 * feedback for its time (accumulator value × 100, e.g. 1.234 gives 123) and adds it to
	 * avgTime.
	 */
	private void judgeResult() {
		if ((coin_num > diamond_num && isTakeCoin)
				|| (coin_num < diamond_num && !isTakeCoin)) {
			
			showEvaluate( (int) (accumulator.getValue() * 100));
			avgTime += accumulator.getValue() * 100;
			
			// currentRound was incremented when the round was dealt, so after the fifth round it
			// equals 5 and the level succeeds. Otherwise the door closes 2 s later and the next
			// round is dealt 1 s after that.
			if (roundBaseNum.length == currentRound) {
				avgTime /= roundBaseNum.length;
				success();
			} else {
				TimerManager.getInstance().addTimer(new Timer(2f, new TimerCallback() {
					public void OnTimer() {
						closeDoor();
						TimerManager.getInstance().addTimer(new Timer(1f, new TimerCallback() {
							public void OnTimer() {
								newRound();
							}
						}));
					}
				}));
			}
		} else {

			// A wrong pick ends the level with the second error string as the tip.
			tip = config.getErrorStr2();
			defeat();
		}
	}

	/**
	 * Shows the closed safe: every light unlit, door, screen and handle visible, pockets and tap
	 * areas hidden, piles removed and feedback cleared. Resetting the handle's origin and rotation
	 * undoes the 70-degree turn from the previous lock animation.
	 */
	private void closeDoor() {
		accumulator.clear();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				btn_lights_off[i][j].setVisible(true);
			}
		}
		for (int i = 0; i < 4; i++) {
			btn_lights[i].setVisible(false);
		}
		screen.setVisible(true);
		topGroup.clear();
		bottomGroup.clear();
		door1.setVisible(true);
		handleBg.setVisible(true);
		handle.setVisible(true);
		door2.setVisible(false);
		pocket1.setVisible(false);
		pocket2.setVisible(false);
		uiGroup.setVisible(false);
		handle.setOrigin(60, 12);
		handle.setRotation(0);
		eval.showNone();
	}

	/**
	 * Runs the lock animation; openDoorOk follows when it finishes.
	 */
	private void openDoor(boolean isGuide) {
		showPasswordLock(isGuide);
	}

	/**
	 * Shows the open safe and deals a round. Live rounds take their counts from currentRound's
	 * tables; the tutorial uses two distinct values from 1 to 5, ordered so that lessNum <
	 * moreNum.
	 */
	private void openDoorOk(boolean isGuide) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				btn_lights_off[i][j].setVisible(false);
			}
		}
		for (int i = 0; i < 4; i++) {
			btn_lights[i].setVisible(false);
		}
		screen.setVisible(false);
		door1.setVisible(false);
		handleBg.setVisible(false);
		handle.setVisible(false);
		door2.setVisible(true);
		pocket1.setVisible(true);
		pocket2.setVisible(true);
		uiGroup.setVisible(true);

		// Math.random() * 2 + 1 lies in [1, 3), so the cast gives base + 1 or base + 2; in round 2
		// that is 7 or 8, making moreNum 9 or 10.
		int lessNum = (int) (roundBaseNum[currentRound] + Math.random() * 2 + 1);
		int moreNum = lessNum + roundDifference[currentRound];
		
		if(isGuide){
			lessNum = (int) (Math.random()*5+1);
			moreNum = (int) (Math.random()*5+1);
			
			while(moreNum == lessNum){
				moreNum = (int) (Math.random()*5+1);
			}
			
			if(lessNum > moreNum){
				int t = lessNum;
				lessNum = moreNum;
				moreNum = t;
			}
		}
		
		// Whether the random value is even or odd decides, about evenly, which pile is the smaller
		// one.
		if ((int) (Math.random() * 100) % 2 == 0) {
			coin_num = lessNum;
			diamond_num = moreNum;
			
			// The tutorial demonstrates grabbing the larger pile.
			if(isGuide){
				isTakeCoin = false;
			}
		} else {
			coin_num = moreNum;
			diamond_num = lessNum;
			
			if(isGuide){
				isTakeCoin = true;
			}
		}
	
		System.out.println("" + coin_num);
		System.out.println("\ufffd\ufffd\u02af\ufffd\ufffd\ufffd\ufffd:" + diamond_num);
		
		// 随机钻石和硬币
		randomCoinAndDiamond(coin_num, diamond_num);
	
		// Only a live round accepts taps, advances the round counter and starts timing.
		if (!isGuide) {		
			isRoundStart = true;
			currentRound++;
			accumulator.resume();
		}
	
		// The tutorial records each slot's count for display and starts the count animation chain.
		if(isGuide) {
			if(top_is_coin) {
				topNum = coin_num;
				bottomNum = diamond_num;
			} else {
				topNum = diamond_num;
				bottomNum = coin_num;
			}
			delayAction();
		}
	}

	/**
	 * On each frame, while not paused, stage actions and the reaction timer advance; when paused
	 * only the pause layer acts. The timeout check runs every frame, but defeat acts only once
	 * because of isFinish.
	 */
	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			super.renderLevel(deltaTime);

			if (!isPause) {
				stage.act();
				accumulator.step(deltaTime);
			} else if (pauseLayer != null) {
				pauseLayer.act(deltaTime);
			}

			// 判断失败
			if (!isFinish && accumulator.getValue() >= this.config.getTimeout()) {
				// Clamp so the displayed time stops at the limit.
				accumulator.setValue(this.config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			}

			this.timeShow.setMinute(accumulator.getSecond());
			this.timeShow.setSecond(accumulator.getTicks());

			stage.draw();

		} // if (stage != null)
	}

	/**
	 * Releases the font and the defeat layer; the shared atlases are released only on
	 * low-performance devices.
	 */
	@Override
	public void destroyLevel() {
		super.destroyLevel();
		
		if (font != null) {
			font.dispose();
		}
		
		if(defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_coin_or_diamond");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	/**
	 * Runs once per level because of isFinish. It stops the timer, rates avgTime, shows the lose
	 * layer after 0.5 s, and after 2.5 s swaps in the defeat layer with the result, relying on the
	 * earlier timer having already created loseLayer.
	 */
	private void defeat() {
		if (!isFinish) {
			System.out.println("");
			isFinish = true;
			accumulator.pause();

			evaluate();

			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			
			TimerManager.getInstance().addTimer(new Timer(2.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(false);
					gr.setEvaluateLevel(evaluate_level);
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					
					loseLayer.remove();

					defeatLayer = new DefeatLayer(gr);
					stage.addActor(defeatLayer);
					isShowLose = true;

				}
			}));

		}
	}
	
	/**
	 * Runs once because of isFinish, and 0.5 s later hands the result with its rating to
	 * GameManager.finishLevel.
	 */
	private void success() {
		if (!isFinish) {
			System.out.println("");

			isFinish = true;
			accumulator.pause();
			
			evaluate();
			
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(true);
					gr.setEvaluateLevel(evaluate_level);
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					GameManager.getInstance().finishLevel(gr);
				}
			}));
		}
	}

	/**
	 * Checks the thresholds from S to E and takes the first one avgTime does not exceed; above E
	 * it still rates E.
	 */
	private void evaluate() {
		if (avgTime <= this.config.getEvaluateS()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (avgTime <= this.config.getEvaluateA()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (avgTime <= this.config.getEvaluateB()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (avgTime <= this.config.getEvaluateC()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (avgTime <= this.config.getEvaluateD()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (avgTime <= this.config.getEvaluateE()) {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			this.evaluate_level = StaticValue.EVALUATE_LEVEL_E;// 未达到E评级
		}
	}

	/**
	 * Guarded by isPause so the timer manager and accumulator are paused only once, even on
	 * repeated calls.
	 */
	@Override
	public void pause() {
		if (!isPause) {
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("");
		}
		super.pause();
	}

	/**
	 * Resumes the reaction timer only during an open, untapped round, so door and grab animations
	 * stay untimed.
	 */
	@Override
	public void resume() {
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");

			if (!isFinish && isRoundStart) {
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		}
		super.resume();
	}
	
	/**
	 * Per-round feedback uses only the S, B and D thresholds: at or under S gives showFantastico,
	 * at or under B perfect, at or under D good, and anything above that bad.
	 */
	private void showEvaluate(int time){
		
		if(time <= this.config.getEvaluateS()){
			eval.showFantastico();
		} else if(time <= this.config.getEvaluateB()) {
			eval.showPerfect();
		} else if( time <= this.config.getEvaluateD()) {
			eval.showGood();
		} else {
			eval.showBad();
		}
		
	}

	/**
	 * While playing, back toggles pause; after the end, it leaves for the selection screen only
	 * once the defeat layer is shown.
	 */
	@Override
	public void onBack() {
		if (!isFinish){
			if (isPause) {
				resume();
			} else {
				pause();
			}
		} else if(defeatLayer != null){
			GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
		}
	}

}
