/*
 * Runs a door-prying minigame in which the player rocks a 0–10 slider between its ends, each full
 * swing counting one step, and must press OK after exactly 27 swings before the configured
 * timeout. The constructor builds every actor and wires the listeners. initLevel then locks input
 * and plays a looping tutorial in which a hand actor drives the slider, until a tap on the overlay
 * calls guideEnd, which resets state and calls Go321; gameStart later enables input. The shared
 * fields count, isLeft, isOut and lastValue carry swing progress between slider callbacks, while
 * accumulator times the attempt and feeds the ranking in evaluate. Both success and defeat set
 * isFinish first and hand over a GameResult on a TimerManager timer.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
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
import com.zenvonia.thief.entities.common.KSlider;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public class PryDoorLevel extends GameLevel {
	private DefeatLayer defeatLayer;
	/**
	 * Exact number of swings required: OK succeeds only when count equals this, so both too few
	 * and too many swings fail.
	 */
	private final int maxCount=27;
	private int count=0;
	LoseLayer loseLayer ;	
	/**
	 * True while the next swing must reach the right end (value >= maxValue); it flips each time a
	 * swing completes.
	 */
	private boolean isLeft=true;
	/**
	 * Slider value accepted on the previous onChange, used both to reject jumps and to block
	 * backward movement.
	 */
	float lastValue=0;
	/**
	 * End zones: a swing counts when the value reaches maxValue going right or minValue going
	 * left.
	 */
	float minValue=3;
	float maxValue=7;
	/**
	 * Set once the slider leaves the end zone it last reached; from then on, movement back toward
	 * that end is refused until the next swing completes.
	 */
	boolean isOut=false;
	int evaluate_level=0;

	private Image bg2;
	private Image bg;
	private Image lefthand;
	private Image righthand;
	/**
	 * Holds mobileGroup (OK button, slider, counter) during play; the tutorial temporarily moves
	 * mobileGroup into guideGroup so it shows above the mask.
	 */
	private Group oldGroup;
	private Group mobileGroup;
	private ImageButton ok;
	private Image panel_bg;
	private ImageButton pause;
	private Image scoreBoard;
	private KSlider slider;
	private CountShow countShow;
	private TimeShow timeShow;
	private Accumulator accumulator;
	private Group guideGroup;
	private Image guideMask;
	private Image guideWord1;
	private Image guideHand;
	
	
	public PryDoorLevel(LevelConfig config) {
		super(config);

		final TextureAtlas doorAtlas = ResourceManager.getInstance().getTextureAtlas("thief_pry_door");
		final TextureAtlas commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		Sprite sprite = doorAtlas.createSprite("bg2");
		bg2 = new Image(sprite);
		stage.addActor(bg2);
		bg2.setVisible(false);

		sprite = doorAtlas.createSprite("bg1");
		bg = new Image(sprite);
		stage.addActor(bg);

		sprite = doorAtlas.createSprite("lefthand");
		lefthand = new Image(sprite);
		
		sprite = doorAtlas.createSprite("righthand");
		righthand = new Image(sprite);
		
		oldGroup = new Group();
		mobileGroup = new Group();

		sprite = doorAtlas.createSprite("okup");
		Sprite downSprite = doorAtlas.createSprite("okdown");
		ok = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(downSprite));
		panel_bg = new Image(doorAtlas.createSprite("panel_bg"));
		
		sprite = commonAtlas.createSprite("stopup");
		downSprite = commonAtlas.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(downSprite));

		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard = new Image(sprite);

		NinePatch patch = doorAtlas.createPatch("scrollbarbg");

		sprite = doorAtlas.createSprite("scrollbarup");
		downSprite = doorAtlas.createSprite("scrollbardown");
		
		// The slider ranges from 0 to 10; onChange applies the swing rules below and reacts only
		// once the game has started and is neither paused nor finished.
		slider=new KSlider(patch, new Image(sprite), new Image(downSprite), 0, 10) {

			@Override
			public void onChange() {
				if(!isPause&&!isFinish&&isGameStart){		
				// Steps under 0.1 and steps over 4 both snap the slider back to lastValue, so a
				// drag must move in moderate increments.
				if(!(Math.abs(slider.getValue()-lastValue)<0.1f) &&!(Math.abs(slider.getValue()-lastValue)>4)) {
						
					Gdx.app.log("TAG", "slider changed to: " + slider.getValue());			
							// Reaching the right end while heading right completes a swing; e.g.
							// from lastValue 3.5, a drag to 7.2 passes the jump check (3.7 <= 4),
							// sets isLeft false and raises count.
							if(isLeft&&slider.getValue()>=maxValue){
								isLeft=false;
								count++;
								SoundEffectManager.getInstance().playSound("crydoor");
								isOut=false;
								countShow.setValue(maxCount-count);
								// The counter and panel fade by 1/18 per swing and reach zero
								// alpha at 18 swings; at 19 (maxCount minus 8) they are hidden, so
								// the last swings are made without seeing the count.
								countShow.setAlpha(1.0f-(float)count/18.0f);
								panel_bg.setColor(1f, 1f, 1f, 1.0f-(float)count/18.0f);
								if(count==(maxCount-8))
								{
									countShow.setVisible(false);
									panel_bg.setVisible(false);
								}
							}
							else if(!isLeft&&slider.getValue()<=minValue)
								{
								isLeft=true;
								count++;
								SoundEffectManager.getInstance().playSound("crydoor");
								isOut=false;
								countShow.setValue(maxCount-count);
								countShow.setAlpha(1.0f-(float)count/18.0f);
								panel_bg.setColor(1f, 1f, 1f, 1.0f-(float)count/18.0f);
								if(count==(maxCount-8))
								{
									countShow.setVisible(false);
									panel_bg.setVisible(false);
								}
								}
							
							// Being anywhere outside the end zone just reached marks the slider as
							// out, e.g. heading left with value 6.8 < 7.
							if((isLeft&&slider.getValue()>minValue)||(!isLeft&&slider.getValue()<maxValue)){
								isOut=true;
							}				
							
							// Once out, a move back toward the side just reached is undone and the
							// knob turns red; e.g. heading left at 6.8, a drag to 6.9 is reset to
							// 6.8.
							if((isLeft&&slider.getValue()<=lastValue&&isOut)||(!isLeft&&slider.getValue()>=lastValue&&isOut)) {								
								slider.setValue(lastValue);
								slider.changeToRed();
							}
							else{
								slider.changeToWhite();
							}
							lastValue=slider.getValue();
							
							// Maps slider 0..10 linearly onto the hands: the left hand turns from
							// -15 to +15 degrees and the right from 5 to -5, so at value 5 both
							// sit at 0.
							lefthand.setRotation(30.0f*slider.getValue()/10-15);//线性旋转
							righthand.setRotation(-10.0f*slider.getValue()/10+5);//线性旋转
						super.onChange();
					} 
					else{
						slider.setValue(lastValue);		
					}
				}
			}

			@Override
			public void onTouchUp() {
				// Releasing the knob always clears the red warning.
				slider.changeToWhite();
				super.onTouchUp();
			}

			@Override
			public void onTouchDown() {
				super.onTouchDown();
			}
		};

		countShow = new CountShow(2, doorAtlas);
		timeShow = new TimeShow();

		// Coordinates are absolute; the pause button sits 89 by 90 in from the point (480, 800).
		scoreBoard.setPosition(10, 720);
		pause.setPosition(480-89, 800-90);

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
		
		// 按钮
		ok.setPosition(150f, 150f);
		ok.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isFinish&&!isPause&&isGameStart){				
					SoundEffectManager.getInstance().playSound("button");
					// Pressing OK is the only way to win. Any count other than maxCount fails, and
					// the failure tip has its X replaced by the number of swings done, e.g. 25.
					if(count==maxCount){
						success();
					}
					else{
						tip = config.getErrorStr2();
						tip=tip.replace("X",count+"");
						defeat();
					}
					super.clicked(event, x, y);
				}
			}
		});
		
		// Origins act as pivots, so setRotation swings each hand around a fixed point; the initial
		// rotations match slider value 0.
		lefthand.setOrigin(184,56);
		lefthand.setPosition(175,300);
		lefthand.setRotation(-15);
		righthand.setPosition(340,160);
		righthand.setOrigin(12,198);
		righthand.setRotation(5);
		// Actor order sets draw order: backgrounds, then hands, play controls and HUD, with
		// guideGroup added last so the tutorial covers everything.
		stage.addActor(righthand);
		stage.addActor(lefthand);	
		stage.addActor(oldGroup);
		oldGroup.addActor(mobileGroup);
		stage.addActor(scoreBoard);
		stage.addActor(pause);
		mobileGroup.addActor(ok);
		
		slider.setPosition(90, 30);
		slider.setSize(320, 54);
		
		mobileGroup.addActor(slider);

		countShow.setValue(maxCount);
		countShow.setAlpha(1);
		countShow.setPosition(135, 600);
		panel_bg.setPosition(ok.getX(),ok.getY());
		mobileGroup.addActor(panel_bg);

		mobileGroup.addActor(countShow);

		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);

		accumulator = new Accumulator();
		// The clock stays paused through the tutorial and guideEnd; gameStart resumes it.
		accumulator.pause();
		
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		// Any tap on the full-screen overlay ends the tutorial.
		guideGroup.addListener(new ClickListener(){
			

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		
		guideMask = new Image(commonAtlas.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);
			
		// Adding mobileGroup here detaches it from oldGroup, because a scene2d actor has one
		// parent, and lifts it above the mask; guideEnd moves it back.
		guideGroup.addActor(mobileGroup);
		
		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240-guideWord1.getWidth()/2,692);
		guideHand = new Image(commonAtlas.createSprite("guide_hand"));
		guideHand.setOrigin(0, 200);
		guideHand.setRotation(90);
		guideGroup.addActor(guideHand);
		
	}

	@Override
	public void initLevel() {
		super.initLevel();
		pause.setTouchable(Touchable.disabled);
		ok.setTouchable(Touchable.disabled);
		slider.setTouchable(Touchable.disabled);
		guideAction();
	}
	/**
	 * Starts one tutorial loop: the demo counts down from 5 swings rather than maxCount, then
	 * handActionRight and handActionLeft call each other until five swings are done.
	 */
	public void guideAction(){
		count=0;
		guideHand.setPosition(120,-580);
		countShow.setValue(5);
		countShow.setVisible(true);
		lefthand.setVisible(true);
		bg.setVisible(true);
		bg2.setVisible(false);
		righthand.setVisible(true);
		countShow.setPosition(252, 183);
		handActionRight();
	}
	/**
	 * After the fifth demo swing, the hand slides to the OK button and the open-door background is
	 * shown, then delayAction restarts the loop.
	 */
	public void pushOkAction(){
		MoveToAction mta = new MoveToAction(){

			@Override
			protected void end() {
				lefthand.setVisible(false);
				bg.setVisible(false);
				bg2.setVisible(true);
				righthand.setVisible(false);
				delayAction();
				super.end();
			}
			
		};
		mta.setDuration(0.5f);
		mta.setPosition(230,-430);
		guideHand.addAction(mta);
	}

	public void delayAction(){
		// Sums act deltas until more than one second has passed, restarts the tutorial and removes
		// itself; returning false keeps it running until that removal.
		guideHand.addAction(new Action(){
			float delay=1;
			float time=0;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if(time>delay){
					guideAction();
					guideHand.removeAction(this);
				}
				return false;
			}
			
		});
	}
	/**
	 * Moves the hand from x 120 to 400 in 0.5 s. Each frame the slider follows as (x - 120) / 32,
	 * so it sweeps from 0 to 8.75, past maxValue, and the hands rotate with it.
	 */
	public void handActionRight(){
		MoveToAction mta=new MoveToAction(){

			@Override
			protected void update(float percent) {
				super.update(percent);
				slider.setValue((guideHand.getX()-120)/32);
				lefthand.setRotation(30.0f*slider.getValue()/10-15);//线性旋转
				righthand.setRotation(-10.0f*slider.getValue()/10+5);//线性旋转
			}

			@Override
			protected void end() {
				// Each finished sweep counts as one demo swing; after the fifth, pushOkAction runs
				// instead of another sweep.
				count++;
				countShow.setValue(5-count);
				countShow.setAlpha((5-count)/5.0f);
				panel_bg.setColor(1f, 1f, 1f, (5-count)/3.0f);
				if(count!=5){
					handActionLeft();
				}
				else{
					pushOkAction();
				}
				super.end();
			}
			
		};
		mta.setDuration(0.5f);
		mta.setPosition(400, -580);
		guideHand.addAction(mta);
	}
	
	/**
	 * Mirror of handActionRight: returns the hand to x 120, so the slider sweeps back toward 0.
	 */
	public void handActionLeft(){
		MoveToAction mta=new MoveToAction(){

			@Override
			protected void update(float percent) {
				super.update(percent);
				slider.setValue((guideHand.getX()-120)/32);
				lefthand.setRotation(30.0f*slider.getValue()/10-15);//线性旋转
				righthand.setRotation(-10.0f*slider.getValue()/10+5);//线性旋转
			}

			@Override
			protected void end() {
				count++;
				countShow.setValue(5-count);
				countShow.setAlpha((5-count)/5.0f);
				panel_bg.setColor(1f, 1f, 1f, (5-count)/3.0f);
				if(count!=5){
					handActionRight();
				}
				else{
					pushOkAction();
				}
				super.end();
			}
			
		};
		mta.setDuration(0.5f);
		mta.setPosition(120, -580);
		guideHand.addAction(mta);
	}
	
	/**
	 * mobileGroup is returned to oldGroup before guideGroup's children are cleared; otherwise it
	 * would leave the stage with them. Count, counter and slider are then reset to the starting
	 * state, and OK and the slider stay hidden until gameStart.
	 */
	public void guideEnd(){
		oldGroup.addActor(mobileGroup);
		panel_bg.setColor(1f, 1f, 1f, 1);
		countShow.setAlpha(1);
		countShow.setPosition(273, 183);
		lefthand.setVisible(true);
		bg.setVisible(true);
		bg2.setVisible(false);
		righthand.setVisible(true);
		guideHand.clearActions();
		guideGroup.clearChildren();
		guideGroup.remove();
		guideGroup.setVisible(false);
		count=0;
		countShow.setVisible(true);
		countShow.setValue(maxCount);
		countShow.setAlpha(1);
		slider.setValue(0);
		lefthand.setRotation(30.0f*slider.getValue()/10-15);//线性旋转
		righthand.setRotation(-10.0f*slider.getValue()/10+5);//线性旋转		
		ok.setVisible(false);
		slider.setVisible(false);
		Go321();
	}
	
	@Override
	public void gameStart() {
		isGameStart = true;
		ok.setVisible(true);
		slider.setVisible(true);
		pause.setTouchable(Touchable.enabled);
		ok.setTouchable(Touchable.enabled);	
		slider.setTouchable(Touchable.enabled);
		accumulator.resume();
	}
	
	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			super.renderLevel(deltaTime);
			// While paused, the stage and the clock freeze and only the pause layer animates.
			if (!isPause) {
				stage.act();

				accumulator.step(deltaTime);
			} else if (pauseLayer != null) {
				pauseLayer.act(deltaTime);
			}
			// Timeout is checked every frame. The clock is clamped to the limit so the display
			// does not run past it, and repeated calls are harmless because defeat checks
			// isFinish.
			if ((!isFinish && accumulator.getValue() >= config.getTimeout())) {
				accumulator.setValue(config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			}
			// The display takes accumulator.getSecond() as its minute field and getTicks() as its
			// second field.
			timeShow.setMinute(accumulator.getSecond());
			timeShow.setSecond(accumulator.getTicks());

			stage.draw();
		}
	}

	@Override
	public void destroyLevel() {
		slider.destroy();
		countShow.destroy();
		countShow = null;
		timeShow.destroy();
		timeShow = null;
		accumulator = null;
		if (loseLayer != null) {
			loseLayer.destroy();
			loseLayer = null;
		}
		super.destroyLevel();
		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_pry_door");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	/**
	 * Freezes the clock and shows LoseLayer at once, then after 2 s swaps it for a DefeatLayer
	 * carrying the result and tip; onBack leaves the level only once that layer exists.
	 */
	private void defeat() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;						
			accumulator.pause();
			loseLayer = new LoseLayer();
			stage.addActor(loseLayer);
	        
			TimerManager.getInstance().addTimer(new Timer(2.0f, new TimerCallback() {
				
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
	 * Shows the opened door, ranks the time and, after 0.5 s, reports success to GameManager
	 * through finishLevel.
	 */
	private void success() {
		// 设置界面背景
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;	
			lefthand.setVisible(false);
			bg.setVisible(false);
			bg2.setVisible(true);
			righthand.setVisible(false);
			SoundEffectManager.getInstance().playSound("opendoor");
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
	 * Compares getSecond() times 100 with the thresholds from S down to E and takes the first one
	 * met; e.g. 12 gives 1200, which with S at 1000 and A at 1500 yields A. Times beyond E still
	 * rank E.
	 */
	private void evaluate() {
        if (accumulator.getSecond() * 100 <= config.getEvaluateS()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_S;
        } else if (accumulator.getSecond() * 100 <= config.getEvaluateA()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_A;
        } else if (accumulator.getSecond() * 100 <= config.getEvaluateB()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_B;
        } else if (accumulator.getSecond() * 100 <= config.getEvaluateC()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_C;
        } else if (accumulator.getSecond() * 100 <= config.getEvaluateD()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_D;
        } else if (accumulator.getSecond() * 100 <= config.getEvaluateE()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        } else {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        }
	}

	@Override
	public void pause() {
		if (!isPause) {
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		// The clock resumes only during active play, so a finished level's time stays fixed, while
		// TimerManager resumes so a pending result timer can still fire.
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			if(!isFinish&&isGameStart){
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	@Override
	public void onBack() {
		if (!isFinish) {
			if (isPause) {
				resume();
			} else {
				pause();
			}
		} else {
			if (defeatLayer != null) {
				GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		}
	}
}
