/*
 * Runs a lock-picking level of five rounds in which three buttons each push one node into their
 * own lock. The constructor builds the stage. initLevel holds input and time while Go321 runs, and
 * gameStart enables the buttons and opens the first round. renderLevel advances the shared
 * Accumulator and checks the timeout. Each press goes through btnNDown and judgeResult, which
 * either schedules the next round after two seconds or, after the last round, averages the round
 * times and grades them. A failed insert or the timeout ends the level through defeat, and
 * completing every round ends it through success.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.KLock;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

/**
 * 插入钥匙类型关卡
 */
public class InsertKeyLevel extends GameLevel {

	// 每一轮中锁1,2,3各自需要插入的节点数
	private int[] lock1node = { 2,3,4,5,4 };
	/**
	 * All three arrays are read at the same round index, so lock2node and lock3node need at least
	 * as many entries as lock1node, whose length sets the number of rounds.
	 */
	private int[] lock2node = { 3,3,2,3,5 };
	private int[] lock3node = { 2,5,5,4,2 };
	/**
	 * Rounds already started; newRound reads the arrays at this index and then increments it, so
	 * after the fifth round it equals lock1node.length.
	 */
	private int currentRound = 0;

	/**
	 * Presses still owed to each lock in this round; a press decrements its counter before
	 * inserting, and the round is complete only when all three are exactly zero.
	 */
	private int leftNode1 = 0;
	private int leftNode2 = 0;
	private int leftNode3 = 0;

	/**
	 * Recreated by every newRound; they stay null until the first round, so the press handlers
	 * ignore taps before then.
	 */
	private KLock lock1;
	private KLock lock2;
	private KLock lock3;
	/**
	 * Added to the stage right after the background, so the locks draw above it and below the
	 * buttons; it is emptied at the start of every round.
	 */
	private Group lockGroup = new Group();

	private DefeatLayer defeatLayer;

	// 失败info
	private LoseLayer loseLayer;

	// 各轮用时累加，结束时取平均
	private int avgTime = 0;
	/**
	 * True from newRound until all three locks are full; presses during the two-second gap between
	 * rounds are ignored.
	 */
	private boolean isRoundStart = false;

	// 评价等级
	int evaluate_level = 0;

	// 背景
	private Image bg;

	// 按钮
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;

	// 暂停按钮
	private ImageButton pause;

	// 记分牌
	private Image scoreBoard;

	// 时间显示
	private TimeShow timeShow;

	// 评价显示
	private KEvaluate eval;

	// 累加时间
	private Accumulator accumulator;

	public InsertKeyLevel(LevelConfig config) {
		super(config);

		TextureAtlas obj = ResourceManager.getInstance().getTextureAtlas(
				"thief_insert_key");
		TextureAtlas obj2 = ResourceManager.getInstance().getTextureAtlas(
				"thief_common");
		
		Sprite tmp1 = obj.createSprite("bg");
		bg = new Image(tmp1);
		stage.addActor(bg);
		
		stage.addActor(lockGroup);
		
		/// 锁1按钮
		tmp1 = obj.createSprite("btn1up");
		Sprite tmp2 = obj.createSprite("btn1down");
		btn1 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn1.setPosition(16.0f, 6.0f);
		btn1.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				// Acts on press rather than release, and returning false leaves the touch
				// uncaptured by this listener.
				if (!isFinish && !isPause && isRoundStart) {
					btn1Down();
				}
				return false;
			}
		});
		stage.addActor(btn1);
		
		/// 锁2按钮
		tmp1 = obj.createSprite("btn2up");
		tmp2 = obj.createSprite("btn2down");
		btn2 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn2.setPosition(176.5f, 6.0f);
		btn2.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				if (!isFinish && !isPause && isRoundStart) {
					btn2Down();
				}
				return false;
			}
		});
		stage.addActor(btn2);
		
		/// 锁3按钮
		tmp1 = obj.createSprite("btn3up");
		tmp2 = obj.createSprite("btn3down");
		btn3 = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		btn3.setPosition(337.0f, 6.0f);
		btn3.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				if (!isFinish && !isPause && isRoundStart) {
					btn3Down();
				}
				return false;
			}
		});
		stage.addActor(btn3);
		
		// 暂停按钮
		tmp1 = obj2.createSprite("stopup");
		tmp2 = obj2.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		pause.setPosition(391.0f, 710.0f);
		pause.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Pausing goes through GameManager instead of calling pause directly.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}

		});
		stage.addActor(pause);

		// 记分牌
		tmp1 = obj2.createSprite("scoreboard");
		scoreBoard = new Image(tmp1);
		scoreBoard.setPosition(10.0f, 720.0f);
		stage.addActor(scoreBoard);

		// 时间显示
		timeShow = new TimeShow();
		timeShow.setPosition(25.0f, 730.0f);
		stage.addActor(timeShow);

		// 评价显示
		eval = new KEvaluate();
		stage.addActor(eval);
		accumulator = new Accumulator();
	}

	// ////////////////// 虚函数实现 START ///////////////////

	@Override
	public void initLevel() {

		super.initLevel();
		
		// Keeps elapsed time at zero during the countdown; it starts counting only when newRound
		// resumes it.
		accumulator.pause();
		
		// Every control stays disabled until gameStart.
		pause.setTouchable(Touchable.disabled);
		btn1.setTouchable(Touchable.disabled);
		btn2.setTouchable(Touchable.disabled);
		btn3.setTouchable(Touchable.disabled);
		
		Go321();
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

	@Override
	public void renderLevel(float deltaTime) {

		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			super.renderLevel(deltaTime);

			if (!isPause) {
				// Time and actors advance only while unpaused; while paused only the pause layer
				// is animated.
				accumulator.step(deltaTime);
				stage.act(deltaTime);
			} else {
				if (pauseLayer != null) {
					pauseLayer.act(deltaTime);
				}
			}
			
			// Clamping to the limit makes the display stop exactly at the timeout; defeat sets
			// isFinish, so this fires once.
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

		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		// 性能模式为0时释放资源
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_insert_key");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	@Override
	public void pause() {

		// The guard keeps a repeated pause from pausing the timers and accumulator twice.
		if (!isPause) {
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {

		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// Time resumes only during active play, so resuming during the countdown or after the
			// level ends does not start the clock.
			if(!isFinish && isGameStart){
				accumulator.resume();
			}
			// Timers always resume, so a pending next round, lose layer or result delivery still
			// fires.
			TimerManager.getInstance().resume();
		}
		super.resume();
	}
	
	@Override
	public void onBack() {
		// While playing, back toggles pause; after the end it does nothing until the defeat layer
		// exists, then returns to the selection screen with this part and index recorded.
		if (!isFinish) {
			if (isPause) {
				resume();
			} else {
				pause();
			}
		} else {
			if (defeatLayer != null) {
				GameManager.getInstance().setGamePart(config.getPartId(),
						config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		}
	}

	// ////////////////// 虚函数实现 END ///////////////////

	// ////////////////// 私有函数实现 START ///////////////////

	private void btn1Down(){
		
		// The counter drops before the insert; when insertOneNode returns false the level is lost
		// with the second error text, otherwise the round is checked. btn2Down and btn3Down mirror
		// this.
		if (lock1 != null) {
			leftNode1--;

			if (lock1.insertOneNode() == false) {
				
				tip = config.getErrorStr2();
				defeat();
			} else {
				judgeResult();
			}
		}
	}
	
	private void btn2Down(){
		
		if (lock2 != null) {
			leftNode2--;

			if (lock2.insertOneNode() == false) {
				
				tip = config.getErrorStr2();
				defeat();
			} else {
				judgeResult();
			}
		}
	}
	
	private void btn3Down(){
		
		if (lock3 != null) {
			leftNode3--;

			if (lock3.insertOneNode() == false) {
				
				tip = config.getErrorStr2();
				defeat();
			} else {
				judgeResult();
			}
		}
	}
	
	private void judgeResult() {
		
		// For example, the first round needs 2, 3 and 2 presses on locks one to three, and only
		// the seventh correct press reaches the code below.
		if (leftNode1 == 0 && leftNode2 == 0 && leftNode3 == 0) {
			
			isRoundStart = false;
			accumulator.pause();
			
			// Round time is scaled by 100 and truncated, so a value of 1.234 adds 123.
			avgTime += (int)(accumulator.getValue()*100);
			showEvaluate((int)(accumulator.getValue()*100));
			
			// currentRound was already incremented when this round began, so equality means the
			// last round just finished.
			if (currentRound == lock1node.length) {
				
				// Integer division; totals of 500 over five rounds give 100.
				avgTime = avgTime / lock1node.length;
				success();
			} else {
				
				// The two-second gap keeps the evaluation visible; isRoundStart stays false until
				// newRound runs.
				TimerManager.getInstance().addTimer(new Timer(2, new TimerCallback() {

					@Override
					public void OnTimer() {

						newRound();
					}
				}));
			}
		}
	}
	
	private void newRound() {
		
		// Hides the previous round's rating.
		eval.showNone();
		
		leftNode1 = lock1node[currentRound];
		leftNode2 = lock2node[currentRound];
		leftNode3 = lock3node[currentRound];

		lockGroup.clear();

		lock1 = new KLock(leftNode1, 1);
		lock1.setPosition(80, 605);
		lockGroup.addActor(lock1);

		lock2 = new KLock(leftNode2, 2);
		lock2.setPosition(240, 605);
		lockGroup.addActor(lock2);

		lock3 = new KLock(leftNode3, 3);
		lock3.setPosition(400, 605);
		lockGroup.addActor(lock3);

		// Each round is timed from zero.
		accumulator.clear();
		accumulator.resume();
		
		currentRound++;
		isRoundStart = true;
	}

	// 游戏失败
	private void defeat() {
		// Only the first of timeout or bad press counts; isFinish blocks any second call.
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();

			// The lose layer appears after 0.8 s and is replaced by the defeat layer at 2.8 s.
			float delay = 0.8f;

			TimerManager.getInstance().addTimer(new Timer(delay, new TimerCallback() {

				@Override
				public void OnTimer() {

					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));

			TimerManager.getInstance().addTimer(new Timer(delay + 2, new TimerCallback() {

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

	// 游戏过关
	private void success() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			
			// Grades the averaged time, which judgeResult has already divided.
			evaluate();
			
			// The result reaches GameManager half a second after the last press.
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

	private void evaluate() {
		
		// Thresholds are tried from S downward and the first one at or above avgTime wins; with S
		// at 100 and A at 200, an average of 150 grades A.
		if (avgTime <= config.getEvaluateS()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (avgTime <= config.getEvaluateA()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (avgTime <= config.getEvaluateB()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (avgTime <= config.getEvaluateC()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (avgTime <= config.getEvaluateD()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (avgTime <= config.getEvaluateE()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}
	
	/**
	 * Rates one round's time against the first three thresholds; anything above B shows as bad.
	 */
	private void showEvaluate(int time) {
		
		if (time <= config.getEvaluateS()) {
			eval.showFantastico();
		} else if (time <= config.getEvaluateA()) {
			eval.showPerfect();
		} else if (time <= config.getEvaluateB()) {
			eval.showGood();
		} else {
			eval.showBad();
		}
	}
}
