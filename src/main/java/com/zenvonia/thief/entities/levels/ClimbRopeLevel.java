/*
 * Runs a rope-climbing level in which swipes build up upward speed. The speed decays each frame,
 * and the game must cover max_distance before the level timeout. The constructor stacks the scene
 * layers and installs one per-frame action on bgGroup. That action scrolls every layer by the same
 * amount, flips the climbing frames, moves the progress knob and calls success() at the top.
 * renderLevel drives that action through stage.act(), advances the clock after the first swipe,
 * and calls defeat() on timeout. Both outcomes set isFinish once and report a GameResult after a
 * TimerManager delay.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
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
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public class ClimbRopeLevel extends GameLevel {
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	//进度条的横向偏移
	float dx = 390;
	//最大长度
	private float max_distance = 12000;
	//攀爬用时
	private float cost_time = 0;
	//移动的距离
	private float move_distance = 0;
	//计时器
	private Accumulator accumulator = new Accumulator();
	//当前速度
	private float speed = 0;
	//开始攀爬
	private boolean isStart = false;
	//翻转
	private boolean flag = false;
	//进度条长度
	private final float progress_len = 300;
	/**
	 * Set only by evaluate() on success; a defeat result carries whatever value it holds,
	 * initially 0.
	 */
	int evaluate_level = 0;
	//==组件
	private Group bgGroup;
	private Image bg1,bg2;
	private Group moveBgGroup;
	private Group ropeGroup;
	/**
	 * Five rope segments stacked end to end; ropeGroup scrolls and wraps so they read as an
	 * endless rope.
	 */
	private Image[] rope1s;
	private Group windowGroup;
	private Image window;
	private Group thiefGroup;
	private Group frontBgGroup;
	private Image thief1,thief2,thief3,thief4;
	private Group uiGroup;
	private Image progress_bg,progress_knob,pointer;
	/**
	 * Invisible full-screen actor inside uiGroup that turns downward swipes into speed.
	 */
	private Actor input;
	private ImageButton pause;
	private Image scoreBoard;
	private TimeShow timeShow;
	//新手引导
	private Group guideGroup;
	private Image guideMask;
	private Image guideHand;
	private Image guideWord1;
	/**
	 * Actors are added in drawing order: background, scrolling decor, rope, window, thief,
	 * foreground, UI, pause button, scoreboard, clock, then the guide overlay on top.
	 */
	public ClimbRopeLevel(LevelConfig config) {
		super(config);
		TextureAtlas climbAtlas = ResourceManager.getInstance().getTextureAtlas("thief_climb_rope");
		TextureAtlas commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		//==背景
		bgGroup = new Group();
		stage.addActor(bgGroup);
		Sprite sprite = climbAtlas.createSprite("bg");
		bg1 = new Image(sprite);
		bg1.setPosition(0, 0);
		bgGroup.addActor(bg1);
		sprite = climbAtlas.createSprite("bg");
		bg2 = new Image(sprite);
		// The second tile sits 800 above the first, so the pair still covers the screen while
		// bgGroup scrolls down and wraps back by 800.
		bg2.setPosition(0, 800);
		bgGroup.addActor(bg2);
		//滚动的背景装饰
		moveBgGroup = new Group();
		stage.addActor(moveBgGroup);
		for (int i = 0; i < 9; i++) {
			Image back_bg1 = new Image(climbAtlas.createSprite("back_bg1"));
			// Decorations are spaced per index plus a random 0–300 jitter, so spacing differs each
			// play; back_bg1 is right-aligned to x 480.
			back_bg1.setPosition(480-back_bg1.getWidth(), (float) (i * 1400 + Math.random()*300));
			moveBgGroup.addActor(back_bg1);
			Image back_bg2 = new Image(climbAtlas.createSprite("back_bg2"));
			back_bg2.setPosition(0, (float) (i * 1600 + Math.random()*300 + 800));
			moveBgGroup.addActor(back_bg2);
		}
		for (int i = 0; i < 15; i++) {
			Image pole = new Image(climbAtlas.createSprite("pole"));
			pole.setPosition(30, i * 800);
			moveBgGroup.addActor(pole);
		}
		for (int i = 0; i < 10; i++) {
			Image window1 = new Image(climbAtlas.createSprite("window1"));
			window1.setPosition(286, (float) (i * 1200 + Math.random()*300 + 700));
			moveBgGroup.addActor(window1);
		}
		
		//绳子
		ropeGroup = new Group();
		stage.addActor(ropeGroup);
		rope1s = new Image[5];
		for (int i = 0; i < rope1s.length; i++) {
			sprite = climbAtlas.createSprite("rope");
			rope1s[i] = new Image(sprite);
			rope1s[i].setPosition(240-rope1s[i].getWidth()/2, rope1s[i].getHeight() * i);
			ropeGroup.addActor(rope1s[i]);
		}
		//窗户
		windowGroup = new Group();
		stage.addActor(windowGroup);
		Sprite windowSprite = climbAtlas.createSprite("window");
		window = new Image(windowSprite);
		// The window sits at max_distance inside a group at y 470 and shares the per-frame scroll,
		// so it reaches stage y 470 just as the climb completes.
		window.setPosition(240-window.getWidth()/2,  max_distance);
		windowGroup.addActor(window);
		windowGroup.setPosition(0, 470);
		
		//==小偷
		thiefGroup = new Group();
		stage.addActor(thiefGroup);
		thiefGroup.setPosition(0, 220);
		//前景
		frontBgGroup = new Group();
		stage.addActor(frontBgGroup);
		Image front_bg1 = new Image(climbAtlas.createSprite("front_bg1"));
		front_bg1.setPosition(0, (float) (Math.random()*max_distance/2));
		frontBgGroup.addActor(front_bg1);
		Image front_bg20 = new Image(climbAtlas.createSprite("front_bg2"));
		front_bg20.setPosition(0, (float) (Math.random()*max_distance/2+400));
		frontBgGroup.addActor(front_bg20);
		Image front_bg21 = new Image(climbAtlas.createSprite("front_bg2"));
		// Random position in the upper half: with max_distance 12000 this lands between 5600 and
		// 11600.
		front_bg21.setPosition(0, (float) (Math.random()*max_distance/2+max_distance/2-400));
		frontBgGroup.addActor(front_bg21);
		
		float thief_pos_x = 96;
		sprite = climbAtlas.createSprite("thief1");
		thief1 = new Image(sprite);
		thief1.setPosition(thief_pos_x, 0);
		thiefGroup.addActor(thief1);
		sprite = climbAtlas.createSprite("thief2");
		thief2 = new Image(sprite);
		thief2.setPosition(thief_pos_x, 0);
		thiefGroup.addActor(thief2);
		// thief1 and thief2 are the alternating climb frames; thief3 and thief4 are used only by
		// the end animation.
		thief2.setVisible(false);
		
		sprite = climbAtlas.createSprite("thief3");
		thief3 = new Image(sprite);
		thief3.setPosition(thief_pos_x, 0);
		thiefGroup.addActor(thief3);
		thief3.setVisible(false);
		sprite = climbAtlas.createSprite("thief4");
		thief4 = new Image(sprite);
		thief4.setPosition(thief_pos_x, 0);
		thiefGroup.addActor(thief4);
		thief4.setVisible(false);
		//==操控UI
		uiGroup = new Group();
		stage.addActor(uiGroup);
		
		progress_bg = new Image(climbAtlas.createSprite("progress_bg"));
		// The bar is centred vertically on y 400; setPercent moves the knob and pointer along it
		// around that centre.
		progress_bg.setPosition(dx+30,  400- progress_bg.getHeight()/2);
		uiGroup.addActor(progress_bg);
		progress_knob = new Image(climbAtlas.createSprite("progress_knob"));
		progress_knob.setPosition(dx+34,  400- progress_knob.getHeight()/2);
		uiGroup.addActor(progress_knob);
		pointer = new Image(climbAtlas.createSprite("pointer"));
		pointer.setPosition(dx+36 + progress_knob.getWidth(), 400- pointer.getHeight()/2);
		uiGroup.addActor(pointer);
		
		//触摸事件
		input = new Actor();
		input.addListener(new InputListener() {
			// These belong to the listener; this flag shadows the field that drives the climb
			// frames.
			float init_y = 0;
			boolean flag = false;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returns true only while the game runs, so that only then does this actor receive
				// the drag events of the touch.
				if (!isFinish && !isPause && isGameStart) {
					init_y = y;
					flag = true;
					return true;
				}
				return false;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				if (!isFinish && !isPause) {
					// Stage y grows upward, so the finger must move at least 100 down from where
					// it touched before anything happens.
					if (init_y - y < 100) {
						return;
					}
					// The flag allows one boost of 400 per touch; only the next touchDown re-arms
					// it.
					if (flag) {
						flag = false;
						speed += 400;
						// The first boost starts the clock in renderLevel.
						if (!isStart) {
							isStart = true;
						}
					}
				}
			}
			
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		});
		input.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		input.setPosition(0, 0);
		uiGroup.addActor(input);
		//暂停按钮
		sprite = commonAtlas.createSprite("stopup");
		Sprite stopDownSprite = commonAtlas.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(stopDownSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored once the level is finished or already paused.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		} );
		stage.addActor(pause);
		
		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard = new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		
		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);
		
		//===============================新手引导
		guideGroup = new Group();
		// Full-screen and added last, so it draws above the other actors and takes the first
		// touch; any click dismisses it.
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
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
		guideHand = new Image(commonAtlas.createSprite("guide_hand"));
		guideGroup.addActor(guideHand);
		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240-guideWord1.getWidth()/2, 692);
		
		
		bgMove();
	}
	
	
	@Override
	public void gameStart() {
		// Pause stays disabled from initLevel until this point.
		pause.setTouchable(Touchable.enabled);
		isGameStart = true;
	}

	/**
	 * Swaps thief1/thief2 through the shared field flag; does nothing after finish, so it cannot
	 * disturb endAnimation's use of flag.
	 */
	private void climbAnimation() {
		if (!isFinish) {
			if (flag) {
				thief1.setVisible(true);
				thief2.setVisible(false);
			} else {
				thief1.setVisible(false);
				thief2.setVisible(true);
			}
			flag = flag ? false : true;	
		}
	}

	private void flipEndAnimation() {
		if (flag) {
			thief3.setVisible(true);
			thief4.setVisible(false);
		} else {
			thief3.setVisible(false);
			thief4.setVisible(true);
		}
		flag = flag ? false : true;	
	}
	
	/**
	 * Shows thief3 and sets flag true. It then flips thief3/thief4 every 0.1 s; after count passes
	 * 5 (six flips, ending on thief4) the action removes itself.
	 */
	private void endAnimation() {
		thief1.setVisible(false);
		thief2.setVisible(false);
		thief3.setVisible(true);

		flag = true;
		thief3.addAction(new Action() {
			int count = 0;
			float delay = 0.1f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if (time > delay) {
					count++;
					time = 0;
					flipEndAnimation();
					if (count > 5) {
						thief3.removeAction(this);
					}
				}
				// Returning false keeps the action attached; it leaves only through removeAction.
				return false;
			}
		});
	}

	private void setPercent(float percent) {	
		// Offsets knob and pointer by (percent − 0.5) × 300: 0 gives −150, 0.5 gives centre, 1
		// gives +150 around y 400.
		progress_knob.setPosition(dx+34,  400- progress_knob.getHeight()/2 + (percent-0.5f)*progress_len);
		pointer.setPosition(dx+36 + progress_knob.getWidth(), 400- pointer.getHeight()/2 + (percent-0.5f)*progress_len);
	}
	private void bgMove() {
	Action ac = new Action() {
			final float step_distance = 80;
			float real_dis = 0;
			@Override
			public boolean act(float delta) {
				// The rest of this frame still runs, but dy is already zero once move_distance
				// equals max_distance.
				if (isFinish) {
					bgGroup.removeAction(this);
				}
				float dy = speed*delta;
				// Clamps the last step so move_distance lands exactly on max_distance, e.g. at
				// 11990 with dy 30 it becomes 10.
				if (move_distance+dy > max_distance) {
					dy = max_distance-move_distance;
				}
				real_dis += dy;
				// The climbing frame flips every 80 units climbed; any excess over 80 in that
				// frame is dropped.
				if (real_dis >= step_distance) {
					real_dis = 0;
					climbAnimation();
				}
				ropeGroup.translate(0, -dy);
				// Shifting up by 2400 keeps the rope offset within (−2400, 0] while it scrolls
				// forever.
				if (ropeGroup.getY() <= -800*3) {
					ropeGroup.setY(ropeGroup.getY() + 800*3);
				}
				moveBgGroup.translate(0, -dy);
				frontBgGroup.translate(0, -dy);
				bgGroup.translate(0, -dy);
				if (bgGroup.getY() <= -800) {
					bgGroup.setY(bgGroup.getY() + 800);
				}
				window.translate(0, -dy);
				
				// Decay is max(500, speed) × delta × 0.92; at 60 fps a speed of 400 drops about
				// 7.7 to ~392, a speed of 1000 drops ~15.3, and speed never goes below 0.
				speed = Math.max(0,  speed - Math.max(500,speed) * delta*0.92f);
				move_distance += dy;
				//设置进度条
				setPercent(move_distance/max_distance);
				
				// success() guards with isFinish, so this firing every later frame is harmless.
				if (move_distance >= max_distance) {
					//爬到顶部
					success();
				}
				return false;
			}
		};
		// Attached to bgGroup, so it runs only through stage.act(), which renderLevel skips while
		// paused.
		bgGroup.addAction(ac);
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		pause.setTouchable(Touchable.disabled);
		guideAction();
	}
	
	
	/**
	 * 新手引导事件
	 */
	public void guideAction() {
		// The hand is rotated and parked at (800, 600) before the looping animation starts.
		guideHand.setRotation(160);
		guideHand.setPosition(800, 600);
		handActionDown();
	}
	
	/**
	 * 新手引导手指动画
	 */
	public void handActionDown() {
		guideHand.setPosition(800, 600);
		MoveByAction mba = new MoveByAction() {
			@Override
			protected void end() {
				handActionDown();
				super.end();
			}
		};
		mba.setDuration(0.65f);
		mba.setAmountY(-300);
		guideHand.addAction(mba);
	}
	
	/**
	 * 新手指引结束
	 */
	public void guideEnd() {
		guideGroup.remove();
		Go321();
	}
	
	@Override
	public void renderLevel(float deltaTime) {
		if (stage == null) {
			return;
		}
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.renderLevel(deltaTime);
		if (!isPause) {
			// The no-argument act() uses libGDX's own frame delta, capped at 1/30 s, not
			// deltaTime; only the clock uses deltaTime.
			stage.act();
			if (isStart) {
				//计时器
				accumulator.step(deltaTime);
			}
		} else {
			if (pauseLayer != null) {
				pauseLayer.act(deltaTime);
			}
		}
		if (!isFinish) {
			// The clock is clamped to the timeout, so the display stops exactly at the limit when
			// defeat begins.
			if (accumulator.getValue() >= config.getTimeout()) {
				accumulator.setValue(config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			}
		}
		//分和秒
		
		timeShow.setMinute(accumulator.getSecond());
		timeShow.setSecond(accumulator.getTicks());
		stage.draw();
	}

	public void destroyLevel() {
		super.destroyLevel();

		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		// The level's atlases are released only in low-performance mode.
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_climb_rope");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}
	
	private void success() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			// The clock was just paused, so cost_time is the final climbing time used by
			// evaluate().
			cost_time = accumulator.getValue();
			evaluate();
			endAnimation();
			// The 1.5 s delay lets the end animation (six flips at 0.1 s) play before finishLevel.
			TimerManager.getInstance().addTimer(new Timer(1.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(true);
					gr.setEvaluateLevel(evaluate_level);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					GameManager.getInstance().finishLevel(gr);
				}
			}));
		}
	}

	/**
	 * Timeline: the lose layer appears after 0.5 s; at 2 s it is replaced by a DefeatLayer holding
	 * the failed GameResult, and isShowLose is set.
	 */
	private void defeat() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			
			TimerManager.getInstance().addTimer(new Timer(2f, new TimerCallback() {
				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(false);
					gr.setEvaluateLevel(evaluate_level);
					tip = config.getErrorStr1();
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					if (loseLayer != null) {
						loseLayer.remove();
					}
					defeatLayer = new DefeatLayer(gr);
					stage.addActor(defeatLayer);
					isShowLose = true;
				}
			}));
		}
	}

	private void evaluate() {
		// Thresholds are divided by 100 and checked from S down: with evaluateS 1500 and evaluateA
		// 2000, 17 s of climbing gets A.
		if (cost_time <= config.getEvaluateS()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (cost_time <= config.getEvaluateA()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (cost_time <= config.getEvaluateB()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (cost_time <= config.getEvaluateC()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (cost_time <= config.getEvaluateD()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (cost_time <= config.getEvaluateE()/100f) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}
	/**
	 * 暂停
	 */
	public void pause() {
		// The TimerManager and clock are paused only when not already paused, so a repeated call
		// does not pause them twice.
		if (!isPause) {
			TimerManager.getInstance().pause();
			if (accumulator != null)
				accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}
	
	/**
	 * 恢复
	 */
	public void resume() {
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The clock resumes only for a running, unfinished game, but pending result timers
			// always resume.
			if (!isFinish && isGameStart) {
				if (accumulator != null)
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
		}
	}
}
