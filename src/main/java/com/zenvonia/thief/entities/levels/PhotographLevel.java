/*
 * Runs the photograph level. It builds the stage and a tutorial overlay, plays the guide animation
 * until the overlay is tapped, then starts the rounds. renderLevel moves the target, advances the
 * accumulator and checks for timeout. shotDown checks whether the target is inside the frame and
 * moves to the next round, success or defeat. isFinish and isRoundStart are shared between the
 * render loop, the buttons and the end timers. defeat and success each hand a GameResult onward
 * after a short timed delay. pause and resume keep the accumulator and TimerManager in step with
 * the base class's pause state.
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

/**
 * Level where a target slides back and forth across the screen and the player presses the shutter
 * while it is wholly inside the viewfinder frame. Each round is faster; a shot outside the frame
 * or the timeout loses, and the total time of all rounds sets a 0-5 rating.
 */
public class PhotographLevel extends GameLevel {
	/**
	 * Created only by defeat's delayed timer, and freed after the base level in destroyLevel.
	 */
	private DefeatLayer defeatLayer;
	/**
	 * Lose animation added at once on defeat. It is removed from the stage when the defeat panel
	 * appears and destroyed in destroyLevel.
	 */
	private LoseLayer loseLayer;

	/**
	 * Target speed per round in stage units per second; roundCount is taken from its length.
	 */
	private float[] roundSpeed = new float[] { 200, 300, 400 };
	/**
	 * The number of rounds is fixed when the object is built, from the initial speed table.
	 */
	int roundCount = roundSpeed.length;
	/**
	 * Index of the running round; after a hit it is advanced, and equals roundCount once every
	 * round has been won.
	 */
	int currentRound = 0;
	/**
	 * True only between newRound and the end of the level. It gates both shots and target
	 * movement, so shots during the guide or after the end are ignored.
	 */
	boolean isRoundStart = false;
	/**
	 * Signed: positive moves right, negative moves left. Only its sign changes at the stage edges.
	 */
	private float speed = 0;
	/**
	 * Stays 0 unless success grades the level, so a defeat always reports 0.
	 */
	int evaluate_level = 0;

	private Image bg;
	Image frame;
	Image target;
	ImageButton shot;
	private ImageButton pause;
	private Image scoreBoard;
	private TimeShow timeShow;
	private Accumulator accumulator;
	private Group guideGroup;
	private Image guideMask;
	private Image guideWord1;
	private Image guideHand;
	private Image guideShotUp;
	private Image guideShotDown;

	public PhotographLevel(LevelConfig config) {
		super(config);

		TextureAtlas photoAtlas = ResourceManager.getInstance().getTextureAtlas("thief_photograph");
		TextureAtlas commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");

		Sprite sprite = photoAtlas.createSprite("bg");
		bg = new Image(sprite);
		// The order of addActor is the draw order: the frame is added after the target, so it
		// draws over it.
		stage.addActor(bg);

		sprite = photoAtlas.createSprite("target");
		target = new Image(sprite);
		stage.addActor(target);

		// The viewfinder is centred on the stage; the target runs along its middle row.
		sprite = photoAtlas.createSprite("frame");
		frame = new Image(sprite);
		// The frame is centred at (240, 400), the middle of the 480x800 layout the other
		// coordinates assume.
		frame.setPosition(240 - frame.getWidth() / 2, 400 - frame.getHeight() / 2);
		stage.addActor(frame);
		// The target's vertical centre matches the frame's, so only its x decides a hit.
		target.setPosition(0, 400 - target.getHeight() / 2);

		sprite = photoAtlas.createSprite("shot_up");
		Sprite downSprite = photoAtlas.createSprite("shot_down");
		shot = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(downSprite));
		shot.setPosition(240 - shot.getWidth() / 2, 60);
		shot.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				shotDown();
				super.clicked(event, x, y);
			}
		});
		stage.addActor(shot);

		sprite = commonAtlas.createSprite("stopup");
		downSprite = commonAtlas.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(downSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level has ended or is already paused.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);

		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard = new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);

		accumulator = new Accumulator();
		// Kept paused so the guide and the count-in add no time; gameStart resumes it.
		accumulator.pause();

		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		// Added last, the full-window guide group draws over everything and takes the first tap.
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Ending the guide removes the overlay and starts the count-in.
				guideEnd();
			}
		});

		guideMask = new Image(commonAtlas.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);

		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240 - guideWord1.getWidth() / 2, 692);

		guideShotUp = new Image(photoAtlas.createSprite("shot_up"));
		guideShotUp.setPosition(shot.getX(), shot.getY());
		guideGroup.addActor(guideShotUp);
		guideShotDown = new Image(photoAtlas.createSprite("shot_down"));
		guideShotDown.setPosition(shot.getX(), shot.getY());
		guideGroup.addActor(guideShotDown);

		guideHand = new Image(commonAtlas.createSprite("guide_hand"));
		// Rotating 90 degrees about (0, 200) turns the hand image so it points at the shutter.
		guideHand.setOrigin(0, 200);
		guideHand.setRotation(90);
		guideGroup.addActor(guideHand);
	}

	@Override
	public void initLevel() {
		super.initLevel();
		// The real buttons stay untouchable while the guide runs; gameStart enables them.
		pause.setTouchable(Touchable.disabled);
		shot.setTouchable(Touchable.disabled);
		guideAction();
	}

	/**
	 * The guide hand presses the shutter copy every half second until guideEnd.
	 */
	public void guideAction() {
		guideHand.setPosition(240, -560);
		guideShotUp.setVisible(true);
		guideShotDown.setVisible(false);
		guideGroup.addAction(new Action() {
			float delay = 0.5f;
			float time = 0;
			boolean flag = false;

			@Override
			public boolean act(float delta) {
				time += delta;
				// Every 0.5 s the hand moves between y -560 and -520 and the shutter copy switches
				// between its up and down images. Returning false keeps the action alive until
				// guideEnd clears it.
				if (time > delay) {
					time = 0;
					flag = !flag;
					guideHand.setY(flag ? -520 : -560);
					guideShotUp.setVisible(!flag);
					guideShotDown.setVisible(flag);
				}
				return false;
			}
		});
	}

	public void guideEnd() {
		// The action is cleared before removal so it does not keep running if the group is added
		// again.
		guideGroup.clearActions();
		guideGroup.remove();
		// 倒计时321开始
		Go321();
	}

	@Override
	public void gameStart() {
		isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		shot.setTouchable(Touchable.enabled);
		accumulator.resume();
		// The first round starts at the same moment as the clock.
		newRound();
	}

	/**
	 * The target restarts at the left edge, outside the frame, at this round's speed. The
	 * accumulator is not reset: the grade and the timeout use the total time of all rounds.
	 */
	private void newRound() {
		// The target goes back to the left edge and takes the speed at index currentRound.
		target.setX(0);
		speed = roundSpeed[currentRound];
		isRoundStart = true;
	}

	private void shotDown() {
		if (!isPause && !isFinish && isRoundStart) {
			SoundEffectManager.getInstance().playSound("photograph");
			// The whole target must be inside the frame horizontally. With a frame from x 140 to
			// 340 and a target 100 wide, x must be from 140 to 240.
			if (target.getX() >= frame.getX() && target.getX() + target.getWidth() <= frame.getX() + frame.getWidth()) {
				// currentRound is raised before the check, so a hit in the last round (index 2 of
				// 3) makes it equal roundCount.
				currentRound++;
				if (currentRound == roundCount) {
					isRoundStart = false;
					success();
				} else {
					newRound();
				}
			} else {
				// A miss uses the second defeat message.
				tip = config.getErrorStr2();
				defeat();
			}
		}
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			super.renderLevel(deltaTime);
			if (!isPause) {
				// The target bounces between the stage edges while a round runs.
				if (isRoundStart) {
					// Moves by speed times frame time. At speed 400, a target 100 wide reaching x
					// 385 goes past 380, so it is set to 380 and its speed turns to -400.
					target.translate(speed * deltaTime, 0);
					if (target.getX() <= 0) {
						target.setX(0);
						speed = Math.abs(speed);
					} else if (target.getX() + target.getWidth() >= 480) {
						target.setX(480 - target.getWidth());
						speed = -Math.abs(speed);
					}
				}
				// The clock and stage actions run only while unpaused; while paused, only the
				// pause layer is animated.
				accumulator.step(deltaTime);
				stage.act(deltaTime);
			} else if (pauseLayer != null) {
				pauseLayer.act(deltaTime);
			}
			// The timeout check also runs while paused, but the clock does not move then. Clamping
			// to the timeout makes the display stop at exactly that time.
			if (!isFinish && accumulator.getValue() >= config.getTimeout()) {
				accumulator.setValue(config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			}
			// The display is fed whole seconds within the minute and hundredths within the second.
			timeShow.setMinute(accumulator.getSecond());
			timeShow.setSecond(accumulator.getTicks());

			stage.draw();
		}
	}

	@Override
	public void destroyLevel() {
		// The lose layer is destroyed before the base level tears down the stage; the defeat layer
		// is destroyed afterwards.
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
		// On low-performance devices the level's atlases are released instead of being cached.
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_photograph");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	private void defeat() {
		// The isFinish guard makes a second call do nothing, for example a timeout in the same
		// frame as a miss.
		if (!isFinish) {
			isFinish = true;
			isRoundStart = false;
			accumulator.pause();
			loseLayer = new LoseLayer();
			stage.addActor(loseLayer);

			// The 2-second delay lets the lose layer show before the defeat panel takes its place.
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
					// The defeat panel is up; onBack now leads to the level list.
					isShowLose = true;
				}
			}));
		}
	}

	private void success() {
		if (!isFinish) {
			isFinish = true;
			accumulator.pause();
			evaluate();
			// The 1.5-second delay comes before GameManager.finishLevel receives the successful
			// result.
			TimerManager.getInstance().addTimer(new Timer(1.5f, new TimerCallback() {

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
	 * The total time of all rounds in hundredths of a second; lower is better, and anything slower
	 * than E scores 0.
	 */
	private void evaluate() {
		// Seconds are turned into hundredths and truncated: 4.567 s gives 456.
		int totalTime = (int) (accumulator.getValue() * 100);
		if (totalTime <= config.getEvaluateS()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (totalTime <= config.getEvaluateA()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (totalTime <= config.getEvaluateB()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (totalTime <= config.getEvaluateC()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (totalTime <= config.getEvaluateD()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (totalTime <= config.getEvaluateE()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}

	@Override
	public void pause() {
		// The guard keeps a second pause from pausing timers and the clock again.
		if (!isPause) {
			TimerManager.getInstance().pause();
			accumulator.pause();
		}
		super.pause();
	}

	@Override
	public void resume() {
		if (isPause) {
			// The clock resumes only in active play, not during the guide or after the end.
			if (!isFinish && isGameStart) {
				accumulator.resume();
			}
			// TimerManager resumes even after the end, so a pending defeat or success timer still
			// fires.
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	@Override
	public void onBack() {
		// Before the end, back toggles pause. After the end it leaves for the level list only once
		// the defeat panel is up; during the lose delay or after a win it does nothing.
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
