/*
 * Runs a stair-climbing level in which the player alternates left and right taps to climb a
 * shuffled series of staircases, one per round, against a per-round time limit. The constructor
 * builds the scene and a guide overlay. initLevel loads the first round and shows the guide, and
 * gameStart later starts the clock. Each valid tap queues a step frame and a landing frame,
 * renderLevel plays them about 0.1 s apart, and setFrame scrolls the scene and counts steps.
 * Landing exactly on the door step grades the round and starts the next one, while one step too
 * many or the time limit loses the level; after the last round, the average round time sets the
 * final grade.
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

import java.util.LinkedList;
import java.util.Queue;

public class ClimbStairsLevel extends GameLevel {
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	/**
	 * Step counts per round in play order, filled by randomRounds.
	 */
	private int[] rounds;
	/**
	 * Stair images of the current round, rebuilt by initStep.
	 */
	private Image[] steps;
	/**
	 * Taps are ignored while false: during the guide, and from the end-of-round timer until the
	 * next round begins.
	 */
	private boolean isRoundStart = false;
	/**
	 * Running sum of each round's time as the accumulator value times 100, truncated; it becomes
	 * the per-round average just before grading.
	 */
	private float avgTime = 0f;

	/**
	 * 每轮的台阶数
	 */
	final int[] initV = { 3, 8, 5, 4, 10, 9, 20, };
	/**
	 * Per-step time budgets derived from the S, B and D evaluation limits; newRound multiplies
	 * them by the round's step count into the three thresholds below, which showEvaluate uses.
	 */
	private float fantastico_avg_time = 0f;
	private float perfect_avg_time = 0f;
	private float good_avg_time = 0f;
	private float fantastico_time = 0f;
	private float perfect_time = 0f;
	private float good_time = 0f;
	/**
	 * 每节台阶的水平、垂直距离
	 */
	private float dx = 61f, dy = 40f;

	/**
	 * Vertical offset applied to the climbing and door poses of the thief.
	 */
	private final float initheight = -210f;
	/**
	 * Y the floor returns to at the start of each round.
	 */
	private float floorInitPosY = 0f;
	private final float waitTime = 0.5f;
	/**
	 * Stairs in the current round; the door sits one step beyond, so a round needs stepCount + 1
	 * steps.
	 */
	private int stepCount = 0;
	/**
	 * Steps taken this round, counted by frames 1 and 2 only.
	 */
	private int currentStep = 0;
	private Image[] picture = new Image[2];
	/**
	 * Poses: 0 standing, 1 and 2 the stepping poses, 3 and 4 the door animation, 5 the fall.
	 */
	private Image[] thief = new Image[6];
	private final float leftbtnpos_x = 55, leftbtnpos_y = 15, rightbtnpos_x = 270, rightbtnpos_y = 15;
	/**
	 * Side of the last valid tap; a second tap on the same side is ignored, so the player must
	 * alternate, starting with left.
	 */
	private boolean isLeftBtnDown = false;
	/**
	 * Round clock, cleared in newRound and checked against the timeout in renderLevel.
	 */
	private Accumulator accumulator = new Accumulator();
	/**
	 * Animation frames waiting to be shown: 1 and 2 are step poses, 3 is the landing.
	 */
	private Queue<Integer> stepQueue = new LinkedList<Integer>();
	/**
	 * Rounds started so far, which is also the index of the next round.
	 */
	private int roundCount = 0;
	/**
	 * Pose selector for flipEndAnimation; endAction resets it to true.
	 */
	boolean flag = true;

	public ClimbStairsLevel(LevelConfig config) {
		super(config);
		// Must run first, because newRound reads rounds.
		randomRounds();
		int steps = 0;
		for (int i = 0; i < initV.length; i++) {
			steps += initV[i];
		}
		// The per-round limit is divided by the average steps per round (59 steps over 7 rounds).
		// With an S limit of 590, the per-step budget is 590 * 7 / 59 = 70, so a 3-step round
		// earns a fantastico within 210.
		fantastico_avg_time = config.getEvaluateS() * initV.length / steps;
		perfect_avg_time = config.getEvaluateB() * initV.length / steps;
		good_avg_time = config.getEvaluateD() * initV.length / steps;

		timeShow = new TimeShow();

		bggroup = new Group();
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_common");
		TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_stair");
		Sprite sprite1 = atlas1.createSprite("scoreboard");
		scoreBoard = new Image(sprite1);
		{
			sprite1 = atlas2.createSprite("bg");
			bg1 = new Image(sprite1);
			bggroup.addActor(bg1);
			sprite1 = atlas2.createSprite("bg");
			bg2 = new Image(sprite1);
			bg2.setPosition(-480, 0);
			bggroup.addActor(bg2);
			sprite1 = atlas2.createSprite("bg");
			bg3 = new Image(sprite1);
			bg3.setPosition(0, 800);
			bggroup.addActor(bg3);

			sprite1 = atlas2.createSprite("bg");
			bg4 = new Image(sprite1);
			bg4.setPosition(-480, 800);
			bggroup.addActor(bg4);
		}
		stage.addActor(bggroup);
		stepgroup = new Group();
		{
			obj1 = new Image(atlas2.createSprite("obj1"));
			obj1.setPosition(-240, -10);
			stepgroup.addActor(obj1);
			obj2 = new Image(atlas2.createSprite("obj2"));
			obj2.setPosition(230, 0);
			stepgroup.addActor(obj2);
			sprite1 = atlas2.createSprite("doorclose");
			doorclose = new Image(sprite1);
			stepgroup.addActor(doorclose);
			sprite1 = atlas2.createSprite("dooropen");
			dooropen = new Image(sprite1);
			stepgroup.addActor(dooropen);
			for (int i = 0; i < picture.length; i++) {
				sprite1 = atlas2.createSprite("picture" + (i % 2 + 1));
				picture[i] = new Image(sprite1);
				stepgroup.addActor(picture[i]);
			}
		}
		stage.addActor(stepgroup);

		sprite1 = atlas2.createSprite("floor");
		floor = new Image(sprite1);
		stage.addActor(floor);

		for (int i = 0; i < 6; i++) {
			sprite1 = atlas2.createSprite("thief" + (i + 1));
			thief[i] = new Image(sprite1);
			stage.addActor(thief[i]);
		}
		// Lowers all poses by 8: the standing pose sits at (140, 187), the stepping poses at
		// (149.5, 170) and the door poses at (149.5, 182).
		float thief_dy = -8;
		thief[0].setPosition(140, 195 + thief_dy);
		thief[1].setPosition(180 - dx / 2, 408 - dy / 2 + initheight + thief_dy);
		thief[2].setPosition(180 - dx / 2, 408 - dy / 2 + initheight + thief_dy);
		thief[3].setPosition(180 - dx / 2, 420 - dy / 2 + initheight + thief_dy);
		thief[4].setPosition(180 - dx / 2, 420 - dy / 2 + initheight + thief_dy);
		thief[5].setPosition(180 - dx / 2, 408 - dy / 2 + initheight + thief_dy);
		thief[0].setVisible(true);
		thief[1].setVisible(false);
		thief[2].setVisible(false);
		thief[3].setVisible(false);
		thief[4].setVisible(false);
		thief[5].setVisible(false);
		sprite1 = atlas2.createSprite("leftbtnup");
		leftbtnup = new Image(sprite1);
		leftbtnup.setPosition(leftbtnpos_x, leftbtnpos_y);
		stage.addActor(leftbtnup);
		Sprite sprite2 = atlas2.createSprite("leftbtndown");
		leftbtndown = new Image(sprite2);
		leftbtndown.setPosition(leftbtnpos_x, leftbtnpos_y);
		stage.addActor(leftbtndown);

		sprite1 = atlas2.createSprite("rightbtnup");
		rightbtnup = new Image(sprite1);
		rightbtnup.setPosition(rightbtnpos_x, rightbtnpos_y);
		stage.addActor(rightbtnup);
		sprite2 = atlas2.createSprite("rightbtndown");
		rightbtndown = new Image(sprite2);
		rightbtndown.setPosition(rightbtnpos_x, rightbtnpos_y);
		stage.addActor(rightbtndown);

		sprite1 = atlas1.createSprite("stopup");
		sprite2 = atlas1.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite1), new TextureRegionDrawable(sprite2));
		pause.setPosition(391, 710);
		// Pause only takes effect while the level is unfinished and not already paused.
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);

		// Invisible hit areas sized to the button images and added after them, so they receive the
		// taps and route them to leftBtnDown and rightBtnDown.
		leftbtn = new Actor();
		leftbtn.setSize(leftbtnup.getWidth(), leftbtnup.getHeight());
		leftbtn.setPosition(leftbtnpos_x, leftbtnpos_y);
		leftbtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				leftBtnDown();
				super.clicked(event, x, y);
			}
		});
		stage.addActor(leftbtn);
		rightbtn = new Actor();
		rightbtn.setSize(rightbtnup.getWidth(), rightbtnup.getHeight());
		rightbtn.setPosition(rightbtnpos_x, rightbtnpos_y);
		rightbtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rightBtnDown();
				super.clicked(event, x, y);
			}
		});
		stage.addActor(rightbtn);

		// isLeftBtnDown is still false here, so the else branch runs: right is shown pressed and
		// left up, marking left as the first valid tap.
		if (isLeftBtnDown) {
			leftbtndown.setVisible(true);
			leftbtnup.setVisible(false);
			rightbtndown.setVisible(false);
			rightbtnup.setVisible(true);
		} else {
			leftbtndown.setVisible(false);
			leftbtnup.setVisible(true);
			rightbtndown.setVisible(true);
			rightbtnup.setVisible(false);
		}
		eval = new KEvaluate();
		stage.addActor(eval);

		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);

		// Added last, so it covers the whole window and takes every tap until removed; the first
		// tap anywhere ends the guide.
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});

		guideMask = new Image(atlas1.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);

		guideWord1 = new Image(atlas1.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240 - guideWord1.getWidth() / 2, 692);

		guideHand = new Image(atlas1.createSprite("guide_hand"));
		guideHand.setOrigin(0, 200);
		guideGroup.addActor(guideHand);
		guideHand2 = new Image(atlas1.createSprite("guide_hand"));
		guideHand2.setOrigin(0, 200);
		guideGroup.addActor(guideHand2);

		sprite1 = atlas2.createSprite("leftbtnup");
		leftBtnImg = new Image(sprite1);
		leftBtnImg.setPosition(leftbtnpos_x, leftbtnpos_y);
		guideGroup.addActor(leftBtnImg);

		sprite1 = atlas2.createSprite("rightbtnup");
		rightBtnImg = new Image(sprite1);
		rightBtnImg.setPosition(rightbtnpos_x, rightbtnpos_y);
		guideGroup.addActor(rightBtnImg);

	}

	/**
	 * Fills rounds with a random permutation of the first six entries of initV and keeps the last
	 * entry, 20, as the final round. A random index in 0..5 that is already used moves forward,
	 * wrapping within 0..5, to the next free one; with 2 and 3 taken, a draw of 2 becomes 4. At
	 * most five slots are used when probing, so a free one is found.
	 */
	private void randomRounds() {
		rounds = new int[initV.length];
		int flags[] = new int[rounds.length];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = 0;
		}
		for (int i = 0; i < flags.length - 1; i++) {
			int idx = (int) (Math.random() * (flags.length - 1));
			while (flags[idx] == 1) {
				idx = (idx + 1) % (flags.length - 1);
			}
			flags[idx] = 1;
			rounds[i] = initV[idx];
		}
		rounds[flags.length - 1] = initV[flags.length - 1];
	}

	public void guideAction() {
		guideHand.setPosition(750, -280);
		guideHand2.setPosition(-250, -350);
		guideHand.setRotation(150);
		guideHand2.setRotation(30);
		handAction();
	}

	/**
	 * Starts an action that, each time more than 0.5 s has passed, swaps between showing the left
	 * hand with the left button and the right hand with the right button. Returning false keeps it
	 * running until guideGroup leaves the stage.
	 */
	public void handAction() {
		leftBtnImg.setVisible(false);
		rightBtnImg.setVisible(true);
		guideHand.setVisible(false);
		guideHand2.setVisible(true);
		guideGroup.addAction(new Action() {
			float delay = 0.5f;
			float time = 0;
			boolean flag = false;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time > delay) {
					time = 0;
					flag = !flag;
					if (flag) {
						guideHand.setVisible(true);
						guideHand2.setVisible(false);
						leftBtnImg.setVisible(true);
						rightBtnImg.setVisible(false);
					} else {
						guideHand.setVisible(false);
						guideHand2.setVisible(true);
						leftBtnImg.setVisible(false);
						rightBtnImg.setVisible(true);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Removing the group also stops its hint action before Go321 is called.
	 */
	public void guideEnd() {
		guideGroup.remove();
		Go321();
	}

	@Override
	public void gameStart() {
		pause.setTouchable(Touchable.enabled);
		accumulator.resume();
		isRoundStart = true;
		isGameStart = true;
	}

	/**
	 * Loads the next round's stairs and thresholds and restarts the clock from zero; it does
	 * nothing once every round has started. With a per-step budget of 70, a 5-step round gets a
	 * fantastico_time of 350.
	 */
	private void newRound() {
		if (roundCount < rounds.length) {
			stepCount = rounds[roundCount++];
			currentStep = 0;
			initStep(stepCount);
			fantastico_time = stepCount * fantastico_avg_time;
			perfect_time = stepCount * perfect_avg_time;
			good_time = stepCount * good_avg_time;

			accumulator.clear();
			accumulator.resume();
			isRoundStart = true;
			thief[0].setVisible(true);
			eval.showNone();
		}
	}

	private void flipEndAnimation() {
		if (flag) {
			thief[3].setVisible(true);
			thief[4].setVisible(false);
		} else {
			thief[3].setVisible(false);
			thief[4].setVisible(true);
		}
		flag = !flag;
	}

	/**
	 * Hides every pose, then flips the door poses each time more than 0.1 s passes. After the
	 * sixth flip the action removes itself and leaves thief[4] shown; openDoor then hides all
	 * poses at 0.8 s.
	 */
	private void endAction() {
		for (int i = 0; i < 6; i++) {
			thief[i].setVisible(false);
		}
		flag = true;
		thief[3].addAction(new Action() {
			int count = 0;
			float delay = 0.1f;
			float time = 0f;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time > delay) {
					count++;
					time = 0f;
					flipEndAnimation();
					if (count > 5)
						thief[3].removeAction(this);
				}
				return false;
			}

		});
	}

	/**
	 * Resets the floor and stair group, discards the previous stair images and builds num new
	 * ones, each one step (dx, dy) above the last. The door goes one step past the top stair, at
	 * (num*dx, num*dy), so with 3 stairs it sits at (183, 120). obj2 is shown in front only for
	 * rounds of five or more.
	 */
	private void initStep(int num) {
		floor.setPosition(0, floorInitPosY);
		stepgroup.setPosition(240, 190);
		if (steps != null) {
			for (int i = 0; i < steps.length; i++) {
				steps[i].remove();
				steps[i] = null;
			}
			steps = null;
		}
		steps = new Image[num];
		TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_stair");
		for (int i = 0; i < num; i++) {
			Sprite stairSprite = atlas2.createSprite("stair");
			steps[i] = new Image(stairSprite);
			steps[i].setPosition(i * dx, i * dy);
			stepgroup.addActor(steps[i]);
		}
		if (num < 5) {
			obj2.setVisible(false);
		} else {
			obj2.setVisible(true);
			obj2.toFront();
		}
		picture[1].setPosition(-190, 350);
		picture[0].setPosition(500, 800);
		doorclose.setPosition(dx + (num - 1) * dx, (num) * dy);
		doorclose.setVisible(true);
		dooropen.setPosition(dx + (num - 1) * dx, (num) * dy);
		dooropen.setVisible(false);
	}

	/**
	 * Accepts a left tap only after a right tap (or before any tap), while the level is unfinished
	 * and a round runs. Frames still queued from the previous tap are applied at once so no step
	 * is lost. The step is shown now, and resetting dtime makes renderLevel show the landing one
	 * frame_time later.
	 */
	private void leftBtnDown() {
		if (!isLeftBtnDown && !isFinish && isRoundStart) {
			leftbtndown.setVisible(true);
			leftbtnup.setVisible(false);
			rightbtndown.setVisible(false);
			rightbtnup.setVisible(true);
			isLeftBtnDown = true;
			while (stepQueue.size() > 0) {
				setFrame(getFrame());
			}
			addFrame(1);
			addFrame(3);
			setFrame(getFrame());
			dtime = 0f;
		}
	}

	/**
	 * Mirrors leftBtnDown, queueing step pose 2 instead of 1.
	 */
	private void rightBtnDown() {
		if (isLeftBtnDown && !isFinish && isRoundStart) {
			leftbtndown.setVisible(false);
			leftbtnup.setVisible(true);
			rightbtndown.setVisible(true);
			rightbtnup.setVisible(false);
			isLeftBtnDown = false;
			while (stepQueue.size() > 0) {
				setFrame(getFrame());
			}
			addFrame(2);
			addFrame(3);
			setFrame(getFrame());
			dtime = 0f;
		}
	}

	/**
	 * Shows only the falling pose and turns it a quarter turn while dropping it 300 units, both
	 * over 0.5 s.
	 */
	private void fallDown() {
		for (int i = 0; i < 5; i++)
			thief[i].setVisible(false);
		thief[5].setVisible(true);
		{
			RotateByAction ac1 = new RotateByAction();
			ac1.setAmount(-90);
			ac1.setDuration(0.5f);
			thief[5].addAction(ac1);
		}
		{
			MoveByAction ac2 = new MoveByAction();
			ac2.setAmount(0, -300);
			ac2.setDuration(0.5f);
			thief[5].addAction(ac2);
		}
	}

	private void addFrame(int frame) {
		stepQueue.add(frame);
	}

	/**
	 * Returns 0 on an empty queue; setFrame moves nothing for 0 but still runs the end-of-round
	 * checks.
	 */
	private int getFrame() {
		Integer rs = stepQueue.poll();
		int result;
		if (rs == null) {
			result = 0;
		} else {
			result = rs;
		}
		return result;
	}

	/**
	 * Frames 1 and 2 show a step pose, count a step and play the step sound; frame 3 stands
	 * without counting. Each frame moves the background, stairs and floor by half a step, so a tap
	 * scrolls one full step (61, 40) over two frames. Background X wraps by adding 480 before the
	 * modulo, so from 0 it becomes 449.5; Y keeps the dividend's sign under %, so it stays in
	 * (-800, 0].
	 */
	private void setFrame(int frame) {
		if (isFinish) {
			return;
		}
		switch (frame) {
		case 1:
			thief[0].setVisible(false);
			thief[1].setVisible(false);
			thief[2].setVisible(true);
			bggroup.setX((bggroup.getX() - dx / 2 + 480) % 480);
			bggroup.setY((bggroup.getY() - dy / 2) % 800);
			stepgroup.setX(stepgroup.getX() - dx / 2);
			stepgroup.setY(stepgroup.getY() - dy / 2);
			floor.setY(floor.getY() - dy / 2);
			currentStep++;
			SoundEffectManager.getInstance().playSound("step");
			break;
		case 2:
			thief[0].setVisible(false);
			thief[1].setVisible(true);
			thief[2].setVisible(false);
			bggroup.setX((bggroup.getX() - dx / 2 + 480) % 480);
			bggroup.setY((bggroup.getY() - dy / 2) % 800);
			stepgroup.setX(stepgroup.getX() - dx / 2);
			stepgroup.setY(stepgroup.getY() - dy / 2);
			floor.setY(floor.getY() - dy / 2);
			currentStep++;
			SoundEffectManager.getInstance().playSound("step");
			break;
		case 3:
			thief[0].setVisible(true);
			thief[1].setVisible(false);
			thief[2].setVisible(false);
			bggroup.setX((bggroup.getX() - dx / 2 + 480) % 480);
			bggroup.setY((bggroup.getY() - dy / 2) % 800);
			stepgroup.setX(stepgroup.getX() - dx / 2);
			stepgroup.setY(stepgroup.getY() - dy / 2);
			floor.setY(floor.getY() - dy / 2);
			break;
		default:
			break;
		}
		// One step past the door loses the level with a fall. Reaching the door step exactly, on
		// its landing frame, schedules the round's end; another tap within that 0.5 s still counts
		// a step and falls.
		if (currentStep != 1) {
			if (currentStep > stepCount + 1) {
				System.out.println("steps:" + currentStep);
				tip = config.getErrorStr2();
				defeat();
				fallDown();
			} else if (currentStep == stepCount + 1 && frame == 3) {
				thief[0].setVisible(true);
				thief[1].setVisible(false);
				thief[2].setVisible(false);
				TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
					@Override
					public void OnTimer() {
						if (!isFinish) {
							accumulator.pause();
							// Adds the round time, scaled by 100 and truncated, to the total and
							// also uses it for the per-round rating.
							avgTime += (int) (accumulator.getValue() * 100);
							showEvaluate((int) (accumulator.getValue() * 100));
							isRoundStart = false;
							openDoor();
							// roundCount equals rounds.length only after the last round began, so
							// the seven round times are summed and divided by 7.
							if (roundCount == rounds.length) {
								avgTime = avgTime / rounds.length;
								success();
							} else {
								// The next round is rebuilt 2 s after the door opens, after the
								// door animation timers in openDoor.
								TimerManager.getInstance().addTimer(new Timer(2f, new TimerCallback() {
									@Override
									public void OnTimer() {
										newRound();
									}
								}));
							}
						}
					}
				}));
			}
		}
	}

	/**
	 * Opens the door and plays the door animation, hides the thief at 0.8 s and closes the door at
	 * 1.6 s.
	 */
	private void openDoor() {
		dooropen.setVisible(true);
		doorclose.setVisible(false);
		endAction();
		SoundEffectManager.getInstance().playSound("opendoor");
		TimerManager.getInstance().addTimer(new Timer(0.8f, new TimerCallback() {
			@Override
			public void OnTimer() {
				for (int i = 0; i < 6; i++)
					thief[i].setVisible(false);
			}
		}));
		TimerManager.getInstance().addTimer(new Timer(1.6f, new TimerCallback() {
			@Override
			public void OnTimer() {
				dooropen.setVisible(false);
				doorclose.setVisible(true);
			}
		}));
	}

	/**
	 * Time since the last queued frame was shown; taps reset it.
	 */
	float dtime = 0;
	final float frame_time = 0.1f;

	/**
	 * newRound resumes the clock, so the pause must follow it to keep time frozen during the
	 * guide; isRoundStart stays false until gameStart.
	 */
	@Override
	public void initLevel() {
		super.initLevel();
		newRound();
		accumulator.pause();
		isRoundStart = false;
		pause.setTouchable(Touchable.disabled);
		guideAction();
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			if (!isPause) {
				stage.act();
				accumulator.step(deltaTime);
				dtime += deltaTime;
				if (dtime > frame_time) {
					setFrame(getFrame());
					dtime = 0;
				}
			} else {
				if (pauseLayer != null) {
					pauseLayer.act(deltaTime);
				}
			}
			if (!isFinish && accumulator.getValue() >= config.getTimeout()) {
				accumulator.setValue(config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			} else {
				timeShow.setMinute(accumulator.getSecond());
				timeShow.setSecond(accumulator.getTicks());
				stage.draw();
				super.renderLevel(deltaTime);
			}
		}
	}

	private TimeShow timeShow;
	private Group bggroup;
	private Image scoreBoard;
	private Image bg1;
	private Image bg2;
	private Image bg3;
	private Image bg4;
	private Group stepgroup;
	private Image obj1;
	private Image obj2;
	private Image doorclose;
	private Image dooropen;
	private Image floor;
	private Image leftbtnup;
	private Image leftbtndown;
	private Image rightbtnup;
	private Image rightbtndown;
	private ImageButton pause;
	private Actor leftbtn;
	private Actor rightbtn;
	private KEvaluate eval;
	/**
	 * Grade passed in GameResult; only evaluate sets it.
	 */
	int evaluate_level = 0;
	private Group guideGroup;
	private Image guideMask;
	private Image guideWord1;
	private Image guideHand;
	private Image guideHand2;
	private Image leftBtnImg;
	private Image rightBtnImg;

	@Override
	public void destroyLevel() {
		super.destroyLevel();
		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_stair");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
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
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The accumulator is resumed only during a running round of an unfinished, started
			// game, so resuming while the guide is up or between rounds does not start the clock.
			if (!isFinish && isGameStart && isRoundStart) {
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	/**
	 * Runs once per level, since isFinish blocks later calls and stops setFrame. The lose layer
	 * appears at 0.5 s and is replaced by the defeat result at 2 s; evaluate_level is still 0 here
	 * because only success calls evaluate.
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
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					if (loseLayer != null)
						loseLayer.remove();
					defeatLayer = new DefeatLayer(gr);
					stage.addActor(defeatLayer);
					isShowLose = true;
				}
			}));
		}
	}

	/**
	 * Grades the run at once and reports it to GameManager 1.5 s later; like defeat, it is blocked
	 * once isFinish is set.
	 */
	private void success() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			evaluate();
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
	 * Gives the first grade from S to E whose limit the average does not exceed; an average above
	 * E also gets E. With S at 100 and A at 150, an average of 120 is graded A.
	 */
	private void evaluate() {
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
	 * Rates one round against thresholds scaled to its step count; any time over perfect_time
	 * shows as good.
	 */
	private void showEvaluate(int time) {
		if (time <= fantastico_time) {
			eval.showFantastico();
		} else if (time <= perfect_time) {
			eval.showPerfect();
		} else if (time <= good_time) {
			eval.showGood();
		} else {
			eval.showGood();
		}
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
