/*
 * Runs a six-round reaction level in which a thief at the top throws a diamond or money packet
 * that falls toward a thief at the bottom, and the player must press the matching button before it
 * lands. Each round is started by newRound, which picks the falling speed and schedules a
 * randomized throw through TimerManager; genPacket creates the packet and its falling action, and
 * judgeResult scores or fails the press. The shared flags isStart, isFinish and isDefeat decide
 * which presses, landings and timeouts still count. Rounds chain through timers until success or
 * defeat schedules the end screens and hands a GameResult to GameManager.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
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
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

/**
 * 扔红包关卡
 */
public class ThrowPacketLevel extends GameLevel {

	/**
	 * Running score: the sum of each round's catch height above the landing line, shown on
	 * scoreShow and graded by evaluate.
	 */
	private int leftDis = 0;
	/**
	 * Falling speed in pixels per second, one entry per round; its length is also the round count
	 * that ends the level and the divisor in showEvaluate.
	 */
	private float[] roundSpeed = { 520f, 540f, 560f, 580f, 580f, 580f };
	private float speed = 0f;
	private int currentRound = 0;
	private Group thiefGroup = new Group();

	/**
	 * The packet currently falling or caught; judgeResult and the round timers act on it, so it
	 * must be set by genPacket before any press is accepted.
	 */
	private Image packetRef;

	private Group packetGroup = new Group();

	private Group showNumGroup = new Group();
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;

	/**
	 * True only while a packet is falling and unanswered, so each packet accepts at most one
	 * press.
	 */
	private boolean isStart = false;

	/**
	 * Packet type and throw direction, rolled together when the throw timer fires and compared
	 * against the pressed button.
	 */
	private boolean isDia = false;
	private boolean isToR = false;

	// 回合计时，超时判负
	private Accumulator accumulator = new Accumulator();

	/**
	 * Set by defeat so a move that ends after the loss does not show the packet as caught.
	 */
	private boolean isDefeat = false;

	// 评价星数
	int evaluate_level = 0;

	// 字体
	private BitmapFont font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));

	private TextureAtlas atlas1;
	private TextureAtlas numAtlas;

	private Image bg;
	private Image window;
	private KTopThief topThief;

	private Image windowBorder;
	private Image bottomThief1;
	private Image bottomThief2;
	private Group bottomThiefGroup;

	private KEvaluate eval;

	private Image diamondImgUp;
	private Image diamondImgDown;
	private Actor diamondBtn;
	private Image moneyImgUp;
	private Image moneyImgDown;
	private Actor moneyBtn;
	private ImageButton pause;

	private Image scoreBoard;

	private ScoreShow scoreShow;

	public ThrowPacketLevel(LevelConfig config) {
		super(config);
		font.setScale(0.6f);
		atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_throw_packet");

		TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_common");

		// 数字精灵
		numAtlas = atlas1;

		// 背景
		bg = new Image(atlas1.createSprite("bg"));
		// Actors are added back to front, so the packet group draws over the window and top thief,
		// and the buttons draw over everything below them.
		stage.addActor(bg);

		// 上方窗口
		window = new Image(atlas1.createSprite("window"));
		window.setPosition(240f - window.getWidth() / 2f, 525);
		stage.addActor(window);

		// The border is added after the top thief in the same group so it frames the thief drawn
		// inside the window.
		stage.addActor(thiefGroup);

		topThief = new KTopThief(atlas1);
		topThief.setPosition(240f, 540);
		topThief.setCenterPoint(240f, 540f);
		thiefGroup.addActor(topThief);

		windowBorder = new Image(atlas1.createSprite("window_border"));
		windowBorder.setPosition(240f - windowBorder.getWidth() / 2f, 525);
		thiefGroup.addActor(windowBorder);

		stage.addActor(packetGroup);

		bottomThief1 = new Image(atlas1.createSprite("thief1"));
		bottomThief1.setPosition(-bottomThief1.getWidth() / 2f, 0);

		bottomThief2 = new Image(atlas1.createSprite("thief0"));
		bottomThief2.setPosition(10f - bottomThief2.getWidth() / 2f, 0);

		bottomThiefGroup = new Group();
		bottomThiefGroup.setPosition(240f, 100f);
		bottomThiefGroup.setSize(bottomThief1.getWidth(), bottomThief1.getHeight());
		stage.addActor(bottomThiefGroup);

		bottomThiefGroup.addActor(bottomThief1);
		bottomThiefGroup.addActor(bottomThief2);

		eval = new KEvaluate();
		stage.addActor(eval);

		stage.addActor(showNumGroup);

		float btn_y = 10;
		float btn_dis_to_center = 110;

		// 弹出按钮钻石
		Sprite tmp1 = atlas1.createSprite("diamond_up");
		diamondImgUp = new Image(tmp1);
		diamondImgUp.setPosition(240 - btn_dis_to_center - diamondImgUp.getWidth() / 2f, btn_y);
		stage.addActor(diamondImgUp);

		Sprite tmp2 = atlas1.createSprite("diamond_down");
		diamondImgDown = new Image(tmp2);
		diamondImgDown.setPosition(240 - btn_dis_to_center - diamondImgDown.getWidth() / 2f, btn_y);
		diamondImgDown.setVisible(false);
		stage.addActor(diamondImgDown);

		// The visible images only swap between pressed and released; this plain actor, sized to
		// match them, is the actual hit area.
		diamondBtn = new Actor();
		diamondBtn.setPosition(240 - btn_dis_to_center - diamondImgDown.getWidth() / 2f, btn_y);
		diamondBtn.setSize(diamondImgDown.getWidth(), diamondImgDown.getHeight());
		diamondBtn.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				diamondImgUp.setVisible(false);
				diamondImgDown.setVisible(true);
				// The press is judged on touch down, not on click, so the catch height is taken
				// the moment the finger lands.
				judgeResult(true);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				diamondImgUp.setVisible(true);
				diamondImgDown.setVisible(false);
			}

		});
		stage.addActor(diamondBtn);

		// 弹出按钮元宝
		tmp1 = atlas1.createSprite("money_up");
		moneyImgUp = new Image(tmp1);
		moneyImgUp.setPosition(240 + btn_dis_to_center - moneyImgUp.getWidth() / 2f, btn_y);
		stage.addActor(moneyImgUp);

		tmp2 = atlas1.createSprite("money_down");
		moneyImgDown = new Image(tmp2);
		moneyImgDown.setPosition(240 + btn_dis_to_center - moneyImgDown.getWidth() / 2f, btn_y);
		moneyImgDown.setVisible(false);
		stage.addActor(moneyImgDown);

		moneyBtn = new Actor();
		moneyBtn.setSize(moneyImgUp.getWidth(), moneyImgUp.getHeight());
		moneyBtn.setPosition(240 + btn_dis_to_center - moneyImgUp.getWidth() / 2f, btn_y);
		moneyBtn.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				moneyImgUp.setVisible(false);
				moneyImgDown.setVisible(true);
				judgeResult(false);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				moneyImgUp.setVisible(true);
				moneyImgDown.setVisible(false);
			}
		});
		stage.addActor(moneyBtn);

		// 暂停按钮
		tmp1 = atlas2.createSprite("stopup");
		tmp2 = atlas2.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished or already paused, so a second pause cannot
				// stack.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(pause);

		// 得分板
		tmp1 = atlas2.createSprite("scoreboard");
		scoreBoard = new Image(tmp1);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		// 得分
		scoreShow = new ScoreShow(4);
		scoreShow.setPosition(200f, 725f);
		stage.addActor(scoreShow);

		// Start in the idle pose; thief2 is the pose holding a caught packet.
		bottomThief1.setVisible(true);
		bottomThief2.setVisible(false);
	}

	/**
	 * Digits are built least significant first, each placed left of the previous one with a
	 * 5-pixel gap, starting from x = 240. The accumulated width minus the last gap is then used to
	 * shift the group right by half, centering the number on 240. For 123 the digits 3, 2, 1 are
	 * laid out leftward. Zero or a negative value draws no digits.
	 */
	public void showNum(int v) {
		float dx = 240f;
		float dy = 360f;

		float tmpX = dx;
		int value = v;
		float width = 0;

		while (value > 0) {
			// Digit sprites are looked up by their single-character name "0" to "9".
			Image tmp = new Image(numAtlas.createSprite("" + value % 10));
			tmp.setPosition(tmpX - tmp.getWidth(), dy - tmp.getHeight() / 2f);
			width += tmp.getWidth() + 5f;
			tmpX = tmpX - tmp.getWidth() - 5f;
			value /= 10;
			showNumGroup.addActor(tmp);
		}

		width -= 5f;
		showNumGroup.setPosition(width / 2f, 0);
	}

	public void clearNum() {
		showNumGroup.clearChildren();
	}

	/**
	 * Resets the pose, the shown number, the rating and the round timer, and keeps the timer
	 * paused so the wait before the throw does not count toward the timeout.
	 */
	private void newRound() {
		bottomThief1.setVisible(true);
		bottomThief2.setVisible(false);
		clearNum();
		accumulator.pause();
		accumulator.clear();
		eval.showNone();
		speed = roundSpeed[currentRound];
		// The throw happens after a random delay of 1 to just under 4 seconds.
		TimerManager.getInstance().addTimer(new Timer((float) (Math.random() * 3f + 1f), new TimerCallback() {
			@Override
			public void OnTimer() {
				if (Math.random() > 0.5f) {
					isDia = true;
				} else {
					isDia = false;
				}

				if (Math.random() > 0.5f) {
					isToR = true;
				} else {
					isToR = false;
				}

				topThief.throwDiamondPacket(isToR);

				// currentRound has already been incremented when this runs, so the yellow variant
				// appears from the fourth round on.
				genPacket(topThief.getX() + (isToR ? 120f : -120f), topThief.getY() + 80f, isDia, isToR,
						currentRound > 3 ? true : false);
				accumulator.resume();
				isStart = true;
			}
		}));

		// Incremented after the speed is read, so index 0 supplies the first round and a value of
		// 6 means the last round has begun.
		currentRound++;
	}

	private void actionBottomThief(boolean toRight) {
		float amountX = toRight ? 120f : -120f;
		// After the short slide, the packet is moved into the bottom thief's group at a fixed spot
		// above its head, which also takes it out of packetGroup, unless the level was already
		// lost.
		MoveByAction mba = new MoveByAction() {
			@Override
			protected void end() {
				super.end();
				if (!isDefeat) {
					bottomThief1.setVisible(false);
					bottomThief2.setVisible(true);
					bottomThiefGroup.addActor(packetRef);
					packetRef.setPosition(-packetRef.getWidth() / 2f, 200f);
				}
			}
		};
		mba.setAmountX(amountX);
		mba.setDuration(0.1f);
		bottomThiefGroup.addAction(mba);
	}

	private void bottomThiefComeBack() {
		MoveToAction mta = new MoveToAction();
		mta.setPosition(240f, 100f);
		mta.setDuration(0.1f);
		bottomThiefGroup.addAction(mta);
	}

	/**
	 * diaBtn is true for the diamond button. Clearing isStart first makes a second press, or a
	 * later landing check, ignore this packet.
	 */
	private void judgeResult(boolean diaBtn) {
		if (!isFinish && isStart) {
			isStart = false;
			accumulator.pause();
			if (isDia == diaBtn) {
				actionBottomThief(isToR);
				// 成功
				float dis = packetRef.getY() - 100;
				// Removing the fall action stops the packet and keeps it from reaching the line
				// and calling defeat.
				packetRef.clearActions();

				showEvaluate(dis);

				showNum((int) dis);
				leftDis += (int) dis;
				scoreShow.setValue(leftDis);

				// With six speeds, rounds one to five schedule the next round after 2 seconds;
				// after the sixth the level succeeds immediately.
				if (currentRound < roundSpeed.length) {
					TimerManager.getInstance().addTimer(new Timer(2.0f, new TimerCallback() {
						@Override
						public void OnTimer() {
							packetRef.remove();
							bottomThiefComeBack();
							newRound();
						}
					}));
				} else {
					success();
				}
			} else {
				// On a wrong button the thief slides the opposite way from the throw and the level
				// is lost.
				actionBottomThief(isToR ? false : true);
				// 失败
				defeat();
			}
		}
	}

	private void genPacket(float x, float y, boolean isDiamond, boolean toRight, boolean isYellow) {
		String suffix = "";
		if (isYellow) {
			suffix = "_y";
		}
		Sprite tmp;
		if (isDiamond) {
			tmp = atlas1.createSprite("diamond_packet" + suffix);
		} else {
			tmp = atlas1.createSprite("money_packet" + suffix);
		}
		if (toRight) {
			tmp.flip(true, false);
		}

		final Image packet = new Image(tmp);
		packet.setPosition(x - tmp.getWidth() / 2f, y);
		packet.addAction(new Action() {
			// Speed is captured when the packet is created, so changing speed later does not
			// affect a packet already falling.
			float speed_y = speed;

			@Override
			public boolean act(float delta) {
				// At 520 pixels per second and a 1/60-second frame, the packet drops about 8.7
				// pixels per frame.
				float dy = speed_y * delta;
				packet.translate(0, -dy);
				if (packet.getY() < 100) {
					packet.removeAction(this);
					defeat();
				}
				// Returning false keeps the action alive each frame until it removes itself or is
				// cleared by a catch.
				return false;
			}
		});
		packetGroup.addActor(packet);
		packetRef = packet;
	}

	@Override
	public void initLevel() {
		super.initLevel();
		// Buttons stay untouchable until gameStart enables them, so no press can be judged before
		// the first round exists.
		pause.setTouchable(Touchable.disabled);
		diamondBtn.setTouchable(Touchable.disabled);
		moneyBtn.setTouchable(Touchable.disabled);
		Go321();
	}

	@Override
	public void gameStart() {
		isGameStart = true;
		pause.setTouchable(Touchable.enabled);
		diamondBtn.setTouchable(Touchable.enabled);
		moneyBtn.setTouchable(Touchable.enabled);
		topThief.idle();
		newRound();
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			super.renderLevel(deltaTime);

			if (!isPause) {
				// The stage advances with its own frame time rather than deltaTime; only the round
				// timer uses deltaTime.
				stage.act();
				accumulator.step(deltaTime);
			} else {
				if (pauseLayer != null) {
					pauseLayer.act(deltaTime);
				}
			}

			// 判断时间是否超过上限
			if (!isFinish) {
				if (accumulator.getValue() >= config.getTimeout()) {
					// The value is clamped to the limit before the loss.
					accumulator.setValue(config.getTimeout());
					tip = config.getErrorStr1();
					defeat();
				}
			}

			stage.draw();
		}
	}

	@Override
	public void destroyLevel() {
		super.destroyLevel();
		font.dispose();
		// Only defeatLayer is torn down here; font is disposed together with it on every exit.
		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}

		// performance 为 0 时释放本关卡用到的图集
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_throw_packet");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	/**
	 * 成功
	 */
	private void success() {
		// The isFinish guard makes only the first ending count.
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			evaluate();

			// The result is reported 1.5 seconds later, after the rating has been computed from
			// the final score.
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
	 * 失败
	 */
	private void defeat() {
		// Guarded like success, so a timeout and a landing in the same frame, or a wrong press
		// followed by the packet landing, produce one loss.
		if (!isFinish) {
			isDefeat = true;
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();

			// The lose banner appears after 0.5 seconds and is replaced at 2 seconds by the defeat
			// layer carrying the result.
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));

			TimerManager.getInstance().addTimer(new Timer(2.0f, new TimerCallback() {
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

	/**
	 * 评价星数
	 */
	private void evaluate() {
		// Thresholds are checked from highest to lowest, so the first one met wins; a score below
		// every threshold still gets rank E.
		if (leftDis >= config.getEvaluateS()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (leftDis >= config.getEvaluateA()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (leftDis >= config.getEvaluateB()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (leftDis >= config.getEvaluateC()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (leftDis >= config.getEvaluateD()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (leftDis >= config.getEvaluateE()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}

	@Override
	public void pause() {
		if (!isPause) {
			// Pausing TimerManager freezes any pending throw, next-round or ending timer, as well
			// as the round timer.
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
			// The round timer resumes only while a packet falls. If it resumed before the first
			// round, during the wait before a throw, after a catch or after the end, it would count
			// toward the timeout.
			if (!isFinish && isGameStart && isStart) {
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	@Override
	public void onBack() {
		// Back toggles pause until the level has ended, after which it does nothing.
		if (!isFinish) {
			if (isPause) {
				resume();
			} else {
				pause();
			}
		}
	}

	/**
	 * Grades one catch against each level threshold split evenly over the rounds. For example, an
	 * S threshold of 1800 over 6 rounds needs a catch of at least 300 for the top rating. Only the
	 * S, B and D thresholds are used here.
	 */
	private void showEvaluate(float dis) {

		if (dis >= config.getEvaluateS() / roundSpeed.length) {
			eval.showFantastico();
		} else if (dis >= config.getEvaluateB() / roundSpeed.length) {
			eval.showPerfect();
		} else if (dis >= config.getEvaluateD() / roundSpeed.length) {
			eval.showGood();
		} else {
			eval.showBad();
		}
	}
}
