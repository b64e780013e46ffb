/*
 * A five-round timing game on three concentric rings of lights, played by holding three buttons.
 * The constructor builds every ring light twice (an off and an on image at the same angle), plus
 * the buttons, score board and a guide overlay. initLevel loops a guide demo until a tap calls
 * guideEnd, and gameStart then opens round one. Each round lights a random stretch of each ring;
 * once all three buttons are held, actionLight advances each ring on its own interval through
 * tickOne, releasing a button stops its ring, and overrunning a ring ends the level through
 * defeat. When all three are released, finishRound rates the round and either schedules the next
 * one or, after the fifth, calls success.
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
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.ScoreShow;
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
 * 保险库关
 * 
 */
public class SafeLevel extends GameLevel {
	/**
	 * 每轮三个环的点亮间隔（秒）
	 */
	private float[] roundLightSpeed1 = { 0.12f, 0.10f, 0.08f, 0.06f, 0.08f };
	private float[] roundLightSpeed2 = { 0.2f, 0.18f, 0.30f, 0.10f, 0.10f };
	private float[] roundLightSpeed3 = { 0.36f, 0.30f, 0.20f, 0.30f, 0.20f };
	/**
	 * Base start index per round; newRound adds a truncated random offset to it for each ring and
	 * lights 0 through that index before the round begins.
	 */
	private int[] roundLightInitIdx = { 11, 8, 7, 9, 8 };
	/**
	 * Counts rounds from 1 once newRound has run, so the per-round arrays are read at currentRound
	 * - 1; 0 means no round has started.
	 */
	private int currentRound = 0;
	/**
	 * Running level score: each ring's start lights when the lights begin moving, plus one per
	 * light lit by a tick; compared with the config thresholds in evaluate.
	 */
	private int score = 0;

	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;

	private List<Image> light1onlist = new ArrayList<Image>();
	private List<Image> light1offlist = new ArrayList<Image>();
	private List<Image> light2onlist = new ArrayList<Image>();
	private List<Image> light2offlist = new ArrayList<Image>();
	private List<Image> light3onlist = new ArrayList<Image>();
	private List<Image> light3offlist = new ArrayList<Image>();

	/**
	 * Index of the last light lit at the start of the current round, or of the guide demo, for
	 * each ring.
	 */
	private int light1_init_idx = 0;
	private int light2_init_idx = 0;
	private int light3_init_idx = 0;

	/**
	 * Number of ticks each ring has taken since its lights began moving; tickOne adds it to the
	 * start index.
	 */
	private int delta_idx1 = 0;
	private int delta_idx2 = 0;
	private int delta_idx3 = 0;

	/**
	 * Index of the last lit light per ring; finishRound adds these plus 3 because indices are
	 * zero-based.
	 */
	private int light1idx = 0;
	private int light2idx = 0;
	private int light3idx = 0;

	/**
	 * Lights per ring, outer to inner; the constructor spaces them 360/n degrees apart, e.g. about
	 * 6.43 degrees on the outer ring.
	 */
	private final int lightNum1 = 56;
	private final int lightNum2 = 32;
	private final int lightNum3 = 19;

	private KEvaluate eval;

	/**
	 * Cleared when a ring's button is released or at defeat; tickOne ignores ticks for a cleared
	 * ring and removes the ticking action once all three are cleared.
	 */
	private boolean light1run = true;
	private boolean light2run = true;
	private boolean light3run = true;

	/**
	 * Lights lit in the finished round, set in finishRound and passed to showEvaluate.
	 */
	private int roundScore = 0;

	private boolean isRoundStart = false;// 一局游戏已开始，包括游戏结束前，不给再开始一局了
	private float operateWaitTime = 4f;// 四秒没操作就提示
	/**
	 * Down flags are set on an accepted press and block a second press. Before the lights move, a
	 * release clears them; once running they stay set until newRound, so a released button cannot
	 * rejoin the round.
	 */
	private boolean isBtn1Down = false;
	private boolean isBtn2Down = false;
	private boolean isBtn3Down = false;
	/**
	 * Up flags record the first release after the lights began moving; the round ends when all
	 * three are set.
	 */
	private boolean isBtn1Up = false;
	private boolean isBtn2Up = false;
	private boolean isBtn3Up = false;
	private boolean isRun = false;// 逻辑控制，为true表示每个按钮都按下一次,或者已有没松开的，走动中
	private boolean hasRun = false;// 是否已开始走动
	private boolean hasOperate = false;// 是否已有按钮按下，首次按下时开始计时等待

	private Image bg;
	/**
	 * Normal parent of safeGroup; the rings are lent to guideGroup during the guide and returned
	 * by guideEnd.
	 */
	private Group oldGroup;
	private Group safeGroup;
	private Actor btn1;
	private Actor btn2;
	private Actor btn3;
	private Image btn1upimg;
	private Image btn2upimg;
	private Image btn3upimg;
	private Image btn1downimg;
	private Image btn2downimg;
	private Image btn3downimg;
	private Image scoreBoard;
	private ScoreShow scoreShow;
	private ImageButton pause;
	private Image tipImg;

	/**
	 * Full-window overlay for the guide demo, removed and nulled by guideEnd.
	 */
	private Group guideGroup;
	private Image guideMask;
	private Image guideWord1;
	private Image guideHand1;
	private Image guideHand2;
	private Image guideHand3;

	private Image btn1img;
	private Image btn2img;
	private Image btn3img;
	private Image guideTip;

	/**
	 * Rating for the level result, set by evaluate on success; a defeat reports its initial 0
	 * because evaluate runs only in success.
	 */
	int evaluate_level = 0;

	public SafeLevel(LevelConfig conf) {
		super(conf);

		// Builds the whole scene once; actors added later are drawn above earlier ones and are
		// hit-tested first, so the order matters for the button hit areas and the guide overlay.
		eval = new KEvaluate();
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas(
				"thief_safe");
		TextureAtlas common = ResourceManager.getInstance().getTextureAtlas(
				"thief_common");
		Sprite sp;

		sp = atlas.createSprite("bg");
		bg = new Image(sp);
		stage.addActor(bg);

		oldGroup = new Group();
		stage.addActor(oldGroup);

		safeGroup = new Group();
		oldGroup.addActor(safeGroup);
		// Shared centre of the three rings; every light is positioned relative to this group.
		safeGroup.setPosition(238, 432);
		Image tmpImg;
		for (int i = 0; i < lightNum1; i++) {
			sp = atlas.createSprite("light1off");
			tmpImg = new Image(sp);
			// Each light sits 132 units above the centre with its origin set back down at the
			// centre, so the rotation swings it around the ring; the negative angle makes index i
			// run clockwise, e.g. light 14 lands at -90 degrees.
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 132);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -132);
			tmpImg.setRotation(-i * (360f / lightNum1));
			safeGroup.addActor(tmpImg);
			light1offlist.add(tmpImg);
		}
		// On images go in after the off images at the same spots so they draw on top; lighting a
		// light is just swapping the visibility of the pair.
		for (int i = 0; i < lightNum1; i++) {
			sp = atlas.createSprite("light1on");
			tmpImg = new Image(sp);
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 132);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -132);
			tmpImg.setRotation(-i * (360f / lightNum1));
			safeGroup.addActor(tmpImg);
			light1onlist.add(tmpImg);
		}
		for (int i = 0; i < lightNum2; i++) {
			sp = atlas.createSprite("light2off");
			tmpImg = new Image(sp);
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 83);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -83);
			tmpImg.setRotation(-i * (360f / lightNum2));
			// Middle-ring off lights are tinted to half brightness.
			tmpImg.setColor(0.5f, 0.5f, 0.5f, 1.0f);
			safeGroup.addActor(tmpImg);
			light2offlist.add(tmpImg);
		}
		for (int i = 0; i < lightNum2; i++) {
			sp = atlas.createSprite("light2on");
			tmpImg = new Image(sp);
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 83);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -83);
			tmpImg.setRotation(-i * (360f / lightNum2));
			safeGroup.addActor(tmpImg);
			light2onlist.add(tmpImg);
		}
		for (int i = 0; i < lightNum3; i++) {
			sp = atlas.createSprite("light3off");
			tmpImg = new Image(sp);
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 48);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -48);
			tmpImg.setRotation(-i * (360f / lightNum3));
			safeGroup.addActor(tmpImg);
			light3offlist.add(tmpImg);
		}
		for (int i = 0; i < lightNum3; i++) {
			sp = atlas.createSprite("light3on");
			tmpImg = new Image(sp);
			tmpImg.setPosition(-tmpImg.getWidth() / 2, 48);
			tmpImg.setOrigin(tmpImg.getWidth() / 2, -48);
			tmpImg.setRotation(-i * (360f / lightNum3));
			safeGroup.addActor(tmpImg);
			light3onlist.add(tmpImg);
		}

		sp = atlas.createSprite("btn1down");
		btn1downimg = new Image(sp);
		// The down image lies under the up image; a press hides the up image to reveal it.
		btn1downimg.setPosition(77 - btn1downimg.getWidth() / 2, 17);
		stage.addActor(btn1downimg);

		sp = atlas.createSprite("btn1up");
		btn1upimg = new Image(sp);
		btn1upimg.setPosition(77 - btn1upimg.getWidth() / 2, 17);
		stage.addActor(btn1upimg);

		// Invisible hit area matching the up image, added after both images so it takes the
		// touches.
		btn1 = new Actor();
		btn1.setSize(btn1upimg.getWidth(), btn1upimg.getHeight());
		btn1.setPosition(btn1upimg.getX(), btn1upimg.getY());
		btn1.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning btn1Down's result decides whether this listener gets the matching
				// touchUp, so a refused press produces no btn1Up.
				return btn1Down();
			}

			// Left empty so dragging is ignored.
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Called on release wherever the finger ends.
				btn1Up();
			}

		});
		stage.addActor(btn1);

		sp = atlas.createSprite("btn2down");
		btn2downimg = new Image(sp);
		btn2downimg.setPosition(240 - btn2downimg.getWidth() / 2, 17);
		stage.addActor(btn2downimg);

		sp = atlas.createSprite("btn2up");
		btn2upimg = new Image(sp);
		btn2upimg.setPosition(240 - btn2upimg.getWidth() / 2, 17);
		stage.addActor(btn2upimg);

		btn2 = new Actor();
		btn2.setSize(btn2upimg.getWidth(), btn2upimg.getHeight());
		btn2.setPosition(btn2upimg.getX(), btn2upimg.getY());
		// Same press and release wiring as the first button, for the middle ring.
		btn2.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return btn2Down();
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				btn2Up();
			}

		});
		stage.addActor(btn2);

		sp = atlas.createSprite("btn3down");
		btn3downimg = new Image(sp);
		btn3downimg.setPosition(403 - btn3downimg.getWidth() / 2, 17);
		stage.addActor(btn3downimg);

		sp = atlas.createSprite("btn3up");
		btn3upimg = new Image(sp);
		btn3upimg.setPosition(403 - btn3upimg.getWidth() / 2, 17);
		stage.addActor(btn3upimg);

		btn3 = new Actor();
		btn3.setSize(btn3upimg.getWidth(), btn3upimg.getHeight());
		btn3.setPosition(btn3upimg.getX(), btn3upimg.getY());
		// Same wiring for the inner ring.
		btn3.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return btn3Down();
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				btn3Up();
			}

		});
		stage.addActor(btn3);

		sp = common.createSprite("scoreboard");
		scoreBoard = new Image(sp);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		scoreShow = new ScoreShow(3);
		scoreShow.setPosition(185, 725);
		stage.addActor(scoreShow);

		scoreShow.setValue(score);

		sp = common.createSprite("stopup");
		Sprite pressedSprite = common.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sp),
				new TextureRegionDrawable(pressedSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pauses a running, unpaused level; initLevel also disables this button while
				// the guide plays.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);

		tipImg = new Image(atlas.createSprite("tip"));
		tipImg.setPosition(240 - tipImg.getWidth() / 2, 200);
		tipImg.setVisible(false);
		stage.addActor(tipImg);

		stage.addActor(eval);

		guideGroup = new Group();
		// Added after every other actor so the overlay lies on top; its full-window mask catches
		// any tap, which bubbles to this listener and ends the guide.
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});

		guideMask = new Image(common.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);

		// Adding safeGroup here takes it out of oldGroup, so the rings draw above the mask during
		// the demo.
		guideGroup.addActor(safeGroup);

		guideWord1 = new Image(common.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(480 / 2 - guideWord1.getWidth() / 2, 692);

		guideHand1 = new Image(common.createSprite("guide_hand"));
		guideHand1.setOrigin(0, 200);
		guideHand1.setRotation(90);
		guideHand1.setPosition(110, -550);
		guideGroup.addActor(guideHand1);

		guideHand2 = new Image(common.createSprite("guide_hand"));
		guideHand2.setOrigin(0, 200);
		guideHand2.setRotation(90);
		guideHand2.setPosition(270, -550);
		guideGroup.addActor(guideHand2);

		guideHand3 = new Image(common.createSprite("guide_hand"));
		guideHand3.setOrigin(0, 200);
		guideHand3.setRotation(90);
		guideHand3.setPosition(430, -550);
		guideGroup.addActor(guideHand3);

		sp = atlas.createSprite("btn1up");
		btn1img = new Image(sp);
		btn1img.setPosition(btn1upimg.getX(), btn1upimg.getY());
		guideGroup.addActor(btn1img);

		sp = atlas.createSprite("btn2up");
		btn2img = new Image(sp);
		btn2img.setPosition(btn2upimg.getX(), btn2upimg.getY());
		guideGroup.addActor(btn2img);

		sp = atlas.createSprite("btn3up");
		btn3img = new Image(sp);
		btn3img.setPosition(btn3upimg.getX(), btn3upimg.getY());
		guideGroup.addActor(btn3img);

		guideTip = new Image(atlas.createSprite("tip"));// 提示
		guideTip.setPosition(240 - guideTip.getWidth() / 2, 180);
		guideGroup.addActor(guideTip);
		// Centre origin so the pulse from actionGuideTip1 and actionGuideTip2 scales the tip in
		// place.
		guideTip.setOrigin(guideTip.getWidth() / 2, guideTip.getHeight() / 2);
		guideTip.setScale(1.0f);

	}

	/**
	 * Grows the guide tip to 1.1x over 0.8 s; on completion it starts actionGuideTip2, which
	 * shrinks it back and starts this again, so the pulse repeats until the guide overlay leaves
	 * the stage and its actors stop acting.
	 */
	private void actionGuideTip1() {
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				actionGuideTip2();

				super.end();
			}

		};
		sta.setDuration(0.8f);
		sta.setScale(1.1f);
		guideTip.addAction(sta);
	}

	private void actionGuideTip2() {
		ScaleToAction sta = new ScaleToAction() {

			@Override
			protected void end() {
				actionGuideTip1();

				super.end();
			}

		};
		sta.setDuration(0.8f);
		sta.setScale(1.0f);
		guideTip.addAction(sta);
	}

	public void showTip() {
		tipImg.setVisible(true);
	}

	public void hideTip() {
		tipImg.setVisible(false);
	}

	/**
	 * Drives all three rings from one endless action on safeGroup. Elapsed time divided by a
	 * ring's interval gives how many ticks it is owed, and any mismatch with its delta_idx
	 * advances that ring by one tick. Each ring gets at most one tick per frame, so a long frame
	 * is caught up over later frames: at 0.12 s, a totalTime of 0.25 owes 2 ticks from 0, so it
	 * ticks once now and once next frame.
	 */
	private void actionLight(final float time1, final float time2,
			final float time3) {
		safeGroup.addAction(new Action() {
			float totalTime = 0f;

			@Override
			public boolean act(float delta) {
				totalTime += delta;
				if ((int) (totalTime / time1) != delta_idx1) {
					delta_idx1++;
					tickOne(1);
				}

				if ((int) (totalTime / time2) != delta_idx2) {
					delta_idx2++;
					tickOne(2);
				}

				if ((int) (totalTime / time3) != delta_idx3) {
					delta_idx3++;
					tickOne(3);
				}
				// Never reports completion; tickOne or the defeat timer removes it with
				// clearActions.
				return false;
			}
		});

	}

	/**
	 * Shows every off image and hides every on image on all three rings.
	 */
	private void clearLight() {
		for (int i = 0; i < lightNum1; i++) {
			light1offlist.get(i).setVisible(true);
			light1onlist.get(i).setVisible(false);
		}
		for (int i = 0; i < lightNum2; i++) {
			light2offlist.get(i).setVisible(true);
			light2onlist.get(i).setVisible(false);
		}
		for (int i = 0; i < lightNum3; i++) {
			light3offlist.get(i).setVisible(true);
			light3onlist.get(i).setVisible(false);
		}

	}

	/**
	 * Advances one ring by one light. An index past the end means the ring ran out: the on image
	 * at the wrapped position (index minus ring size, e.g. 19 - 19 = light 0 on the inner ring) is
	 * tinted red and defeat starts. Otherwise the light comes on and the score gains 1. Ticks keep
	 * arriving until the defeat timer clears the action, and defeat's isFinish guard stops it from
	 * running twice.
	 */
	private void tickOne(int type) {
		// 停止了就不需要tick了
		if (!light1run && !light2run && !light3run) {
			safeGroup.clearActions();
			return;
		}
		if (light1run && type == 1) {
			light1idx = light1_init_idx + delta_idx1;
			if (light1idx >= lightNum1) {
				light1onlist.get(light1idx - lightNum1).setColor(0.75f, 0, 0,
						1);
				tip = config.getErrorStr1();
				defeat();
			} else {
				score++;
				scoreShow.setValue(score);
				SoundEffectManager.getInstance().playSound("light_on");
				light1On(light1idx);
			}
		}
		if (light2run && type == 2) {
			light2idx = light2_init_idx + delta_idx2;
			if (light2idx >= lightNum2) {
				light2onlist.get(light2idx - lightNum2).setColor(0.75f, 0, 0,
						1);
				tip = config.getErrorStr1();
				defeat();
			} else {
				score++;
				scoreShow.setValue(score);
				SoundEffectManager.getInstance().playSound("light_on");
				light2On(light2idx);
			}
		}
		if (light3run && type == 3) {
			light3idx = light3_init_idx + delta_idx3;
			if (light3idx >= lightNum3) {
				light3onlist.get(light3idx - lightNum3).setColor(0.75f, 0, 0,
						1);
				tip = config.getErrorStr1();
				defeat();
			} else {
				score++;
				scoreShow.setValue(score);
				SoundEffectManager.getInstance().playSound("light_on");
				light3On(light3idx);
			}
		}

	}

	private void light1On(int idx) {
		light1offlist.get(idx).setVisible(false);
		light1onlist.get(idx).setVisible(true);
	}

	private void light2On(int idx) {
		light2offlist.get(idx).setVisible(false);
		light2onlist.get(idx).setVisible(true);
	}

	private void light3On(int idx) {
		light3offlist.get(idx).setVisible(false);
		light3onlist.get(idx).setVisible(true);
	}

	/**
	 * Resets the per-round flags and counters, advances currentRound and lights a fresh random
	 * start stretch on each ring, dimmed to 0.7 alpha until its button is held. Buttons refuse
	 * input until this sets isRoundStart; finishRound stops scheduling it after the fifth round,
	 * which keeps the array reads in range.
	 */
	private void newRound() {
		eval.showNone();
		roundScore = 0;
		isRun = false;
		isBtn1Down = false;
		isBtn2Down = false;
		isBtn3Down = false;
		isBtn1Up = false;
		isBtn2Up = false;
		isBtn3Up = false;
		light1idx = 0;
		light2idx = 0;
		light3idx = 0;
		delta_idx1 = 0;
		delta_idx2 = 0;
		delta_idx3 = 0;
		currentRound++;
		isRoundStart = true;// 新一局开始
		clearLight();
		// The offset is Math.random()*9 - 4 truncated toward zero. That gives -3 to 4, with -4
		// only for an exact 0, and 0 about twice as likely because both (-1,0) and [0,1) truncate
		// to it. Round 1 therefore starts each ring at index 7 to 15, around 11.
		light1_init_idx = roundLightInitIdx[currentRound - 1]
				+ (int) (Math.random() * 9 - 4);
		light2_init_idx = roundLightInitIdx[currentRound - 1]
				+ (int) (Math.random() * 9 - 4);
		light3_init_idx = roundLightInitIdx[currentRound - 1]
				+ (int) (Math.random() * 9 - 4);

		// The loop is inclusive: a start index of 11 lights 12 lights.
		for (int i = 0; i <= light1_init_idx; i++) {
			light1On(i);
		}
		for (int i = 0; i <= light2_init_idx; i++) {
			light2On(i);
		}
		for (int i = 0; i <= light3_init_idx; i++) {
			light3On(i);
		}
		for (int i = 0; i < lightNum1; i++) {
			light1onlist.get(i).setColor(1f, 1f, 1f, 0.7f);
		}
		for (int i = 0; i < lightNum2; i++) {
			light2onlist.get(i).setColor(1f, 1f, 1f, 0.7f);
		}
		for (int i = 0; i < lightNum3; i++) {
			light3onlist.get(i).setColor(1f, 1f, 1f, 0.7f);
		}
	}

	/**
	 * The round score counts lit lights across the rings, e.g. last indices 30, 20 and 12 give 65.
	 * The round count is the length of the interval arrays, so the fifth round ends the level;
	 * earlier rounds queue newRound on a 2-second timer.
	 */
	private void finishRound() {
		roundScore = light1idx + light2idx + light3idx + 3;
		showEvaluate(roundScore);
		if (currentRound == roundLightSpeed1.length) {
			success();
		} else {
			TimerManager.getInstance().addTimer(new Timer(2, new TimerCallback() {

				@Override
				public void OnTimer() {
					newRound();
				}

			}));
		}
	}

	/**
	 * Accepts a press only during a round, while unpaused and unfinished, and once per round for
	 * this button. On acceptance it shows the pressed image, lights the outer ring to full opacity
	 * and lets pointerRun check whether all three are held. The boolean goes back to the touch
	 * listener.
	 */
	private boolean btn1Down() {
		if (isBtn1Down || isPause || isFinish || !isRoundStart)
			return false;
		// The idle-hint timer is armed once per level, on the first press. It fires after
		// operateWaitTime and shows the tip only if the lights have not started yet.
		if (!hasOperate) {
			hasOperate = true;
			TimerManager.getInstance().addTimer(
					new Timer(this.operateWaitTime, new TimerCallback() {
						@Override
						public void OnTimer() {
							if (!hasRun && isRoundStart)
								showTip();
						}
					}));
		}
		isBtn1Down = true;

		btn1upimg.setVisible(false);
		btn1downimg.setVisible(true);
		for (int i = 0; i < light1onlist.size(); i++) {
			light1onlist.get(i).setColor(1, 1, 1, 1);
		}
		pointerRun();
		return true;
	}

	/**
	 * Same rules as btn1Down for the middle ring; hasOperate is shared, so whichever button is
	 * pressed first arms the single hint timer.
	 */
	private boolean btn2Down() {
		if (isBtn2Down || isPause || isFinish || !isRoundStart)
			return false;
		isBtn2Down = true;
		if (!hasOperate) {
			hasOperate = true;
			TimerManager.getInstance().addTimer(
					new Timer(this.operateWaitTime, new TimerCallback() {

						@Override
						public void OnTimer() {
							if (!hasRun && isRoundStart)
								showTip();
						}

					}));
		}
		btn2upimg.setVisible(false);
		btn2downimg.setVisible(true);
		for (int i = 0; i < light2onlist.size(); i++) {
			light2onlist.get(i).setColor(1, 1, 1, 1);
		}
		pointerRun();
		return true;
	}

	/**
	 * Same rules for the inner ring.
	 */
	private boolean btn3Down() {
		if (isBtn3Down || isPause || isFinish || !isRoundStart)
			return false;
		isBtn3Down = true;
		if (!hasOperate) {
			hasOperate = true;
			TimerManager.getInstance().addTimer(
					new Timer(this.operateWaitTime, new TimerCallback() {

						@Override
						public void OnTimer() {
							if (!hasRun && isRoundStart)
								showTip();
						}

					}));
		}
		btn3upimg.setVisible(false);
		btn3downimg.setVisible(true);
		for (int i = 0; i < light3onlist.size(); i++) {
			light3onlist.get(i).setColor(1, 1, 1, 1);
		}
		pointerRun();
		return true;
	}

	/**
	 * Starts the lights only on the press that completes the set of three while not already
	 * running; any later press sees isRun and does nothing here.
	 */
	private void pointerRun() {
		// 三个按钮都按下后开始走动
		if (isBtn1Down && isBtn2Down && isBtn3Down && !isRun) {
			hasRun = true;
			hideTip();
			isRun = true;
			light1run = true;
			light2run = true;
			light3run = true;
			// The lit index starts at the start index, so a ring released before its first tick
			// still counts its start lights.
			light1idx = light1_init_idx;
			light2idx = light2_init_idx;
			light3idx = light3_init_idx;
			// Credits each ring's start lights, index plus one, e.g. start indices 11, 9 and 13
			// add 36.
			score += light1_init_idx + light2_init_idx + light3_init_idx + 3;
			scoreShow.setValue(score);
			actionLight(roundLightSpeed1[currentRound - 1],
					roundLightSpeed2[currentRound - 1],
					roundLightSpeed3[currentRound - 1]);
		}

	}

	/**
	 * Before the lights move, a release just cancels this button's hold so it can be pressed
	 * again. Once running, only the first release counts: it stops the outer ring at its current
	 * light and, if the other two have also been released and the level is not lost, ends the
	 * round.
	 */
	private void btn1Up() {
		btn1upimg.setVisible(true);
		btn1downimg.setVisible(false);
		if (!isRun) {
			isBtn1Down = false;
			for (int i = 0; i < lightNum1; i++) {
				light1onlist.get(i).setColor(1, 1, 1, 0.7f);
			}
			return;
		}
		System.out.println("btn1Up");
		if (isBtn1Up)
			return;
		isBtn1Up = true;
		if (!isFinish)// 游戏结束了，没必要把不亮了
			for (int i = 0; i < lightNum1; i++) {
				light1onlist.get(i).setColor(1, 1, 1, 0.7f);
			}
		light1run = false;
		if (isBtn1Up && isBtn2Up && isBtn3Up && !isFinish) {
			finishRound();
		}
	}

	/**
	 * Mirror of btn1Up for the middle ring.
	 */
	private void btn2Up() {
		btn2upimg.setVisible(true);
		btn2downimg.setVisible(false);
		if (!isRun) {
			isBtn2Down = false;
			for (int i = 0; i < lightNum2; i++) {
				light2onlist.get(i).setColor(1, 1, 1, 0.7f);
			}
			return;
		}
		System.out.println("btn2Up");
		if (isBtn2Up)
			return;
		isBtn2Up = true;
		light2run = false;
		if (!isFinish)// 游戏结束了，没必要把不亮了
			for (int i = 0; i < lightNum2; i++) {
				light2onlist.get(i).setColor(1, 1, 1, 0.7f);
			}

		if (isBtn1Up && isBtn2Up && isBtn3Up && !isFinish) {
			finishRound();
		}
	}

	/**
	 * Mirror of btn1Up for the inner ring.
	 */
	private void btn3Up() {
		btn3upimg.setVisible(true);
		btn3downimg.setVisible(false);
		if (!isRun) {
			isBtn3Down = false;
			for (int i = 0; i < light3onlist.size(); i++) {
				light3onlist.get(i).setColor(1, 1, 1, 0.7f);
			}
			return;
		}
		System.out.println("btn3Up");
		if (isBtn3Up)
			return;
		isBtn3Up = true;
		light3run = false;
		if (!isFinish)
			// 游戏结束了，没必要把不亮了
			for (int i = 0; i < lightNum3; i++) {
				light3onlist.get(i).setColor(1, 1, 1, 0.7f);
			}

		if (isBtn1Up && isBtn2Up && isBtn3Up && !isFinish) {
			finishRound();
		}
	}

	@Override
	public void initLevel() {
		super.initLevel();
		pause.setTouchable(Touchable.disabled);
		// 引导动画
		guideAction();
		actionGuideTip1();
	}

	/**
	 * Sets demo start indices near each ring's end, lights up to them dimmed, then hands off to
	 * delayAction. With delayAction, handAction and endDelayAction it forms an endless loop that
	 * guideEnd breaks by removing guideGroup from the stage.
	 */
	public void guideAction() {
		// These start points leave 11, 7 and 2 lights to fill on the outer, middle and inner
		// rings.
		light1_init_idx = 44;
		light2_init_idx = 24;
		light3_init_idx = 16;
		clearLight();
		for (int i = 0; i <= light1_init_idx; i++) {
			light1On(i);
		}
		for (int i = 0; i <= light2_init_idx; i++) {
			light2On(i);
		}
		for (int i = 0; i <= light3_init_idx; i++) {
			light3On(i);
		}
		for (int i = 0; i < lightNum1; i++) {
			light1onlist.get(i).setColor(1, 1, 1, 0.7f);
		}
		for (int i = 0; i < lightNum2; i++) {
			light2onlist.get(i).setColor(1, 1, 1, 0.7f);
		}
		for (int i = 0; i < lightNum3; i++) {
			light3onlist.get(i).setColor(1, 1, 1, 0.7f);
		}
		delayAction();

	}

	/**
	 * Shows the hands in place of the buttons and, every 0.3 s, lights the next light on each ring
	 * still in range, adding one point each. A ring that reaches its end hides its hand and dims
	 * once. After 11 steps it hands off to endDelayAction. The outer ring fills exactly at step
	 * 11, so its else branch does not run and its hand stays up until delayAction hides it.
	 */
	public void handAction() {
		score = 0;
		btn1img.setVisible(false);
		btn2img.setVisible(false);
		btn3img.setVisible(false);
		guideHand1.setVisible(true);
		guideHand2.setVisible(true);
		guideHand3.setVisible(true);
		for (int i = 0; i < lightNum1; i++) {
			light1onlist.get(i).setColor(1, 1, 1, 1);
		}
		for (int i = 0; i < lightNum2; i++) {
			light2onlist.get(i).setColor(1, 1, 1, 1);
		}
		for (int i = 0; i < lightNum3; i++) {
			light3onlist.get(i).setColor(1, 1, 1, 1);
		}
		guideGroup.addAction(new Action() {
			boolean isLight1Run = true;
			boolean isLight2Run = true;
			boolean isLight3Run = true;
			float time = 0;
			int count = 1;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time > 0.3f) {
					time = 0;
					if (light1_init_idx + count < lightNum1) {
						light1On(light1_init_idx + count);
						score += 1;
					} else if (isLight1Run) {
						isLight1Run = false;
						guideHand1.setVisible(false);
						for (int i = 0; i < lightNum1; i++) {
							light1onlist.get(i).setColor(1, 1, 1, 0.7f);
						}
					}
					if (light2_init_idx + count < lightNum2) {
						light2On(light2_init_idx + count);
						score += 1;
					} else if (isLight2Run) {
						isLight2Run = false;
						guideHand2.setVisible(false);
						for (int i = 0; i < lightNum2; i++) {
							light2onlist.get(i).setColor(1, 1, 1, 0.7f);
						}
					}
					if (light3_init_idx + count < lightNum3) {
						light3On(light3_init_idx + count);
						score += 1;
					} else if (isLight3Run) {
						isLight3Run = false;
						guideHand3.setVisible(false);
						for (int i = 0; i < lightNum3; i++) {
							light3onlist.get(i).setColor(1, 1, 1, 0.7f);
						}
					}
					// Shows the demo score, at most 20 (11 + 7 + 2); delayAction resets it to 0 on
					// the next pass.
					scoreShow.setValue(score);
					count++;
					if (count > 11) {
						endDelayAction();
						guideGroup.removeAction(this);
					}
				}
				return false;
			}

		});

	}

	/**
	 * Resets the demo score, shows the static buttons and hides the hands, then waits 1.5 s before
	 * handAction; the action removes itself once it fires.
	 */
	public void delayAction() {
		score = 0;
		scoreShow.setValue(score);
		btn1img.setVisible(true);
		btn2img.setVisible(true);
		btn3img.setVisible(true);
		guideHand1.setVisible(false);
		guideHand2.setVisible(false);
		guideHand3.setVisible(false);
		guideGroup.addAction(new Action() {
			float delay = 1.5f;
			float time = 0;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time > delay) {
					handAction();
					guideGroup.removeAction(this);
				}
				return false;
			}
		});

	}

	/**
	 * Pauses 0.5 s after the demo fills the rings, then restarts the loop with guideAction.
	 */
	private void endDelayAction() {
		guideGroup.addAction(new Action() {
			float time = 0;
			float delay = 0.5f;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideAction();
					guideGroup.removeAction(this);
				}
				return false;
			}

		});
	}

	/**
	 * Returns the rings to oldGroup before removing the overlay, since otherwise safeGroup would
	 * leave the stage with it. It then clears the demo lights and score and resets hasOperate and
	 * hasRun, so the first real press arms the idle hint.
	 */
	public void guideEnd() {
		oldGroup.addActor(safeGroup);
		guideGroup.remove();
		guideGroup = null;
		clearLight();
		score = 0;
		scoreShow.setValue(score);
		hasOperate = false;
		hasRun = false;
		Go321();

	}

	@Override
	public void gameStart() {
		isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		newRound();
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (this.stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			super.renderLevel(deltaTime);
			if (!isPause)
				stage.act();
			else if (pauseLayer != null)
				pauseLayer.act(deltaTime);
			stage.draw();
		}
	}

	/**
	 * Runs once per level behind isFinish. After 1 s the lose layer appears and all ticking stops;
	 * 3 s after the defeat the lose layer is swapped for a DefeatLayer holding a failed
	 * GameResult, and onBack checks for that layer.
	 */
	private void defeat() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");

			isFinish = true;
			float delay = 1f;

			TimerManager.getInstance().addTimer(
					new Timer(delay, new TimerCallback() {

						@Override
						public void OnTimer() {
							loseLayer = new LoseLayer();
							stage.addActor(loseLayer);
							safeGroup.clearActions();
							light1run = false;
							light2run = false;
							light3run = false;
						}

					}));
			TimerManager.getInstance().addTimer(
					new Timer((2f + delay), new TimerCallback() {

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
							// loseLayer was created by the first timer, whose delay is 2 s
							// shorter.
							loseLayer.remove();
							defeatLayer = new DefeatLayer(gr);
							stage.addActor(defeatLayer);
							isShowLose = true;
						}

					}));
		}

	}

	/**
	 * Rates the level at once, then reports the win to GameManager after 0.5 s.
	 */
	private void success() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");

			isFinish = true;
			evaluate();
			TimerManager.getInstance().addTimer(
					new Timer(0.5f, new TimerCallback() {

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
	 * Picks the highest tier whose threshold the level score meets, checked from S down; a score
	 * below E also gets E.
	 */
	private void evaluate() {
		if (score >= config.getEvaluateS()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (score >= config.getEvaluateA()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (score >= config.getEvaluateB()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (score >= config.getEvaluateC()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (score >= config.getEvaluateD()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (score >= config.getEvaluateE()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}

	@Override
	public void pause() {
		if (!isPause) {
			TimerManager.getInstance().pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	/**
	 * Rates one round against a fifth of the level thresholds, matching the five rounds; e.g. an S
	 * threshold of 150 needs 30 lights in the round for the top rating. Only the S, B and D
	 * thresholds are used here.
	 */
	private void showEvaluate(int s) {
		if (s >= config.getEvaluateS() / 5.0f) {
			eval.showFantastico();
		} else if (s >= config.getEvaluateB() / 5.0f) {
			eval.showPerfect();
		} else if (s >= config.getEvaluateD() / 5.0f) {
			eval.showGood();
		} else {
			eval.showBad();
		}
	}

	@Override
	public void destroyLevel() {
		super.destroyLevel();
		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_safe");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	@Override
	public void onBack() {
		if (!isFinish) {
			if (isPause)
				resume();
			else
				pause();
		} else if (defeatLayer != null) {
			GameManager.getInstance().setGamePart(config.getPartId(),
					config.getIdx());
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
		}
	}
}
