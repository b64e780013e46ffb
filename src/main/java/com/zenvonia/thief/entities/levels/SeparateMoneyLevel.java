/*
 * Runs a timed level in which the player sorts a stack of bills of three kinds by tapping one of
 * three buttons, each sending a hand that grabs the top bill. The level starts with a looping
 * demonstration over a full-screen overlay, dealt as one bill of each kind. A tap on the overlay
 * ends it and moves on to Go321, and gameStart then opens five rounds whose bill counts come from
 * the roundMoney arrays. A grab whose button kind differs from the top bill ends the level in
 * defeat, as does running past the configured timeout. After the fifth cleared round, the rounds'
 * average time sets the final grade.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 分离钞票
 */
public class SeparateMoneyLevel extends GameLevel {
	
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	/**
	 * Index 0 is the bottom bill and roundLeftMoney - 1 is the top one, drawn last with the
	 * largest offset; grabbed slots become null.
	 */
	private Image[] money;
	/**
	 * Holds the kind (1 to 3) of each bill in the stack, matching the button type that may grab
	 * it; a grabbed slot is set to 0.
	 */
	private int[] moneyFlag;
	/**
	 * Per-round counts for the three groups that randomMoneyIdx interleaves; group 1's count never
	 * exceeds groups 2 and 3 together, which that method needs.
	 */
	private int[] roundMoney1 = {2,2,3,3,4};
	private int[] roundMoney2 = {1,2,2,3,3};
	private int[] roundMoney3 = {1,1,2,2,2};
	/**
	 * Per-bill shares of the S, B and D limits, spread over the 33 bills of all five rounds (14 +
	 * 11 + 8).
	 */
	private float fantastico_avg_time = 0;
	private float perfect_avg_time = 0;
	private float good_avg_time = 0;
	/**
	 * Limits for the current round, recomputed by newRound as the per-bill share times the round's
	 * bill count.
	 */
	private float fantastico_time = 0;
	private float perfect_time = 0;
	private float good_time = 0;
	private int currentRound = 0;
	private Group handGroup;
	/**
	 * Sums each round's accumulator value times 100, then is divided by the round count after the
	 * last round.
	 */
	private int avgTime;
	/**
	 * True only while a dealt stack still has bills; the button handlers ignore taps otherwise.
	 */
	private boolean isRoundStart;
	/**
	 * Bills still on the stack; it also serves as the top bill's index plus one.
	 */
	private int roundLeftMoney;
	/**
	 * Each flag is false while that button's hand is out, so one button cannot send a second hand
	 * before the first grab succeeds.
	 */
	private boolean canBtn1Down;
	private boolean canBtn2Down;
	private boolean canBtn3Down;
	int guideTick;
	/**
	 * Marks that no tap has come yet this round, so the first tap starts the clock.
	 */
	boolean isFirst;
	
	int evaluate_level;		//评价分级
	
	private Image bg;
	private Group moneyGroup;
	private Group hand1group;
	private Group hand2group;
	private Group hand3group;
	private Image hand11;
	private Image hand12;
	private Image hand21;
	private Image hand22;
	private Image hand31;
	private Image hand32;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton pause;
	private Image scoreBoard;
	private TimeShow timeShow;
	private KEvaluate eval;
	private Accumulator accumulator;
	private Group guideGroup;
	private Group objGroup;
	private Image btn1img;
	private Image btn2img;
	private Image btn3img;
	private Image guideMask1;
	private Image guideHand;
	private Image guideWord1;
	
	public SeparateMoneyLevel(LevelConfig config) {
		super(config);
		
		handGroup = new Group();
		guideTick = 0;
		isFirst = true;
		avgTime = 0;
		isRoundStart = false;
		roundLeftMoney = 0;
		canBtn1Down = true; 
		canBtn2Down = true;
		canBtn3Down = true;
		evaluate_level = 0;
		currentRound = 0;
		
		int moneynum = 0;
		for(int i=0; i<roundMoney1.length; i++){
			moneynum += roundMoney1[i];
			moneynum += roundMoney2[i];
			moneynum += roundMoney3[i];
		}
		// Because each round's limit is this share times its bill count, the five round limits add
		// up to 5 × EvaluateS, which matches comparing the round average with EvaluateS in
		// evaluate.
		this.fantastico_avg_time = config.getEvaluateS() * roundMoney1.length / moneynum;
		this.perfect_avg_time = config.getEvaluateB() * roundMoney1.length / moneynum;
		this.good_avg_time = config.getEvaluateD() * roundMoney1.length / moneynum;
		
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_separate_money");
		TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		// bg
		Sprite tmp1 = atlas1.createSprite("bg");
		bg = new Image(tmp1);
		stage.addActor(bg);
		
		moneyGroup = new Group();
		// Bills are placed relative to this group, so the bottom bill sits at (160, 350) and the
		// guide copy in moneyInit2 uses the same absolute spot.
		moneyGroup.setPosition(160, 800-450);
		stage.addActor(moneyGroup);
		
		stage.addActor(this.handGroup);
		
		hand1group = new Group();
		// (240, 400) is each hand group's resting point; actionHand and actionHand2 compute their
		// travel toward it.
		hand1group.setPosition(240, 800 - 400);
		this.handGroup.addActor(hand1group);
		
		hand2group = new Group();
		hand2group.setPosition(240, 800 - 400);
		this.handGroup.addActor(hand2group);
		
		hand3group = new Group();
		hand3group.setPosition(240, 800 - 400);
		this.handGroup.addActor(hand3group);
		
		tmp1 = atlas1.createSprite("hand11");
		hand11 = new Image(tmp1);
		hand11.setPosition(-330, -200);
		hand1group.addActor(hand11);
		
		tmp1 = atlas1.createSprite("hand12");
		hand12 = new Image(tmp1);
		hand12.setPosition(-340, -200);
		hand1group.addActor(hand12);
		
		tmp1 = atlas1.createSprite("hand21");
		hand21 = new Image(tmp1);
		hand21.setPosition(-50, -200);
		hand2group.addActor(hand21);
		
		tmp1 = atlas1.createSprite("hand22");
		hand22 = new Image(tmp1);
		hand22.setPosition(-80, -200);
		hand2group.addActor(hand22);
		
		tmp1 = atlas1.createSprite("hand31");
		hand31 = new Image(tmp1);
		hand31.setPosition(-50, 0);
		hand3group.addActor(hand31);
		
		tmp1 = atlas1.createSprite("hand32");
		hand32 = new Image(tmp1);
		hand32.setPosition(-80, -40);
		hand3group.addActor(hand32);
		
		tmp1 = atlas1.createSprite("btn1up");
		Sprite tmp2 = atlas1.createSprite("btn1down");
		btn1 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn1.setPosition(80-btn1.getWidth()/2, 30);
		// A tap is honoured only while playing, unpaused, inside a round, and with this button's
		// hand back home; buttons 2 and 3 follow the same rule.
		btn1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				if(!isPause&&!isFinish&&isRoundStart&&canBtn1Down){
					actionHand(hand1group, hand11, hand12, -180, 100, 1);
				}
			}
		});
		stage.addActor(btn1);
		
		tmp1 = atlas1.createSprite("btn2up");
		tmp2 = atlas1.createSprite("btn2down");
		btn2 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn2.setPosition(240-btn2.getWidth()/2, 30);
		btn2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				if(!isPause&&!isFinish&&isRoundStart&&canBtn2Down){
					actionHand(hand2group, hand21, hand22, 570, 100, 2);
				}
			}
		});
		stage.addActor(btn2);
		
		tmp1 = atlas1.createSprite("btn3up");
		tmp2 = atlas1.createSprite("btn3down");
		btn3 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn3.setPosition(400-btn3.getWidth()/2, 30);
		btn3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				if(!isPause&&!isFinish&&isRoundStart&&canBtn3Down){
					actionHand(hand3group, hand31, hand32, 530, 830, 3);
				}
			}
		});
		stage.addActor(btn3);
		
		tmp1 = atlas2.createSprite("stopup");
		tmp2 = atlas2.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		pause.setPosition(391, 800-90);
		// Pausing is ignored once the level is finished or already paused.
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isFinish&&!isPause){
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}	
		});
		stage.addActor(pause);
		
		tmp1 = atlas2.createSprite("scoreboard");
		scoreBoard = new Image(tmp1);
		scoreBoard.setPosition(10, 800-80);
		stage.addActor(scoreBoard);
		
		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);
		
		eval = new KEvaluate();
		stage.addActor(eval);
		accumulator = new Accumulator();
		
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		// The group covers the whole screen, so any tap on it ends the guide.
		guideGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
			
		});
		objGroup = new Group();
		guideGroup.addActor(objGroup);
		
		// Moving the hand groups here draws them above the guide mask; guideEnd moves them back
		// into handGroup.
		guideGroup.addActor(hand1group);
		guideGroup.addActor(hand2group);
		guideGroup.addActor(hand3group);
		
		btn1img = new Image(atlas1.createSprite("btn1up"));
		btn1img.setPosition(btn1.getX(), btn1.getY());
		objGroup.addActor(btn1img);
		btn2img = new Image(atlas1.createSprite("btn2up"));
		btn2img.setPosition(btn2.getX(), btn2.getY());
		objGroup.addActor(btn2img);
		btn3img = new Image(atlas1.createSprite("btn3up"));
		btn3img.setPosition(btn3.getX(), btn3.getY());
		objGroup.addActor(btn3img);
		
		// This mask covers the whole guide, and guideAction lifts only the highlighted button and
		// bill above it.
		guideMask1 = new Image(atlas2.createPatch("mask"));
		guideMask1.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		objGroup.addActor(guideMask1);
		
		guideHand = new Image(atlas2.createSprite("guide_hand"));
		guideGroup.addActor(guideHand);
		guideHand.setRotation(100f);
		
		guideWord1 = new Image(atlas2.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240-guideWord1.getWidth()/2, 692);
	}
	/**
	 * Deals a 1/1/1 stack into the guide, dims everything under the mask, and lifts the button
	 * matching the top bill and that bill above it. Then it starts the timer loop that
	 * demonstrates grabs.
	 */
	public void guideAction(){
		guideTick = 0;
		moneyInit2(1, 1, 1);
		// Walking from the top index down and sending each bill back keeps their stacking order
		// while placing all of them behind the other guide pieces.
		for(int i=money.length-1; i>=0; i--){
			money[i].toBack();
		}
		btn1img.toBack();
		btn2img.toBack();
		btn3img.toBack();
		guideMask1.toFront();
		switch (moneyFlag[roundLeftMoney - 1]) {
		case 1:
			btn1img.toFront();
			break;
		case 2:
			btn2img.toFront();
			break;
		case 3:
			btn3img.toFront();
			break;
		default:
			break;
		}
		money[roundLeftMoney - 1].toFront();
		// The counter guideTick is reset above. The first three ticks each demonstrate one grab, and the
		// fourth tick restarts the whole guide with a freshly dealt stack. guideEnd clears all
		// timers, which is what stops this loop.
		TimerManager.getInstance().addTimer(new Timer(1f, 4, new TimerCallback() {

			@Override
			public void OnTimer() {
				if (guideTick<3) {
					switch (moneyFlag[roundLeftMoney - 1]) {
					case 1:
						btn1img.toFront();
						break;
					case 2:
						btn2img.toFront();
						break;
					case 3:
						btn3img.toFront();
						break;
					default:
						break;
					}
					money[roundLeftMoney - 1].toFront();
					System.out.println(moneyFlag[roundLeftMoney - 1]);
					guideHand(moneyFlag[roundLeftMoney - 1]);
				}
				guideTick++;
				
				if (guideTick == 4) {
					guideAction();
				}
			}
			
		}));
	}
	/**
	 * After 0.2 s the pointer taps the given button and that hand makes a demonstration grab; the
	 * action then removes itself.
	 */
	private void guideHand(int hand){
		guideHand.addAction(new Action() {
			float delay = 0.2f;
			float time = 0f;
			@Override
			public boolean act(float delta) {
				time += delta;
				if (time>delay) {
					switch (hand) {
					case 1:
						click(1);
						actionHand2(hand1group, hand11, hand12, -180, 100, 1);
						break;
					case 2:
						click(2);
						actionHand2(hand2group, hand21, hand22, 570, 100, 2);
						break;
					case 3:
						click(3);
						actionHand2(hand3group, hand31, hand32, 530, 830, 3);
						break;
					default:
						break;
					}
					guideHand.removeAction(this);
				}
				// Returning false keeps the action alive until removeAction is called, so it ends
				// only through that call.
				return false;
			}
			
		});
	}
	/**
	 * Shows the pointer under the given button for 0.2 s, then drops that button image back behind
	 * the mask and hides the pointer.
	 */
	private void click(final int hand){
		guideHand.setRotation(90f);
		// For hand 1 the x is 1 × 160 + 160 = 320, for hand 2 it is 480 and for hand 3 it is 640;
		// the rotation set just above turns the image.
		guideHand.setPosition(hand*(480/3)+480/3, -300);
		guideHand.setVisible(true);
		guideHand.addAction(new Action() {
			
			float time = 0f;
			float delay = 0.2f;
			
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >delay){
					
					switch (hand) {
					case 1:
						btn1img.toBack();
						break;
					case 2:
						btn2img.toBack();
						break;
					case 3:						
						btn3img.toBack();
						break;

					default:
						break;
					}
					guideHand.setVisible(false);
					guideHand.removeAction(this);
				}
				return false;
			}
		});
		
	}
	/**
	 * Makes a demonstration grab with slower moves (0.2 s out, 0.4 s back). A match takes the
	 * bill, and it never finishes a round or causes defeat.
	 */
	private void actionHand2(Group handgroup, Image handx1, Image handx2,
			float init_pos_x, float init_pos_y, final int type) {
		handgroup.clearActions();
		handgroup.setPosition(init_pos_x, init_pos_y);
		handx1.setVisible(true);
		handx2.setVisible(false);
		MoveByAction ac1 = new MoveByAction(){
			@Override
			protected void end() {
				super.end();
				// The check on roundLeftMoney keeps the index from going to -1 once the guide
				// stack is empty.
				if (roundLeftMoney != 0 && type==moneyFlag[roundLeftMoney-1]){
					
					money[roundLeftMoney-1].remove();
					money[roundLeftMoney-1] = null;
					moneyFlag[roundLeftMoney-1] = 0;
					roundLeftMoney--;
					SoundEffectManager.getInstance().playSound("get_money");
					handx1.setVisible(false);
					handx2.setVisible(true);
					MoveByAction ac2 = new MoveByAction();
					ac2.setAmount(init_pos_x - 240, init_pos_y - 400);
					ac2.setDuration(0.4f);
					handgroup.addAction(ac2);
				}
			}
		};
		ac1.setAmount(240-init_pos_x, 400-init_pos_y);
		ac1.setDuration(0.2f);
		handgroup.addAction(ac1);
	}
	/**
	 * Clearing every timer stops the guide loop. Any other pending timer is dropped with it.
	 */
	public void guideEnd(){
		TimerManager.getInstance().clearAllTimer();
		
		// Removing the group also takes away the guide bills, mask, pointer and button copies
		// inside it.
		guideGroup.remove();
		guideGroup = null;
		// Adding an actor to another group moves it out of its current parent, so the hands leave
		// the guide here.
		handGroup.addActor(hand1group);
		handGroup.addActor(hand2group);
		handGroup.addActor(hand3group);
		
		hand11.setVisible(false);
		hand12.setVisible(false);
		hand21.setVisible(false);
		hand22.setVisible(false);
		hand31.setVisible(false);
		hand32.setVisible(false);
		
		accumulator.clear();
		accumulator.pause();
		
		// Input stays off until gameStart turns it back on.
		pause.setTouchable(Touchable.disabled);
		btn1.setTouchable(Touchable.disabled);
		btn2.setTouchable(Touchable.disabled);
		btn3.setTouchable(Touchable.disabled);
		
		Go321();
	}
	@Override
	public void initLevel() {
		super.initLevel();
		hand11.setVisible(false);
		hand12.setVisible(false);
		hand21.setVisible(false);
		hand22.setVisible(false);
		hand31.setVisible(false);
		hand32.setVisible(false);
		
		accumulator.clear();
		accumulator.pause();
		guideAction();
	}

	@Override
	public void gameStart() {
		isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		btn1.setTouchable(Touchable.enabled);
		btn2.setTouchable(Touchable.enabled);
		btn3.setTouchable(Touchable.enabled);
		newRound();
	}

	/**
	 * Does nothing once all five rounds are dealt. Otherwise it hides the hands, sets the round's
	 * limits, and deals a new stack with the clock reset and paused until the first tap.
	 */
	private void newRound() {
		if(currentRound<roundMoney1.length){
			eval.showNone();
			hand11.setVisible(false);
			hand12.setVisible(false);
			hand21.setVisible(false);
			hand22.setVisible(false);
			hand31.setVisible(false);
			hand32.setVisible(false);
			// Round thresholds scale with the bill count. For round 0 that is 2+1+1 = 4 bills, so
			// fantastico_time = 4 * fantastico_avg_time.
			int money_num = roundMoney1[currentRound]+roundMoney2[currentRound]+roundMoney3[currentRound];
			fantastico_time = fantastico_avg_time * money_num;
			perfect_time = perfect_avg_time * money_num;
			good_time = good_avg_time * money_num;
			
			this.moneyInit(roundMoney1[currentRound], roundMoney2[currentRound], roundMoney3[currentRound]);
			// Incrementing right after dealing lets finishRound detect the last round as
			// currentRound == 5.
			this.currentRound ++ ;
			this.isRoundStart = true;
			this.accumulator.clear();
			this.accumulator.pause();
			this.isFirst = true;
		}
	}
	/**
	 * Builds a kind sequence in which no two neighbours are equal, or more exactly a sequence of
	 * group numbers. It alternates group 1 with shuffled 2s and 3s and then inserts the leftover
	 * entries at random gaps whose neighbours differ from them. Precondition: num1 <= num2 + num3.
	 */
	private List<Integer> randomMoneyIdx(int num1,int num2,int num3){
		List<Integer> rs = new ArrayList<Integer>();
		List<Integer> tmp1 = new ArrayList<Integer>();
		List<Integer> tmp2 = new ArrayList<Integer>();
		int i;
		for(i=0; i<num1; i++){
			tmp1.add(1);
		}
		
		// Places the num2 twos at random slots, moving forward with wrap-around past taken ones;
		// the empty slots then become threes.
		int[] flag = new int[num2+num3];
		for(i=0; i<flag.length; i++){
			flag[i] = 0;
		}
		for(i=0; i<num2; i++){
			int idx = (int) (Math.random()*(num2+num3));
			while(flag[idx]!=0){
				idx = (idx+1)%(num2+num3);
			}
			flag[idx] = 2;
		}
		for(i=0; i<num2+num3; i++){
			if(flag[i]==0){
				flag[i] = 3;
			}
			tmp2.add(flag[i]);
		}
		
		// For 2/1/1 this is 0, so the result is simply alternating, e.g. [1,3,1,2]; for 4/3/2 it
		// is 1, so one entry is inserted after the eight alternating ones.
		int last = num2+num3-num1;
		for(i=0;i<num1;i++){
			rs.add(tmp1.get(i));
			rs.add(tmp2.get(i));
		}
		for(i=0; i<last; i++){
			int nextValue = tmp2.get(i+num1);
			// idx ranges over 0..size, so the value may go before the first or after the last
			// entry.
			int idx = (int) (Math.random()*(rs.size()+1));
			
			// find an insert position whose neighbours differ from the value
			while((idx-1>=0&&rs.get(idx-1)==nextValue)||(idx!=rs.size()&&rs.get(idx)==nextValue)){
				idx = (idx+1)%(rs.size()+1);
			}
			rs.add(idx, nextValue);
		}
		
		System.out.println("\u01ee\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd");
		
		return rs;
	}
	/**
	 * Same dealing as moneyInit, but the bills go into the guide group at absolute positions so
	 * the mask can sit between them.
	 */
	private void moneyInit2(int money1num, int money2num, int money3num){
		if(this.money!=null){
			for(int i=0; i<money.length; i++){
				if(money[i]!=null){
					money[i].remove();
				}
			}
		}
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_separate_money");
		float dx = 7f;
		float dy = 7f;
		roundLeftMoney = money1num+money2num+money3num;
		List<Integer> rs = randomMoneyIdx(money1num, money2num, money3num);
		money = new Image[money1num+money2num+money3num];
		moneyFlag = new int[money1num+money2num+money3num];
		int[] tmpMoneyFlag = new int[money1num+money2num+money3num];
		
		for(int i=0; i<rs.size(); i++){
			tmpMoneyFlag[i] = rs.get(i);
		}
		
		// Builds a random permutation of 1..3 by linear probing, which randomly assigns the three
		// group counts to the three bill kinds.
		int[] tmpflag = {0,0,0};
		for(int i=0; i<3; i++){
			int idx = (int) (Math.random()*3);
			while(tmpflag[idx]!=0){
				idx = (idx+1)%3;
			}
			tmpflag[idx] = i+1;
		}
		for(int i=0; i<moneyFlag.length; i++){
			// With tmpflag = [3,1,2], a group-1 entry becomes kind 3 and uses sprite "money3".
			moneyFlag[i] = tmpflag[tmpMoneyFlag[i]-1];
			Sprite tmp1 = atlas1.createSprite("money"+moneyFlag[i]);
			Image tmpImg = new Image(tmp1);
			objGroup.addActor(tmpImg);
			// Each bill is offset 7 px right and up from the one below, so the top one is drawn
			// highest.
			tmpImg.setPosition(160+i*dx, 800-450+i*dy);
			money[i] = tmpImg;
		}
	}
	/**
	 * Removes any remaining bills of the last stack, then deals a fresh shuffled stack into
	 * moneyGroup.
	 */
	private void moneyInit(int money1num, int money2num, int money3num){
		if(this.money!=null){
			for(int i=0; i<money.length; i++){
				if(money[i]!=null){
					money[i].remove();
				}
			}
		}
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_separate_money");
		float dx = 7f;
		float dy = 7f;
		roundLeftMoney = money1num+money2num+money3num;
		List<Integer> rs = randomMoneyIdx(money1num, money2num, money3num);
		money = new Image[money1num+money2num+money3num];
		moneyFlag = new int[money1num+money2num+money3num];
		int[] tmpMoneyFlag = new int[money1num+money2num+money3num];
		
		for(int i=0; i<rs.size(); i++){
			tmpMoneyFlag[i] = rs.get(i);
		}
		
		int[] tmpflag = {0,0,0};
		for(int i=0; i<3; i++){
			int idx = (int) (Math.random()*3);
			while(tmpflag[idx]!=0){
				idx = (idx+1)%3;
			}
			tmpflag[idx] = i+1;
		}
		for(int i=0; i<moneyFlag.length; i++){
			moneyFlag[i] = tmpflag[tmpMoneyFlag[i]-1];
			Sprite tmp1 = atlas1.createSprite("money"+moneyFlag[i]);
			Image tmpImg = new Image(tmp1);
			moneyGroup.addActor(tmpImg);
			// Positions are relative to moneyGroup at (160, 350).
			tmpImg.setPosition(i*dx, i*dy);
			money[i] = tmpImg;
		}
	}
	/**
	 * Handles a real grab: the hand jumps to its start point, reaches the resting point in 0.05 s
	 * and checks the top bill on arrival. A match removes the bill and returns the hand in 0.15 s;
	 * anything else ends the level.
	 */
	private void actionHand(Group handgroup, Image handx1, Image handx2,
			float init_pos_x, float init_pos_y, final int type){
		// The clock runs from the round's first tap, not from dealing.
		if(isFirst){
			isFirst = false;
			this.accumulator.resume();
		}
		switch (type) {
		case 1:
			this.canBtn1Down = false;
			break;
		case 2:
			this.canBtn2Down = false;
			break;
		case 3:
			this.canBtn3Down = false;
			break;

		default:
			break;
		}
		// Cancels any return move still running so the new reach always starts from the start
		// point.
		handgroup.clearActions();
		handgroup.setPosition(init_pos_x, init_pos_y);
		handx1.setVisible(true);
		handx2.setVisible(false);
		MoveByAction ac1 = new MoveByAction(){
			@Override
			protected void end() {
				super.end();
				// A hand that lands after the stack is emptied, for example one sent by another
				// button, counts as a miss.
				if (roundLeftMoney != 0 && type==moneyFlag[roundLeftMoney-1]){
					
					money[roundLeftMoney-1].remove();
					money[roundLeftMoney-1] = null;
					moneyFlag[roundLeftMoney-1] = 0;
					roundLeftMoney--;
					// finishRound runs before the button is re-enabled, but isRoundStart is
					// already false, so no further tap is accepted.
					if(roundLeftMoney ==0){
						isRoundStart = false;
						finishRound();
					}
					switch (type) {
					case 1:
						canBtn1Down = true;
						break;
					case 2:
						canBtn2Down = true;
						break;
					case 3:
						canBtn3Down = true;
						break;

					default:
						break;
					}
					SoundEffectManager.getInstance().playSound("get_money");
					handx1.setVisible(false);
					handx2.setVisible(true);
					MoveByAction ac2 = new MoveByAction();
					ac2.setAmount(init_pos_x - 240, init_pos_y - 400);
					ac2.setDuration(0.15f);
					handgroup.addAction(ac2);
				}else{
					switch (type) {
					case 1:
						btn1.setColor(0.5f, 0, 0, 1);
						break;
					case 2:
						btn2.setColor(0.5f, 0, 0, 1);
						break;
					case 3:
						btn3.setColor(0.5f, 0, 0, 1);
						break;
	
					default:
						break;
					}
					
					tip = config.getErrorStr2();
					defeat();
				}
			}
		};
		// Button 1 starts at (-180, 100) and moves by (420, 300), button 2 by (-330, 300) from
		// (570, 100), and button 3 by (-290, -430) from (530, 830); all three end at (240, 400).
		ac1.setAmount(240-init_pos_x, 400-init_pos_y);
		ac1.setDuration(0.05f);
		handgroup.addAction(ac1);
	}
	/**
	 * Stops the clock and adds this round's time. Example: a value of 1.234 adds 123.
	 */
	private void finishRound() {
		accumulator.pause();
		avgTime += (int)(accumulator.getValue()*100);
		// The clock is paused and the next round is dealt only at 2 s, so after 0.5 s the value
		// still belongs to this round.
		TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
			
			@Override
			public void OnTimer() {
				showEvaluate((int)(accumulator.getValue()*100));
			}
		}));
		// avgTime is divided by 5 with integer division, e.g. 617 / 5 = 123.
		if(currentRound== roundMoney1.length){
			avgTime /= roundMoney1.length;
			success();
		}else{
			TimerManager.getInstance().addTimer(new Timer(2, new TimerCallback() {
				
				@Override
				public void OnTimer() {
					newRound();
				}
			}));
		}
	}
	@Override
	public void renderLevel(float deltaTime){
		if(stage!=null){
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			super.renderLevel(deltaTime);
			
			if(!isPause){
				accumulator.step(deltaTime);
				stage.act(deltaTime);
			}else{
				if(pauseLayer!=null){
					pauseLayer.act(deltaTime);
				}
			}
			// Clamping keeps the shown time at the limit, and defeat sets isFinish, so this check
			// fires only once.
			if(!isFinish && accumulator.getValue()>=config.getTimeout()){
				accumulator.setValue(config.getTimeout());
				System.out.println("\ufffd\ufffd\u02b1\u02a7\ufffd\ufffd");
				tip = config.getErrorStr1();
				defeat();
			}
			timeShow.setMinute(accumulator.getSecond());
			timeShow.setSecond(accumulator.getTicks());
			stage.draw();
		}
	}
	@Override
	public void destroyLevel() {
		super.destroyLevel();
		
		if(defeatLayer!=null){
			defeatLayer.destroy();
			defeatLayer = null;
		}
		if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_separate_money");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}
	@Override
	public void pause(){
		if(!isPause){
			TimerManager.getInstance().pause();
			accumulator.pause();
			
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		if(isPause){
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// Before gameStart, before a round's first tap, between rounds and after the level has
			// finished, the timer must stay stopped.
			if(!isFinish&&isGameStart&&isRoundStart&&!isFirst)
				accumulator.resume();
			
			TimerManager.getInstance().resume();
		}
		super.resume();
	}
	/**
	 * Marks the level finished once, then shows the lose layer after 0.5 s and swaps it for the
	 * defeat layer at 2.5 s. evaluate_level is still 0 here unless evaluate ran.
	 */
	private void defeat(){
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			float delay = 0.5f;
			TimerManager.getInstance().addTimer(new Timer(delay, new TimerCallback() {
				
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			TimerManager.getInstance().addTimer(new Timer(2+delay, new TimerCallback() {
				
				@Override
				public void OnTimer() {
					GameResult gr= new GameResult();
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
	 * Fixes the grade first so the result built 2 s later carries it.
	 */
	private void success() {
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			evaluate();
			TimerManager.getInstance().addTimer(new Timer(2, new TimerCallback() {
				
				@Override
				public void OnTimer() {
					GameResult gr= new GameResult();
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
	 * Picks the first tier whose limit is at least avgTime; with S = 120 and A = 160, an average
	 * of 150 gives A.
	 */
	private void evaluate() {
		if(avgTime <= config.getEvaluateS()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		}else if(avgTime <= config.getEvaluateA()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		}else if(avgTime <= config.getEvaluateB()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		}else if(avgTime <= config.getEvaluateC()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		}else if(avgTime <= config.getEvaluateD()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		}else if(avgTime <= config.getEvaluateE()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}
	/**
	 * Compares one round's time times 100 with that round's limits; for round 0 with 4 bills, a
	 * value of 4 × fantastico_avg_time or less shows Fantastico.
	 */
	private void showEvaluate(int time){
		if(time <= this.fantastico_time){
			this.eval.showFantastico();
		}else if(time <= this.perfect_time){
			this.eval.showPerfect();
		}else if(time <= this.good_time){
			this.eval.showGood();
		}else{
			this.eval.showBad();
		}
	}
	@Override
	public void onBack() {
		if(!isFinish){
			if(isPause){
				resume();
			}else{
				pause();
			}
		}else{
			if(defeatLayer!=null){
				GameManager.getInstance().setGamePart(this.config.getPartId(), this.config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		}
	}

}
