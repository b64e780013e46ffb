/*
 * Runs a four-round timing level. Three terminals each show an amount that starts draining at a
 * per-round speed once a hand sweeps past, and the player taps each terminal to freeze it before
 * it drops below zero. Before play, a looping demo (guideAction, posRunGuide, handClickBtnN,
 * delayAction) drains smaller amounts and stops each one itself near 2, until a tap on the
 * full-screen guide layer calls guideEnd. Each unpaused frame, renderLevel drives the demo or the
 * real drain, chosen by isGameStart. stopPosN freezes counters, finishRound banks the round and
 * schedules newRound or success, and any counter going negative calls defeat. The money, run and
 * tap flags, score and currentRound are shared across these methods and the TimerManager
 * callbacks.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LCDShow;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

/**
 * Terminal N uses moneyN, is_posN_run, can_btn_downN, numN, loseNscreen, btnNdown and stopN, with
 * terminal 1 at the bottom of the screen and terminal 3 at the top.
 */
public class CreditCardLevel extends GameLevel {
	private Image bg;
	
	
	/**
	 * Holds the terminal images and both hands; it is added right after bg, so it draws beneath
	 * the score board, LCD counters and hit areas added later.
	 */
	private Group pos_group;
	private Image scoreBoard;
	private ScoreShow scoreShow;
	private LCDShow num1;
	private LCDShow num2;
	private LCDShow num3;
	
	//暂停按钮
	private ImageButton pause;
	
	//LOSE结果
	private Image lose1screen;
	private Image btn1down;
	private Image lose2screen;
	private Image btn2down;
	private Image lose3screen;
	private Image btn3down;
	private Image hand1;
	private Image hand2;
	
	//评价
	private KEvaluate eval;
	
	
	//接收点击事件
	private Actor stop1;
	private Actor stop2;
	private Actor stop3;
	
	//弹出层
	private LoseLayer loseLayer;
	private DefeatLayer defeatLayer;
	
	
	//游戏数据
	private int roundCount = 4;//游戏回合总数
	private int score = 0;//本轮偷取数量
	
	/**
	 * Starting amounts per round, indexed 0 to 3; every array has roundCount entries, so newRound
	 * can read index currentRound for each of the four rounds.
	 */
	private final int round_init_money1[] = {45,55,60,71};
	private final int round_init_money2[] = {53,66,63,90};
	private final int round_init_money3[] = {55,70,74,93};
	/**
	 * Drain in money per second, since it is multiplied by the frame delta in seconds; in round 1
	 * terminal 1 falls from 45 to below zero after 4.5 s.
	 */
	private final float round_init_speed[] = {10f,15f,17f,21f};
	private float speed = 0f;//金额递减速度
	private int currentRound = 0;//当前游戏轮
	/**
	 * Floats let fractional per-frame drain add up; the display and score use the value truncated
	 * to int.
	 */
	private float money1 = 0f;
	private float money2 = 0f;
	private float money3 = 0f;
	/**
	 * True while that terminal drains. The first hand sweep sets all three together, and taps or
	 * the demo's auto-stop clear them one by one.
	 */
	private boolean is_pos1_run = false;
	private boolean is_pos2_run = false;
	private boolean is_pos3_run = false;
	
	/**
	 * True once the hand has passed that terminal, so a tap can stop it. Terminal 3 opens about
	 * 0.3 s into a round, terminal 2 about 1.05 s and terminal 1 about 1.8 s, while all three
	 * drain from 0.3 s.
	 */
	private boolean can_btn_down1 = false;
	private boolean can_btn_down2 = false;
	private boolean can_btn_down3 = false;
	
	
	
	
	int evaluate_level = 0;//评价等级
	/**
	 * Money banked from finished rounds; the score display shows this plus the live round score.
	 */
	private int steal_money = 0;//总共偷金额
	
	/**
	 * 引导动画相关
	 */
	private int guideHandCount = 0;
	private Group guideGroup;
	private Image guideMask;
	private Image guideWord1;
	private Image guideHand;
	
	/**
	 * With the demo speed of 10, terminal 3 reaches the auto-stop point of 2 about 0.8 s after
	 * draining starts, terminal 2 after 2.3 s and terminal 1 after 3 s.
	 */
	private int guideMoney1 = 32;
	private int guideMoney2 = 25;
	private int guideMoney3 = 10;
	
	@Override
	public void initLevel() {
		super.initLevel();
		
		// Starts the demo loop right after base setup; it repeats until the guide layer is tapped.
		guideAction();
	}
	
	@Override
	public void gameStart() {
		pause.setTouchable(Touchable.enabled);
		// isGameStart moves renderLevel from posRunGuide to posRun. It is set in the same call
		// where newRound increments currentRound, so posRun reads index currentRound-1 only once
		// that is at least 0.
		isGameStart = true;
		newRound();
	}

	public CreditCardLevel(LevelConfig conf){
		super(conf);
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_credit_card");
		TextureAtlas atlas_common = ResourceManager.getInstance().getTextureAtlas("thief_common");
		Sprite s = null;
		
		s = atlas.createSprite("bg");
		bg = new Image(s);
		stage.addActor(bg);
		
		pos_group = new Group();
		stage.addActor(pos_group);
				
		//加载分数底板
		s = atlas_common.createSprite("scoreboard");
		scoreBoard = new Image(s);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		
		//加载分数显示
		scoreShow = new ScoreShow(3);
		scoreShow.setPosition(185, 725);
		stage.addActor(scoreShow);
		
		//加载金额显示
		num1 = new LCDShow(8);
		num2 = new LCDShow(8);
		num3 = new LCDShow(8);
		
		//创建暂停按钮
		s = atlas_common.createSprite("stopup");
		Sprite s_down = atlas_common.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(s), new TextureRegionDrawable(s_down));
		pause.setPosition(391, 710);
		// Only a running, unpaused level asks GameManager to pause; other taps do nothing here.
		pause.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isFinish && !isPause){
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);
		
		
		//加载LOSE显示
		s = atlas.createSprite("lose_screen");
		lose1screen = new Image(s);
		lose1screen.setPosition(130, 143);
		pos_group.addActor(lose1screen);
		s = atlas.createSprite("stop_down");
		btn1down = new Image(s);
		btn1down.setPosition(252,33);
		pos_group.addActor(btn1down);
				
		
		
		s = atlas.createSprite("lose_screen");
		lose2screen = new Image(s);
		lose2screen.setPosition(130, 399);
		pos_group.addActor(lose2screen);
		s = atlas.createSprite("stop_down");
		btn2down = new Image(s);
		btn2down.setPosition(252,288);
		pos_group.addActor(btn2down);
		
		
		s = atlas.createSprite("lose_screen");
		lose3screen = new Image(s);
		lose3screen.setPosition(130, 655);
		pos_group.addActor(lose3screen);
		s = atlas.createSprite("stop_down");
		btn3down = new Image(s);
		btn3down.setPosition(252,545);
		pos_group.addActor(btn3down);
		
		//加载手
		s = atlas.createSprite("hand");
		hand1 = new Image(s);
		pos_group.addActor(hand1);
		s =  atlas.createSprite("hand");
		s.flip(true, false);
		hand2 = new Image(s);
		pos_group.addActor(hand2);
		
		
		num1.setPosition(315,155);
		num2.setPosition(315,410);
		num3.setPosition(315,665);
		stage.addActor(num1);
		stage.addActor(num2);
		stage.addActor(num3);		

		eval = new KEvaluate();
		stage.addActor(eval); 
		
		stop1 = new Actor();
		stop1.setPosition(254, 0);
		stop1.setSize(200, 200);
		// Invisible 200x200 hit area over the bottom terminal. The stop fires on touch-down, not
		// on release, and returning false means this listener gets no later events for that touch.
		stop1.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				stopPos1();
				return false;
			}
			
		});
		stage.addActor(stop1);
		
		stop2 = new Actor();
		// Hit area over the middle terminal.
		stop2.setPosition(254, 260);
		stop2.setSize(200, 200);
		stop2.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				stopPos2();
				return false;
			}
			
		});
		stage.addActor(stop2);
		
		stop3 = new Actor();
		// Hit area over the top terminal.
		stop3.setPosition(254, 520);
		stop3.setSize(200, 200);
		stop3.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				stopPos3();
				return false;
			}
			
		});
		stage.addActor(stop3);
		
		//初始化
		lose1screen.setVisible(false);
		lose2screen.setVisible(false);
		lose3screen.setVisible(false);
		
		//引导
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		
		guideGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		
		// Darkening mask over the whole window behind the guide word and pointer.
		guideMask = new Image(atlas_common.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);
		
		guideWord1 = new Image(atlas_common.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		// Centres the word on x=240 using its own width.
		guideWord1.setPosition(240 - guideWord1.getWidth()/2, 692);
		
		guideHand = new Image(atlas_common.createSprite("guide_hand"));
		guideHand.setPosition(820, 150);
		guideHand.setRotation(160);
		guideGroup.addActor(guideHand);
	}
	
	/**
	 * Demo version of a tap: pulses the counter, moves the pointing hand beside that terminal and,
	 * on the cycle's third stop, schedules the next cycle.
	 */
	private void handClickBtn1(){
		num1.scaleAction();
		guideHand.setVisible(true);
		guideHand.setPosition(820, 150);
		guideHandCount++;
		if(guideHandCount == 3){
			delayAction();
		}
	}
	private void handClickBtn2(){
		num2.scaleAction();
		guideHand.setVisible(true);
		guideHand.setPosition(820, 400);
		guideHandCount++;
		if(guideHandCount == 3){
			delayAction();
		}
	}
	private void handClickBtn3(){
		num3.scaleAction();
		guideHand.setVisible(true);
		guideHand.setPosition(820, 650);
		guideHandCount++;
		if(guideHandCount == 3){
			delayAction();
		}
	}
	private void clearHand(){
		guideHand.setVisible(false);
	}
	
	/**
	 * One-shot delay built as an Action on guideGroup. It adds up frame deltas and after 0.6 s
	 * restarts the demo and removes itself; act returns false, so only this removal ends it.
	 * Because it runs on guideGroup, removing that group in guideEnd keeps it from firing.
	 */
	private void delayAction(){
		guideGroup.addAction(new Action(){
			float delay = 0.6f;
			float time = 0f;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if(time>=delay){
					guideAction();
					guideGroup.removeAction(this);
				}
				return false;
			}
		});
	}
	
	/**
	 * Resets the demo and replays the same three hand sweeps as newRound, using the guideMoney
	 * amounts and speed 10 and leaving currentRound unchanged.
	 */
	public void guideAction(){
		guideHandCount = 0;
		score = 0;
		clearHand();
		btn1down.setVisible(false);
		btn2down.setVisible(false);
		btn3down.setVisible(false);
		hand1.setVisible(false);
		hand2.setVisible(false);
		can_btn_down1 = false;
		can_btn_down2 = false;
		can_btn_down3 = false;

		money1 = guideMoney1;
		money2 = guideMoney2;
	 	money3 = guideMoney3;	
		speed = 10f;
		num1.setVisible(false);
		num2.setVisible(false);
		num3.setVisible(false);
		
		hand1.setVisible(true);
		hand1.setPosition(130, 710);
		hand1.clearActions();
		// Moves the hand right at 480 px/s for 1 s. After 0.3 s it shows the top counter, enables
		// its tap and starts all three counters draining.
		hand1.addAction(new Action() {
			final float speed = 480f;
			final float delayTime = 1f;
			final float showTime = 0.3f;
			float time = 0f;
			boolean flag = true;
			public boolean act(float delta) {
				hand1.setX(hand1.getX()+speed*delta);
				time+=delta;
				if(time>showTime&&flag){//手经过后显示金额并允许按下
					flag = false;
					num3.setVisible(true);
					can_btn_down3 = true;
					is_pos1_run = true;
					is_pos2_run = true;
					is_pos3_run = true;
				}
				if(time>delayTime){
					hand1.removeAction(this);
				}
				return false;
			}
		
		});
		
		// TimerManager owns these timers, so guideEnd clears them; otherwise they could restart
		// hand sweeps after the demo ends.
		TimerManager.getInstance().addTimer(new Timer(0.75f,new TimerCallback(){
			@Override
			public void OnTimer() {
				hand2.setVisible(true);
				hand2.setPosition(0, 455);
				hand2.clearActions();
				hand2.addAction(new Action(){
					final float speed = 480f;
					final float delayTime = 1f;
					final float showTime = 0.3f;
					float time = 0f;
					boolean flag = true;
					public boolean act(float delta) {
						hand2.setX(hand2.getX()-speed*delta);
						time+=delta;
						if(time>showTime&&flag){//手经过后显示金额并允许按下
							flag = false;
							num2.setVisible(true);
							can_btn_down2 = true;
						}
						if(time>delayTime){
							hand2.removeAction(this);
						}
						return false;
					}
				});
			}
		}));
		// At 1.5 s the hand sweeps the bottom terminal from (130, 200) and opens it after 0.3 s
		// more.
		TimerManager.getInstance().addTimer(new Timer(1.5f,new TimerCallback(){
			@Override
			public void OnTimer() {
				hand1.setVisible(true);
				hand1.setPosition(130, 200);
				hand1.clearActions();
				hand1.addAction(new Action(){
					final float speed = 480f;
					final float delayTime = 1f;
					final float showTime = 0.3f;
					float time = 0f;
					boolean flag = true;
					public boolean act(float delta) {
						hand1.setX(hand1.getX()+speed*delta);
						time+=delta;
						if(time>showTime&&flag){//手经过后显示金额并允许按下
							flag = false;
							num1.setVisible(true);
							can_btn_down1 = true;
						}
						if(time>delayTime){
							hand1.removeAction(this);
						}
						return false;
					}
				});
			}
		}));
	}
	
	public void guideEnd(){
		// Order matters: removing guideGroup stops a pending delayAction, and clearAllTimer drops
		// queued sweeps. Clearing the hand actions stops a sweep from setting run and tap flags
		// again.
		guideGroup.remove();
		TimerManager.getInstance().clearAllTimer();
		hand1.clearActions();
		hand2.clearActions();
		score = 0;
		scoreShow.setValue(score);
		btn1down.setVisible(false);
		btn2down.setVisible(false);
		btn3down.setVisible(false);
		hand1.setVisible(false);
		hand2.setVisible(false);
		can_btn_down1 = false;
		can_btn_down2 = false;
		can_btn_down3 = false;
		
		money1 = round_init_money1[currentRound];
		money2 = round_init_money2[currentRound];
	 	money3 = round_init_money3[currentRound];
		speed = round_init_speed[currentRound];
		is_pos1_run = false;
		is_pos2_run = false;
		is_pos3_run = false;
		num1.setVisible(false);
		num2.setVisible(false);
		num3.setVisible(false);
		// Stays disabled until gameStart re-enables it.
		pause.setTouchable(Touchable.disabled);
		Go321();
	}
		
	/**
	 * 初始化本轮游戏数据，开始新一轮
	 */
	
	
	private void newRound(){
		score = 0;
		btn1down.setVisible(false);
		btn2down.setVisible(false);
		btn3down.setVisible(false);
		hand1.setVisible(false);
		hand2.setVisible(false);
		can_btn_down1 = false;
		can_btn_down2 = false;
		can_btn_down3 = false;
		
		money1 = round_init_money1[currentRound];
		money2 = round_init_money2[currentRound];
	 	money3 = round_init_money3[currentRound];
		speed = round_init_speed[currentRound];
		
		num1.setVisible(false);
		num2.setVisible(false);
		num3.setVisible(false);
		
		// Starting amounts were read at currentRound before this increment, so during a round
		// currentRound is one past the index in use; posRun and finishRound rely on that.
		currentRound++;
		// Clears the previous round's rating.
		eval.showNone();
		hand1.setVisible(true);
		hand1.setPosition(130, 710);
		hand1.clearActions();
		hand1.addAction(new Action() {
			final float speed = 480f;
			final float delayTime = 1f;
			final float showTime = 0.3f;
			float time = 0f;
			boolean flag = true;
			public boolean act(float delta) {
				hand1.setX(hand1.getX()+speed*delta);
				time+=delta;
				if(time>showTime&&flag){//手经过后显示金额并允许按下
					flag = false;
					num3.setVisible(true);
					can_btn_down3 = true;
					is_pos1_run = true;
					is_pos2_run = true;
					is_pos3_run = true;
				}
				if(time>delayTime){
					hand1.removeAction(this);
				}
				return false;
			}
		
		});
		
		// At 0.75 s hand2, a flipped copy of the hand, sweeps left from (0, 455). After 0.3 s more
		// it shows and enables the middle terminal.
		TimerManager.getInstance().addTimer(new Timer(0.75f,new TimerCallback(){
			@Override
			public void OnTimer() {
				hand2.setVisible(true);
				hand2.setPosition(0, 455);
				hand2.clearActions();
				hand2.addAction(new Action(){
					final float speed = 480f;
					final float delayTime = 1f;
					final float showTime = 0.3f;
					float time = 0f;
					boolean flag = true;
					public boolean act(float delta) {
						hand2.setX(hand2.getX()-speed*delta);
						time+=delta;
						if(time>showTime&&flag){//手经过后显示金额并允许按下
							flag = false;
							num2.setVisible(true);
							can_btn_down2 = true;
						}
						if(time>delayTime){
							hand2.removeAction(this);
						}
						return false;
					}
				});
			}
		}));
		TimerManager.getInstance().addTimer(new Timer(1.5f,new TimerCallback(){
			@Override
			public void OnTimer() {
				hand1.setVisible(true);
				hand1.setPosition(130, 200);
				hand1.clearActions();
				hand1.addAction(new Action(){
					final float speed = 480f;
					final float delayTime = 1f;
					final float showTime = 0.3f;
					float time = 0f;
					boolean flag = true;
					public boolean act(float delta) {
						hand1.setX(hand1.getX()+speed*delta);
						time+=delta;
						if(time>showTime&&flag){//手经过后显示金额并允许按下
							flag = false;
							num1.setVisible(true);
							can_btn_down1 = true;
						}
						if(time>delayTime){
							hand1.removeAction(this);
						}
						return false;
					}
				});
			}
		}));
	}
	
	/**
	 * 金额递减，低于0则失败
	 */
	private void posRun(float delta){
		// Skipped during the demo and after the level ends; posRunGuide covers the demo.
		if(!isFinish && isGameStart){
			if(is_pos1_run){
				money1-=speed*delta;
				// Dropping below zero clamps the amount to 0, shows that terminal's lose screen
				// and calls defeat. Defeat sets isFinish, so later frames skip this method.
				if(money1<0){
					money1 = 0f;
					lose1screen.setVisible(true);
					tip = config.getErrorStr1();
					defeat();
				}
				num1.setValue((int)money1);
			}
			if(is_pos2_run){
				money2-=speed*delta;
				if(money2<0){
					money2 = 0f;
					lose2screen.setVisible(true);
					tip = config.getErrorStr1();
					defeat();
				}
				num2.setValue((int)money2);
			}
			if(is_pos3_run){
				money3-= speed*delta;
				if(money3<0){
					money3 = 0f;
					lose3screen.setVisible(true);
					tip = config.getErrorStr1();
					defeat();
				}
				num3.setValue((int)money3);
			}
			if(is_pos1_run||is_pos2_run||is_pos3_run){
				// Total drained so far, frozen terminals included; round 1 stopped at 5, 10 and 12
				// gives (45-5)+(53-10)+(55-12) = 126. It is recomputed only while a terminal runs,
				// so the last value stays until finishRound banks it.
				score = round_init_money1[currentRound-1]-(int)money1+round_init_money2[currentRound-1]-(int)money2
						+round_init_money3[currentRound-1]-(int)money3;
			}
			
		}
	}
	private void posRunGuide(float delta){
		if(!isFinish && !isGameStart){
			if(is_pos1_run){
				money1-=speed*delta;
				// The demo stops a terminal itself at 2 or less, so it never takes a lose path;
				// the clamp below catches a frame step that overshoots past zero.
				if(money1<=2){
					handClickBtn1();	
					is_pos1_run = false;
				}
				if(money1<0){
					money1 = 0f;
				}
				num1.setValue((int)money1);
			}
			if(is_pos2_run){
				money2-=speed*delta;
				if(money2<=2){
					handClickBtn2();
					is_pos2_run = false;
				}
				if(money2<0){
					money2 = 0f;
				}
				num2.setValue((int)money2);
			}
			if(is_pos3_run){
				money3-= speed*delta;
				if(money3<=2){
					handClickBtn3();
					is_pos3_run = false;
				}
				if(money3<0){
					money3 = 0f;
				}
				num3.setValue((int)money3);
			}
			if(is_pos1_run||is_pos2_run||is_pos3_run){
				score = guideMoney1-(int)money1+guideMoney2-(int)money2
						+guideMoney3-(int)money3;
			}
			
		}
	}
	
	
	/**
	 * 一轮完成，判定结果并开始一轮新的循环
	 */
	private void finishRound(){
		is_pos1_run = false;
		is_pos2_run = false;
		is_pos3_run = false;
		
		// Leftover from truncated amounts, e.g. 5+10+12 = 27, which showEvaluate rates as good.
		int round_left_money = (int)money1+(int)money2+(int)money3;
		// Banking before zeroing score keeps the shown total steady, since the display is
		// steal_money plus score.
		steal_money+=score;
		score = 0;
		System.out.println(steal_money);
		System.out.println(score);
		showEvaluate(round_left_money);
		// newRound has already incremented currentRound, so this holds after the fourth round;
		// other rounds start the next one after 1 s.
		if(currentRound == roundCount){
			//4轮全部完成
			success();
		}else{
			TimerManager.getInstance().addTimer(new Timer(1f,new TimerCallback(){
				@Override
				public void OnTimer() {
					newRound();
				}
			}));
			
		}
	}
	
	private void stopPos1(){
		// Acts only on a running terminal whose hand has passed, never while paused or finished;
		// the stop that leaves no terminal running completes the round.
		if(is_pos1_run&&can_btn_down1&&!isPause&&!isFinish){
			SoundEffectManager.getInstance().playSound("pos_button");
			is_pos1_run = false;
			btn1down.setVisible(true);
			num1.scaleAction();
			if(money1<0){
				money1 = 0f;
				defeat();
			}
			else{
				if(!is_pos1_run&&!is_pos2_run&&!is_pos3_run){
					//完成一轮
					finishRound();
					
				}	
				System.out.println("stop1");
			}
		}
	}
	private void stopPos2(){
		// Same rules as stopPos1 for the middle terminal.
		if(is_pos2_run&&can_btn_down2&&!isPause&&!isFinish){
			SoundEffectManager.getInstance().playSound("pos_button");
			is_pos2_run = false;
			btn2down.setVisible(true);
			num2.scaleAction();
			if(money2<0){
				money2 = 0f;
				defeat();
			}else{
				if(!is_pos1_run&&!is_pos2_run&&!is_pos3_run){
					//完成一轮
					finishRound();
				}	
				System.out.println("stop2");
			}
			
		}
	}
	private void stopPos3(){
		// Same rules as stopPos1 for the top terminal.
		if(is_pos3_run&&can_btn_down3&&!isPause&&!isFinish){
			SoundEffectManager.getInstance().playSound("pos_button");
			is_pos3_run = false;
			btn3down.setVisible(true);
			num3.scaleAction();
			if(money3<0){
				money3 = 0f;
				defeat();
			}
			else{
				if(!is_pos1_run&&!is_pos2_run&&!is_pos3_run){
					//完成一轮
					finishRound();
				}	
				System.out.println("stop3");
			}
			
		}
	}

	
	
	@Override
	public void renderLevel( float deltaTime) {
		if(stage!=null){
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			super.renderLevel(deltaTime);
			// While paused, neither drain method runs and the stage is not acted, so counters and
			// hand sweeps freeze. Only the pause layer animates, and the stage is still drawn.
			if(!isPause){
				// Both run every frame; isGameStart and isFinish let at most one of them act.
				posRunGuide(deltaTime);
				posRun(deltaTime);
				scoreShow.setValue(steal_money + score);
				stage.act(deltaTime);
			}else if(pauseLayer != null){
				pauseLayer.act(deltaTime);
			}
			stage.draw();
		}
	}

	@Override
	public void destroyLevel() {
		super.destroyLevel();
		num1.destroy();
		num2.destroy();
		num3.destroy();
		if(defeatLayer != null){
			defeatLayer.destroy();
			defeatLayer = null;
		}
		//判断游戏性能是否要释放资源
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_credit_card");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	@Override
	public void pause() {
		// The guard keeps a second pause from pausing TimerManager again; the base pause runs
		// either way.
		if(!isPause){
			TimerManager.getInstance().pause();	
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		// Resumes TimerManager only when actually paused, matching pause.
		if(isPause){
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			TimerManager.getInstance().resume();
		}
		super.resume();
	}
	
	/**
	 * 失败
	 */
	private void defeat(){
		// The isFinish guard makes this run once, even when several counters cross zero in the
		// same frame.
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			float delay = 2f;
			TimerManager.getInstance().addTimer(new Timer(delay,new TimerCallback(){
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			// Fires at 4 s, 2 s after the lose layer appears, and removes that layer. Both timers
			// pause with TimerManager, which keeps the first one ahead.
			TimerManager.getInstance().addTimer(new Timer(2f+delay,new TimerCallback(){
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(false);
					gr.setEvaluateLevel(evaluate_level);
					tip = config.getErrorStr1();
					gr.setTipString(tip);//提示语句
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
	private void success(){
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			// The grade is computed before the 1 s delay, so the result built in the timer carries
			// it.
			evaluate();
			TimerManager.getInstance().addTimer(new Timer(1f,new TimerCallback(){
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(true);
					gr.setEvaluateLevel(evaluate_level);
					gr.setTipString(tip);//提示语句
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					
					GameManager.getInstance().finishLevel(gr);
				}
			}));
		}	
	}
	
	private void evaluate(){
		// Picks the highest grade whose config threshold steal_money meets; any amount below the D
		// threshold gives E.
		if(steal_money >= config.getEvaluateS()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		}else if(steal_money >= config.getEvaluateA()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		}else if(steal_money >= config.getEvaluateB()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		}else if(steal_money >= config.getEvaluateC()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		}else if(steal_money >= config.getEvaluateD()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		}else if(steal_money >= config.getEvaluateE()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;		
		} else{
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
		
		
	}
	private void showEvaluate(int round_left_money){
		// Rates a round by money left on the terminals: 4 or less fantastico, up to 8 perfect, up
		// to 32 good, more is bad; e.g. 3+0+1 = 4 gives fantastico.
		if(round_left_money<=4){
			eval.showFantastico();
		}else if(round_left_money<=8){
			eval.showPerfect();
		}else if(round_left_money<=32){
			eval.showGood();
		}else{
			eval.showBad();
		}
	}

	@Override
	public void onBack() {
		// While playing, back toggles pause. After a defeat, once the defeat layer exists, it
		// changes to the second select screen for this part and index. After a success, or during
		// the 4 s before that layer appears, it does nothing.
		if(!isFinish){//未结束
			if(isPause){

				resume();
			}else{
				pause();
			}
			
		}else if(defeatLayer != null){
			GameManager.getInstance().setGamePart(config.getPartId(),config.getIdx());
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
		}
	}
}
