/*
 * Runs a memory level in which a train of cars with thieves in its windows drives across the
 * screen, and the player taps each thief type's button as many times as that type appeared. Before
 * play, guideAction loops a demo pass with two marked thieves and pointing hands until any tap on
 * the full-screen guideGroup calls guideEnd, which removes the guide and hands off to Go321. Each
 * round, newRound fills the windows through roundInit, builds the thief images and answer buttons,
 * drives the cars and slides the buttons up. Taps update num1..num3 and go to judge_result, or to
 * defeat on an over-count. Round time comes from the shared accumulator, which renderLevel steps
 * and checks against the timeout, and after roundCount correct rounds success grades the average
 * time.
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
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.CountShow;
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

public class RememberFaceLevel extends GameLevel {
	private TextureAtlas atlas;
	private ImageButton pause;
	private Image bg1;
	private Group carGroup;
	private Image car1, car3;
	private Image[] car2s = new Image[4];
	private Group thief_group;
	private Image thiefbtn1, thiefbtn2, thiefbtn3;
	private Image bg2;
	private Image scoreBoard;
	
	private KEvaluate eval;
	
	private Group guideGroup;
	
	private Actor btn1;
	private Actor btn2;
	private Actor btn3;
	private CountShow thief1num;
	private CountShow thief2num;
	private CountShow thief3num;
	private Group uiGroup;
	private Image guideMask;
	private Group guideMoveGroup;
	private Image guideHand;
	private Image guideHand2;
	private Image guideWord1;
	/**
	 * Taps on each type's button in the current round, compared against thief_1_num..thief_3_num;
	 * newRound resets them.
	 */
	private int num1;
	private int num2;
	private int num3;
	
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	private TimeShow timeShow;
	private Accumulator accumulator;
	/**
	 * Index into the per-round tables; newRound increments it right after starting a round's
	 * drive, so inside judge_result it already counts the round being answered.
	 */
	private int currentRound = 0;
	/**
	 * Sum of each round's scaled time; it is divided by roundCount only after the last round.
	 */
	private float avgTime = 0f;
	/**
	 * Index is the round; these three arrays give how many thieves roundInit places for
	 * thief_type[0], [1] and [2], and each column sums to 2, 2, 3, 4, 5, 5, never above the five
	 * windows, which the free-window search in roundInit needs in order to end.
	 */
	private int[] roundThiefNum1 = new int[]{1, 2, 2, 1, 2, 3};
	private int[] roundThiefNum2 = new int[]{1, 0, 1, 1, 2, 0};
	private int[] roundThiefNum3 = new int[]{0, 0, 0, 2, 1, 2};
	/**
	 * Pixels per second the car group moves in the round with that index; the guide uses index 0.
	 */
	private int[] speeds = new int[]{600, 650, 680, 700, 800, 900};
	private int roundCount = 6;
	/**
	 * Thief type 1 to 3 per car window, 0 for empty; roundInit compacts the filled entries to the
	 * front.
	 */
	private int[] windows = new int[]{0,0,0,0,0};
	/**
	 * Per-type counts derived from windows in roundInit; each button's taps must reach exactly
	 * this number.
	 */
	private int thief_1_num = 0;
	private int thief_2_num = 0;
	private int thief_3_num = 0;
	/**
	 * initThief places window i at thief_pos_x_s[i] plus this delta minus car1's width, so for
	 * window 2 the x is -340 - 156 - width of car1, on the train left of the group origin.
	 */
	private float thief_pos_x_delta = -156f;
	private float[] thief_pos_x_s = new float[]{0f, -170f, -340f, -510f, -680f};
	private float thief_pos_y = 198f;
	/**
	 * Scale showScaleCar applies to the whole car group, thieves included, after a wrong tap.
	 */
	private float defeat_scale = 0.4054054f;
	/**
	 * Gates button taps; newRound sets it and judge_result clears it once the answer is complete.
	 */
	private boolean isRoundStart = false;
	// True from the buttons' slide-in until the answer, while the round's time runs.
	private boolean isTiming = false;
	/**
	 * Id of the looping drive sound; 0 whenever the car is not driving, which resume checks before
	 * restarting the loop.
	 */
	private long car_drive_sound_id;
	
	
	public RememberFaceLevel(LevelConfig config) {
		super(config);
		
		// Common atlas for the pause button, scoreboard, mask and guide hands; the level's own
		// atlas supplies cars, thieves and buttons.
		TextureAtlas atlas1 =  ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		atlas = ResourceManager.getInstance().getTextureAtlas("thief_remember_face");
		Sprite tmp1 = atlas1.createSprite("stopup");
		Sprite tmp2 = atlas1.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(tmp1),new TextureRegionDrawable(tmp2));
		
		tmp1 = atlas.createSprite("bg1");
		bg1 = new Image(tmp1);
		stage.addActor(bg1);
		
		// The group origin is the front of the train: car1 ends at x 0, the four car2 follow at y
		// 45, each one width further left, and car3 sits behind them, so moving the group right
		// brings the train in from the left edge.
		carGroup = new Group();
		stage.addActor(carGroup);
		
		tmp1 = atlas.createSprite("car1");
		car1 = new Image(tmp1);
		car1.setPosition(0f - car1.getWidth(), 0f);
		carGroup.addActor(car1);
		
		for (int i = 0; i < 4; i ++){
			tmp1 = atlas.createSprite("car2");
			car2s[i] = new Image(tmp1);
			car2s[i].setPosition(0f - car1.getWidth() - car2s[i].getWidth() * (i + 1), 45f);
			carGroup.addActor(car2s[i]);
		}
		
		tmp1 = atlas.createSprite("car3");
		car3 = new Image(tmp1);
		car3.setPosition(0f - car1.getWidth() - car2s[0].getWidth() * 4f - car3.getWidth(), 0f);
		carGroup.addActor(car3);
		
		// A child of carGroup, so the thief images move and scale with the cars.
		thief_group = new Group();
		carGroup.addActor(thief_group);
		
		tmp1 = atlas1.createSprite("scoreboard");
		scoreBoard = new Image(tmp1);
		scoreBoard.setPosition(10f, 720f);
		stage.addActor(scoreBoard);
		eval = new KEvaluate();
		stage.addActor(eval);
		
		// Added after the cars, scoreboard and eval, so it draws above them.
		stage.addActor(pause);
		pause.setPosition(391f, 710f);
		pause.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Taps are ignored once the level is finished or already paused.
				if(!isFinish && !isPause){
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		
		timeShow = new TimeShow();
		timeShow.setPosition(25f, 730f);
		stage.addActor(timeShow);
		
		// Holds the bottom strip: background, three buttons, counters and invisible hit areas,
		// rebuilt by initUI each round.
		uiGroup = new Group();
		stage.addActor(uiGroup);
		
		// Stacking order from here is mask, then guideMoveGroup, then guideGroup, so the guide's
		// thief copies and hands draw over the mask while the cars under it are covered.
		guideMask = new Image(atlas1.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideMask);
		
		guideMoveGroup = new Group();
		stage.addActor(guideMoveGroup);
		
		// guideGroup spans the whole window, so a tap anywhere during the guide reaches this
		// listener and ends the guide.
		guideGroup = new Group();
		guideGroup.setBounds(0f, 0f, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		
		//thief1btn
		Image guideBtn1 = new Image(atlas.createSprite("thiefbtn1"));
		// Static copies of the answer buttons at the same three slot centres, 95, 240 and 385,
		// that initUI shuffles.
		guideBtn1.setPosition(95f - guideBtn1.getWidth()/2, 36f);
		guideGroup.addActor(guideBtn1);
		Image guideBtn2 = new Image(atlas.createSprite("thiefbtn2"));
		guideBtn2.setPosition(240f - guideBtn2.getWidth()/2, 36f);
		guideGroup.addActor(guideBtn2);
		Image guideBtn3 = new Image(atlas.createSprite("thiefbtn3"));
		guideBtn3.setPosition(385f - guideBtn3.getWidth()/2, 36f);
		guideGroup.addActor(guideBtn3);
		
		guideHand = new Image(atlas1.createSprite("guide_hand"));
		guideGroup.addActor(guideHand);
		guideHand2 = new Image(atlas1.createSprite("guide_hand"));
		guideGroup.addActor(guideHand2);
		guideWord1 = new Image(atlas1.createSprite("guide_word"));
		guideWord1.setPosition(240f-guideWord1.getWidth()/2, 692f);
		guideGroup.addActor(guideWord1);

	}
	
	/**
	 * Fills windows for round currentRound and counts each type; newRound calls it before
	 * initThief and initUI, which read the result.
	 */
	private void roundInit() {
		thief_1_num = 0;
		thief_2_num = 0;
		thief_3_num = 0;
		int i = 0;
		for (i = 0; i < 5; i ++) {
			windows[i] = 0;
		}
		
		// Builds a random ordering of types 1 to 3: each i picks a random slot and walks forward
		// to the next free one. Example: draws 2, 2, 0 give thief_type[2]=1, then 2 is taken so it
		// wraps to slot 0 for 2, then 0 is taken so slot 1 gets 3, leaving {2, 3, 1}.
		int[] thief_type = new int[]{0,0,0};
		
		for (i = 0; i < 3; i ++) {
			int tidx = (int)(Math.random() * 3); 
			while(thief_type[tidx] != 0){
				tidx = (tidx + 1) % 3;
			}
			thief_type[tidx] = i + 1;  
		}
		
		// Each placement picks a random window and walks forward to the next empty one, giving
		// thief_type[0] to roundThiefNum1[currentRound] windows.
		for (i = 0; i < roundThiefNum1[currentRound]; i ++) {
			int idx = (int)(Math.random() * 5);
			while(windows[idx] != 0){
				idx = (idx + 1) % 5;
			}
			windows[idx] = thief_type[0];
		}
		
		for (i = 0; i < roundThiefNum2[currentRound]; i ++) {
			int idx = (int)(Math.random() * 5);
			while(windows[idx] != 0){
				idx = (idx + 1) % 5;
			}
			windows[idx] = thief_type[1];
		}
		
		for (i = 0; i < roundThiefNum3[currentRound]; i ++) {
			int idx = (int)(Math.random() * 5); 
			while(windows[idx] != 0){
				idx = (idx + 1) % 5;
			}
			windows[idx] = thief_type[2];
		}
		
		// Counts come from the window values, so thief_1_num counts type 1 whichever of the three
		// tables placed it.
		for (i = 0; i < 5; i ++) {
			if(windows[i] == 1){
				thief_1_num += 1;
			} else if (windows[i] == 2) {
				thief_2_num += 1;
			} else if (windows[i] == 3) {
				thief_3_num += 1;
			}
		}
	
		//把有小偷的窗口移到前面
		int c = 0;
		// An empty window is removed by shifting the rest left and stepping i back to recheck the
		// same index; c counts kept thieves, and the break stops the loop once all are in front,
		// before it reaches trailing zeros that it would keep reshifting. Example: {0,2,0,1,0}
		// becomes {2,0,1,0,0}, then {2,1,0,0,0}, and breaks with c = 2.
		for (i = 0; i < 5; i++) {
			if(windows[i] == 0){
				for (int j = i; j + 1 < 5; j ++) {
					windows[j] = windows[j+1];
				}
				windows[4] = 0;
				i -= 1;
			} else {
				c += 1;
				if(c == thief_1_num + thief_2_num + thief_3_num)
					break;
			}
		}
	}
	
	/**
	 * Stops the car's current drive and shows the whole group reduced and parked; each wrong-tap
	 * path calls it right after defeat.
	 */
	private void showScaleCar(){
		carGroup.clearActions();
		carGroup.setScale(defeat_scale);
		carGroup.setPosition(480f, 350f);
	}
	
	/**
	 * Tints the tapped button red and shakes it; a value other than 1 to 3 does nothing.
	 */
	private void showErrorThief(int thief_type){
		switch (thief_type){
		case 1:
			thiefbtn1.setColor(0.75f, 0f, 0f, 1f);
			shake(thiefbtn1);
			break;
		case 2:
			thiefbtn2.setColor(0.75f, 0f, 0f, 1f);
			shake(thiefbtn2);
			break;
		case 3:
			thiefbtn3.setColor(0.75f, 0f, 0f, 1f);
			shake(thiefbtn3);
			break;
		}
	}
	
	/**
	 * Chains five rotations about the image centre, each started from the previous one's end():
	 * +8, -16, +16, -16 and +8 degrees net zero, so the button ends at its starting angle after
	 * 0.04 + 0.08 + 0.08 + 0.08 + 0.04 = 0.32 seconds.
	 */
	private void shake(final Image img){
		img.setOrigin(img.getWidth()/2, img.getHeight()/2);
		RotateByAction ac1 = new RotateByAction(){
			@Override
			protected void end() {
				super.end();
				RotateByAction ac2 = new RotateByAction(){
					@Override
					protected void end() {
						super.end();
						RotateByAction ac3 = new RotateByAction(){
							@Override
							protected void end() {
								super.end();
								RotateByAction ac4 = new RotateByAction(){
									@Override
									protected void end() {
										super.end();
										RotateByAction ac5 = new RotateByAction();
										ac5.setDuration(0.04f);
										ac5.setAmount(8);
										img.addAction(ac5);
									}
									
								};
								ac4.setDuration(0.08f);
								ac4.setAmount(-16f);
								img.addAction(ac4);
							}
						};
						ac3.setDuration(0.08f);
						ac3.setAmount(16f);
						img.addAction(ac3);
					}
					
				};
				ac2.setDuration(0.08f);
				ac2.setAmount(-16f);
				img.addAction(ac2);
			}
		};
		ac1.setDuration(0.04f);
		ac1.setAmount(8f);
		img.addAction(ac1);
	}
	
	/**
	 * Rebuilds images for all five windows, empty ones included as sprite thief0. In guide mode it
	 * also copies only the filled windows into guideMoveGroup at the same coordinates, which line
	 * up because both groups start at (0, 300) and move together unscaled.
	 */
	private void initThief(boolean isGuide) {
		thief_group.clear();
		
		int i = 0;
		for (i = 0; i < windows.length; i ++) {
			Sprite tmp = atlas.createSprite("thief" + windows[i]);
			Image tmpImg = new Image(tmp);
			tmpImg.setPosition(thief_pos_x_s[i] + thief_pos_x_delta - car1.getWidth(), thief_pos_y);
			thief_group.addActor(tmpImg);
		}
		
		if(isGuide){
			guideMoveGroup.clear();
			for (i = 0; i < windows.length; i ++) {
				if(windows[i] != 0){
					Sprite tmp = atlas.createSprite("thief" + windows[i]);
					Image tmpImg = new Image(tmp);
					tmpImg.setPosition(thief_pos_x_s[i] + thief_pos_x_delta - car1.getWidth(), thief_pos_y);
					guideMoveGroup.addActor(tmpImg);
				}
			}
		}
	}
	
	/**
	 * Runs after a tap that did not exceed its type's count; the round ends only when all three
	 * counts match exactly. The round time is the accumulator value times 100, truncated (1.234
	 * gives 123), and is graded against the S, B and D thresholds for the badge eval shows.
	 */
	private void judge_result() {
		if(num1 == thief_1_num && num2 == thief_2_num
				&& num3 == thief_3_num) {
			accumulator.pause();
			isRoundStart = false;
			isTiming = false;
			// 判断等级
			int time = (int)(accumulator.getValue() * 100);
			
			if(time <= config.getEvaluateS()){
				eval.showFantastico();
			} else if(time <= config.getEvaluateB()){
				eval.showPerfect();
			}else if(time <= config.getEvaluateD()){
				eval.showGood();
			}else{
				eval.showBad();
			}
			
			// newRound has already incremented currentRound, so after the last round it equals
			// roundCount and the level ends instead of scheduling another round.
			avgTime += (int)(accumulator.getValue() * 100);
			if(roundCount == currentRound){
				avgTime /= roundCount;
				success();
				return;
			}
			
			// Next round after two seconds; the badge stays on screen until newRound hides it.
			TimerManager.getInstance().addTimer(new Timer(2f, new TimerCallback() {
				@Override
				public void OnTimer() {
					newRound();
				}}));
		}
	}
	
	/**
	 * Guide version of the bottom strip: only the bg2 background, since the guide's buttons live
	 * in guideGroup.
	 */
	public void guideUI(){
		uiGroup.clear();
		
		Sprite tmp1 = atlas.createSprite("bg2");
		bg2 = new Image(tmp1);
		bg2.setPosition(0f, 0f);
		uiGroup.addActor(bg2);
	}
	
	/**
	 * Rebuilds the answer strip for the new round from thief_1_num..thief_3_num; newRound calls it
	 * after roundInit and then moves the strip below the screen.
	 */
	private void initUI() {
		uiGroup.clear();
		
		int civilian = 0; // 无平民
		
		// 这里要保证小偷的按钮
		int[] hasThief = new int[]{0, 0, 0};
		
		if(thief_1_num > 0) hasThief[0] = 1;
		if(thief_2_num > 0) hasThief[1] = 1;
		if(thief_3_num > 0) hasThief[2] = 1;
		
		// Walks from a random type to the first one with no thieves; count caps the walk at three
		// steps, so when all three types are present it stops on a type that has thieves. Only
		// when idx lands on an absent type does that button, one time in three, use the thiefbtn0
		// sprite; it still counts as its type, whose answer is zero.
		int idx = (int)(Math.random() * 3);
		int count = 0;
		while(hasThief[idx] != 0 && count < 3){
			idx = (idx+1) % 3;
			count += 1;
		}
		if(Math.random() < 1f/3 && hasThief[idx] == 0){
			civilian = idx + 1;
		}
		
		// Shuffles the three slot x values so button i sits at real_btn_pos_x_s[i]; -1 marks a
		// free entry, and the > 0 test depends on every slot x being positive.
		float[] btn_pos_x_s = {95f, 240f, 385f};
		float[] real_btn_pos_x_s = {-1, -1, -1};
		
		for (int i = 0; i < 3; i ++) {
			int pos = (int)(Math.random() * 3);
			while(real_btn_pos_x_s[pos] > 0){
				pos = (pos + 1) % 3;
			}
			real_btn_pos_x_s[pos] = btn_pos_x_s[i];  
		}
		
		Sprite tmp1 = atlas.createSprite("bg2");
		bg2 = new Image(tmp1);
		bg2.setPosition(0f, 0f);
		uiGroup.addActor(bg2);
		
		if(civilian == 1){
			tmp1 = atlas.createSprite("thiefbtn0");
		}else {
			tmp1 = atlas.createSprite("thiefbtn1");
		}
		thiefbtn1 = new Image(tmp1);
		thiefbtn1.setPosition(real_btn_pos_x_s[0] - thiefbtn1.getWidth()/2, 36f);
		uiGroup.addActor(thiefbtn1);
		
		if(civilian == 2){
			tmp1 = atlas.createSprite("thiefbtn0");
		}else {
			tmp1 = atlas.createSprite("thiefbtn2");
		}
		thiefbtn2 = new Image(tmp1);
		thiefbtn2.setPosition(real_btn_pos_x_s[1] - thiefbtn2.getWidth()/2, 36f);
		uiGroup.addActor(thiefbtn2);
		
		if(civilian == 3){
			tmp1 = atlas.createSprite("thiefbtn0");
		}else {
			tmp1 = atlas.createSprite("thiefbtn3");
		}
		thiefbtn3 = new Image(tmp1);
		thiefbtn3.setPosition(real_btn_pos_x_s[2] - thiefbtn3.getWidth()/2, 36f);
		uiGroup.addActor(thiefbtn3);
		
		// Counters sit 20 left of each slot centre and follow the button's shuffled position.
		thief1num = new CountShow(1, atlas);
		thief1num.setPosition(real_btn_pos_x_s[0]-20f, 28f);
		uiGroup.addActor(thief1num);
		
		thief2num = new CountShow(1, atlas);
		thief2num.setPosition(real_btn_pos_x_s[1]-20f, 28f);
		uiGroup.addActor(thief2num);
		
		thief3num = new CountShow(1, atlas);
		thief3num.setPosition(real_btn_pos_x_s[2]-20f, 28f);
		uiGroup.addActor(thief3num);
		
		// Touches go to an invisible Actor sized and placed over the image and added after it, so
		// it is hit first. touchDown accepts only while not paused, not finished and a round is
		// on, and returning true is what makes this listener receive touchUp, which restores the
		// tint.
		btn1 = new Actor();
		btn1.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isPause && !isFinish && isRoundStart){
					SoundEffectManager.getInstance().playSound("thief_button");
					thiefbtn1.setColor(0.75f, 0.75f, 0.75f, 1f);
					// One tap more than the type's count loses with errorStr2 as the tip;
					// otherwise judge_result checks whether the whole answer is complete. Example:
					// with thief_1_num 2, the third tap loses.
					num1 += 1;
					if(num1 > thief_1_num){
						showErrorThief(1);
						tip = config.getErrorStr2();
						defeat();
						showScaleCar();
					}else{
						judge_result();
					}
					thief1num.setValue(num1);
					return true;
				}
				
				return false;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Once isFinish is set the reset is skipped, so the red tint from showErrorThief
				// stays.
				if(!isFinish){
					thiefbtn1.setColor(1f, 1f, 1f, 1f);
					super.touchUp(event, x, y, pointer, button);
				}
				
			}});
		btn1.setSize(thiefbtn1.getWidth(), thiefbtn1.getHeight());
		btn1.setPosition(thiefbtn1.getX(), thiefbtn1.getY());
		uiGroup.addActor(btn1);
		
		// Same handling for type 2, checked against thief_2_num.
		btn2 = new Actor();
		btn2.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isPause && !isFinish && isRoundStart){
					SoundEffectManager.getInstance().playSound("thief_button");
					thiefbtn2.setColor(0.75f, 0.75f, 0.75f, 1f);
					num2 += 1;
					if(num2 > thief_2_num){
						showErrorThief(2);
						tip = config.getErrorStr2();
						defeat();
						showScaleCar();
					}else{
						judge_result();
					}
					thief2num.setValue(num2);
					return true;
				}
				
				return false;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isFinish){
					thiefbtn2.setColor(1f, 1f, 1f, 1f);
					super.touchUp(event, x, y, pointer, button);
				}
				
			}});
		btn2.setSize(thiefbtn2.getWidth(), thiefbtn2.getHeight());
		btn2.setPosition(thiefbtn2.getX(), thiefbtn2.getY());
		uiGroup.addActor(btn2);
		
		// Same handling for type 3, checked against thief_3_num.
		btn3 = new Actor();
		btn3.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isPause && !isFinish && isRoundStart){
					SoundEffectManager.getInstance().playSound("thief_button");
					thiefbtn3.setColor(0.75f, 0.75f, 0.75f, 1f);
					num3 += 1;
					if(num3 > thief_3_num){
						showErrorThief(3);
						tip = config.getErrorStr2();
						defeat();
						showScaleCar();
					}else{
						judge_result();
					}
					thief3num.setValue(num3);
					return true;
				}
				return false;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isFinish){
					thiefbtn3.setColor(1f, 1f, 1f, 1f);
					super.touchUp(event, x, y, pointer, button);
				}
				
			}});
		btn3.setSize(thiefbtn3.getWidth(), thiefbtn3.getHeight());
		btn3.setPosition(thiefbtn3.getX(), thiefbtn3.getY());
		uiGroup.addActor(btn3);
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		accumulator = new Accumulator();
		accumulator.pause();
		pause.setTouchable(Touchable.disabled);
		
		guideAction();
	}
	
	@Override
	public void gameStart() {
		isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		accumulator.resume();
		newRound();
	}
	
	/**
	 * Fixed guide layout with type 1 in window 0 and type 2 in window 1, so guideMoveGroup gets
	 * exactly two children, the indexes showThief1 and showThief2 use.
	 */
	private void setGuideThief(){
		for(int i = 0; i < 5; i ++)
			windows[i] = 0;
		windows[0] = 1;
		windows[1] = 2;
	}
	
	/**
	 * Starts the guide loop carAction, showThiefAction, guideHandAction, guideHandAction2,
	 * carAction2, delayAction and back to carAction, each step scheduled by a self-removing
	 * Action, until guideEnd stops it.
	 */
	public void guideAction(){
		
		// 引导：展示车的动画，提示操作。
		guideHand.setVisible(false);
		guideHand2.setVisible(false);
		
		setGuideThief();
		initThief(true);
		
		guideUI();
		carAction();
	}
	
	/**
	 * Resets cars and guide copies to x 0 with the copies hidden, then moves both at
	 * speeds[currentRound], 600 px/s in the guide, until the car group passes x 604, about one
	 * second. act returns false, so the action removes itself before starting the next step.
	 */
	public void carAction(){
		
		for(Actor actor : guideMoveGroup.getChildren()){
			actor.setVisible(false);
		}
		
		guideMoveGroup.setPosition(0f, 300f);
		
		carGroup.setPosition(0f, 300f);
		carGroup.addAction(new Action(){

			final float speed = speeds[currentRound];
			
			@Override
			public boolean act(float delta) {
				carGroup.translate(speed*delta, 0f);
				guideMoveGroup.translate(speed*delta, 0f);
				if(carGroup.getX() > 604f){
					carGroup.removeAction(this);
					showThiefAction();
				}
				
				return false;
			}});
	}
	
	/**
	 * Reveals the two marked thieves, then after 0.4 seconds shows the hands.
	 */
	public void showThiefAction(){
		showThief1();
		showThief2();
		
		guideGroup.addAction(new Action(){
			float delay = 0.4f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >= delay){
					guideHandAction();
					guideGroup.removeAction(this);
				}
				return false;
			}});
	}
	
	/**
	 * Places both hands, rotated, over the two marked thieves and after 0.4 seconds moves on.
	 */
	public void guideHandAction(){
		guideHand.setRotation(80f);
		guideHand.setPosition(230f, -330f);
		guideHand.setVisible(true);
		
		guideHand2.setRotation(100f);
		guideHand2.setPosition(550f, -250f);
		guideHand2.setVisible(true);
		
		guideHand.addAction(new Action(){
			float delay = 0.4f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >= delay){
					guideHandAction2();
					guideHand.removeAction(this);
				}
				return false;
			}});
	}
	
	/**
	 * Hides the hands and waits another 0.4 seconds before driving on.
	 */
	public void guideHandAction2(){
		guideHand.setVisible(false);
		guideHand2.setVisible(false);
		
		guideHand.addAction(new Action(){
			float delay = 0.4f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >= delay){
					carAction2();
					guideHand.removeAction(this);
				}
				return false;
			}});
	}
	
	/**
	 * Depends on setGuideThief having produced at least two guide copies.
	 */
	public void showThief1(){
		guideMoveGroup.getChildren().get(0).setVisible(true);
	}
	
	public void showThief2(){
		guideMoveGroup.getChildren().get(1).setVisible(true);
	}
	
	/**
	 * Drives 1100 px further from the x captured when the action is built, so a pass stopped just
	 * past 604 ends just past 1704.
	 */
	public void carAction2(){
		carGroup.addAction(new Action(){

			final float distance = 1100f;
			final float speed = speeds[currentRound];
			final float oldX = carGroup.getX();
			@Override
			public boolean act(float delta) {
				carGroup.translate(speed*delta, 0f);
				guideMoveGroup.translate(speed*delta, 0f);
				if(carGroup.getX() > oldX + distance){
					carGroup.removeAction(this);
					
					delayAction();
				}
				return false;
			}
		});
	}
	
	/**
	 * The wait runs on guideGroup, so removing guideGroup in guideEnd also drops a pending
	 * restart.
	 */
	public void delayAction(){
		guideGroup.addAction(new Action(){
			float delay = 0.2f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >= delay){
					carAction();
					guideGroup.removeAction(this);
				}
				return false;
			}});
	}
	
	/**
	 * Runs from guideGroup's listener. Removing guideGroup also takes the hands and any pending
	 * delay actions off the stage, which only acts on actors it holds, and clearActions stops a
	 * drive still moving guideMoveGroup. The guide fields are nulled, so later code must not touch
	 * them; play is handed to Go321.
	 */
	public void guideEnd(){
		guideMask.remove();
		guideMask = null;
		guideGroup.remove();
		guideGroup = null;
		uiGroup.clear();
		carGroup.clearActions();
		carGroup.setPosition(0f, 300f);
		guideMoveGroup.remove();
		guideMoveGroup = null;
		
		Go321();
	}
	
	/**
	 * Does nothing once the level is finished. Otherwise the accumulator is cleared and held,
	 * windows, thieves and buttons are rebuilt, taps reset, and the strip placed 267 below its
	 * rest height so it can slide in.
	 */
	private void newRound() {
		if(!isFinish){
			eval.showNone();
			
			accumulator.clear();
			accumulator.pause();
			
			roundInit();
			
			isRoundStart = true;
			
			initThief(false);
			
			initUI();
			
			num1 = 0;
			num2 = 0;
			num3 = 0;
			
			uiGroup.setPosition(0f, -267f);
			
			thief1num.setValue(num1);
			thief2num.setValue(num2);
			thief3num.setValue(num3);
			
			car_drive_sound_id = SoundEffectManager.getInstance().playLoopSound("medicalcar");
			carGroup.setPosition(0f, 300f);
			// speed is read here before currentRound is incremented below. When the group first
			// passes x 704 the strip slides up 267 in 0.1 s, and the round's time and isTiming
			// start only when that move ends. At 1664 px the loop sound stops and its id is zeroed
			// so resume won't restart it.
			carGroup.addAction(new Action(){

				final float distance = 1664f;
				final float speed = speeds[currentRound];
				final float oldX = carGroup.getX();
				boolean isfirst = true;
				@Override
				public boolean act(float delta) {
					carGroup.translate(speed*delta, 0f);
					if(isfirst && carGroup.getX() > 704f){
						isfirst = false;
						MoveByAction ac = new MoveByAction(){
							@Override
							protected void end() {
								accumulator.resume();
								isTiming = true;
								super.end();
							}
							
						};
						ac.setDuration(0.1f);
						ac.setAmountY(267f);
						uiGroup.addAction(ac);
					}
					
					if(carGroup.getX() > oldX + distance){
						carGroup.removeAction(this);
						SoundEffectManager.getInstance().stopLoopSound("medicalcar", car_drive_sound_id);
						car_drive_sound_id = 0;
					}
					return false;
				}
			});
			
			// Incremented after the action captured its speed; judge_result compares it with
			// roundCount.
			currentRound += 1;
		}
	}
	
	@Override
	public void renderLevel(float deltaTime) {
		if(stage != null){
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			super.renderLevel(deltaTime);
			
			if(!isPause){
				accumulator.step(deltaTime);
				stage.act(deltaTime);
			}else{
				if(pauseLayer != null)
					pauseLayer.act(deltaTime);
			}
			
			// 判断结束
			if(!isFinish && accumulator.getValue() >= config.getTimeout()){
				accumulator.setValue(config.getTimeout());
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
		if(defeatLayer != null){
			defeatLayer.destroy();
			defeatLayer = null;
		}
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_remember_face");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}
	
	@Override
	public void pause() {
		if(!isPause){
			TimerManager.getInstance().pause();
			accumulator.pause();
			SoundEffectManager.getInstance().stopLoopSound("medicalcar", car_drive_sound_id);
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		if(isPause){
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The timer resumes only while a round's time runs. The guide phase, the car's pass,
			// the gap between rounds and a finished level stay paused.
			if(!isFinish && isGameStart && isTiming)
				accumulator.resume();
			TimerManager.getInstance().resume();
			// A nonzero id means the car was mid-drive; the new loop's id is stored for the next
			// stop.
			if(car_drive_sound_id != 0)
				car_drive_sound_id = SoundEffectManager.getInstance().playLoopSound("medicalcar");
		}
		super.resume();
	}
	
	
	/**
	 * Grade reported in GameResult; only evaluate sets it, so a defeat reports the initial 0.
	 */
	int evaluate_level = 0;
	
	/**
	 * The isFinish guard makes later calls from taps or the timeout do nothing. Time and drive
	 * sound stop; a LoseLayer appears after 2 s and, 2 s later, gives way to a DefeatLayer holding
	 * a failed GameResult, and from then on onBack leaves the level.
	 */
	private void defeat(){
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			SoundEffectManager.getInstance().stopLoopSound("medicalcar", car_drive_sound_id);
			car_drive_sound_id = 0;
			float delay = 2f;
			TimerManager.getInstance().addTimer(new Timer(delay, new TimerCallback(){
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			TimerManager.getInstance().addTimer(new Timer(delay + 2, new TimerCallback(){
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
	 * Grades avgTime through evaluate, then after 0.5 s passes the successful result to
	 * GameManager.finishLevel.
	 */
	private void success(){
		if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			evaluate();
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback(){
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
	 * Maps the average round time, in the same times-100 units as judge_result, to the first
	 * threshold from S to E that it does not exceed; anything above E's threshold also gets E.
	 */
	private void evaluate(){
		if(avgTime <= config.getEvaluateS()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		}else if(avgTime <= config.getEvaluateA()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		}else if(avgTime <= config.getEvaluateB()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		}else if (avgTime <= config.getEvaluateC()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		}else if (avgTime <= config.getEvaluateD()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		}else if (avgTime <= config.getEvaluateE()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}else{
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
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
			if(defeatLayer != null){
				GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		}
	}
}
