/*
 * Runs a timed mini-game in which each tap on the steal button takes a coin while a woman cycles
 * through relaxed, aware and turned-around states, and a whistle button disguises the thief. The
 * constructor builds every actor once. initLevel then loops a tutorial of chained scene2d Actions
 * that steal and whistle on their own, until a tap on the overlay calls guideEnd, which shuffles
 * the steal intervals and resets the counters. Button listeners, tutorial actions and TimerManager
 * callbacks all change the same fields (stat, count, timesToAware, awareCount, isWhistle,
 * stealOver). renderLevel counts down to success, a steal during COMEBACK calls defeat, and
 * isFinish lets only the first of the two take effect.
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
import com.zenvonia.thief.entities.common.KProgressBar;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public class StealWalletLevel extends GameLevel {
	private static int RELAX = 1;
	private static int AWARE = 2;
	private static int COMEBACK = 3;
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	/**
	 * Base delay from aware to comeback, shortened by deltaTime per earlier aware: awareCount 0
	 * gives 0.65s, 3 gives 0.5s, and from 11 on it is held at the 0.1s floor in aware().
	 */
	private final float maxAwareTime = 0.65f; // 警觉时间上限
	private final float deltaTime = 0.05f; // 每次减少的时间
	private int awareCount = 0; // 警觉累计次数
	/**
	 * Set by whistle so that steal-animation timers still pending from an earlier steal don't
	 * restore thief1 or thief3 over the whistle pose.
	 */
	private boolean stealOver = false; // 是否停止偷钱
	private final int[] initTimesToAwares = { 2, 5, 8, 15, 17}; // 警觉的原始间隔，将会随机打乱
	/**
	 * Marks which indices of initTimesToAwares randomTimesToAwares has already drawn, so each
	 * interval is used once.
	 */
	private final int flags[] = { 0, 0, 0, 0, 0 }; // 用于随机的store
	/**
	 * Five shuffled intervals plus a sixth slot, read by relax once awareCount reaches 5.
	 */
	private int[] timesToAwares = new int[6]; // 从上面随机的结果
	private final float noteTime = 0.8f;
	private int count = 0;
	/**
	 * Steals left before aware() fires; it can go negative while stat is AWARE or COMEBACK because
	 * aware() only acts from RELAX.
	 */
	private int timesToAware = 0; // 规定的拿几次会被发现
	private int stat = RELAX;
	/**
	 * True for the 0.8s whistle window; while set, both stealWallet and a second whistle do
	 * nothing.
	 */
	private boolean isWhistle = false;
	private Image notes_border[] = new Image[3];// 音符的边框
	private Image notes_on[] = new Image[3];// 音符实心
	private Image notes_off[] = new Image[3]; // 音符
	private KProgressBar progressBar = new KProgressBar(); // 进度条
	private Accumulator accumulator = new Accumulator(); // 倒计时
	private int whistleCount = 0; // 吹口哨次数
	/**
	 * Read by the 0.1s steal timer to swap the thief to thief4 after a caught steal.
	 */
	private boolean isDefeat = false;
	/**
	 * Set only by evaluate, so the defeat result reports the initial 0.
	 */
	int evaluate_level = 0;

	private Image bg;
	private Image scoreBoard; // 分数板
	private ScoreShow scoreShow; // 分数
	private Image thief1; // 小偷
	private Image thief2;
	private Image thief22;
	private Image thief3;
	private Image thief4;
	private Group coinGroup; // 金币组
	private Image woman1; // 女人
	private Image woman2;
	private Image aware; // 警觉
	private ImageButton noteBtn; // 吹口哨按钮
	private ImageButton walletBtn; // 偷包按钮
	private Image walletBtnImg;
	private ImageButton pause; // 暂停按钮
	private Group guideGroup; // 新手组
	private Image guideMask1; // 新手遮罩1
	private Image guideMask2; // 新手遮罩2
	private Image guideWord1; // 新手字1
	private Image guideHand; // 新手手

	public StealWalletLevel(LevelConfig config) {
		super(config);

		// Counts down from the configured timeout; renderLevel ends the level when it reaches
		// zero.
		accumulator.setIncrease(false);
		accumulator.setValue(config.getTimeout());

		TextureAtlas stealAtlas = ResourceManager.getInstance()
				.getTextureAtlas("thief_steal_wallet");
		TextureAtlas commonAtlas = ResourceManager.getInstance()
				.getTextureAtlas("thief_common");

		// 背景
		Sprite sprite = stealAtlas.createSprite("bg");
		bg = new Image(sprite);
		bg.setPosition(0, 0);
		stage.addActor(bg);
		
		// 分数板
		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard = new Image(sprite);

		// 分数
		scoreShow = new ScoreShow(3);

		// 小偷1
		sprite = stealAtlas.createSprite("thief1");
		// All thief poses share one position, so setting which one is visible is what animates the
		// thief.
		thief1 = new Image(sprite);
		thief1.setPosition(130, 180);
		stage.addActor(thief1);

		// 小偷2
		sprite = stealAtlas.createSprite("thief2");
		thief2 = new Image(sprite);
		thief2.setPosition(130, 180);
		stage.addActor(thief2);

		// 小偷2-2
		sprite = stealAtlas.createSprite("thief22");
		thief22 = new Image(sprite);
		thief22.setPosition(130, 180);
		stage.addActor(thief22);

		// 小偷3
		sprite = stealAtlas.createSprite("thief3");
		thief3 = new Image(sprite);
		thief3.setPosition(130, 180);
		stage.addActor(thief3);

		// 小偷4
		sprite = stealAtlas.createSprite("thief4");
		thief4 = new Image(sprite);
		thief4.setPosition(130, 180);
		thief4.setVisible(false);
		stage.addActor(thief4);

		// 金币组
		coinGroup = new Group();
		// Added after the thieves and before the woman, so spawned coins draw over the thief but
		// under the woman.
		stage.addActor(coinGroup);

		// 女人1
		sprite = stealAtlas.createSprite("woman1");
		woman1 = new Image(sprite);
		woman1.setPosition(280, 200);
		stage.addActor(woman1);

		// 女人2
		sprite = stealAtlas.createSprite("woman2");
		woman2 = new Image(sprite);
		woman2.setPosition(320, 200);
		stage.addActor(woman2);

		// 警觉
		sprite = stealAtlas.createSprite("aware");
		aware = new Image(sprite);
		aware.setPosition(400, 510);
		stage.addActor(aware);

		// 音符
		float note_pos_x[] = {50f, 116f, 40f};
		float note_pos_y[] = {500f, 540f, 580f};
		for (int i = 0; i < 3; i++) {
			sprite = stealAtlas.createSprite("noteborder" + i);
			notes_border[i] = new Image(sprite);
			notes_border[i].setPosition(note_pos_x[i], note_pos_y[i]);
			notes_border[i].setVisible(false);
			stage.addActor(notes_border[i]);

			sprite = stealAtlas.createSprite("noteon" + i);
			notes_on[i] = new Image(sprite);
			notes_on[i].setPosition(note_pos_x[i], note_pos_y[i]);
			notes_on[i].setVisible(false);
			stage.addActor(notes_on[i]);

			sprite = stealAtlas.createSprite("noteoff" + i);
			notes_off[i] = new Image(sprite);
			notes_off[i].setPosition(note_pos_x[i], note_pos_y[i]);
			notes_off[i].setVisible(false);
			stage.addActor(notes_off[i]);
		}

		// 吹口哨按钮
		sprite = stealAtlas.createSprite("note_btn_up");
		Sprite pressedSprite = stealAtlas.createSprite("note_btn_down");
		noteBtn = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(pressedSprite));
		// Acts on touchDown rather than clicked so the whistle fires on press; super is called in
		// both branches so the button still shows its pressed state when play is blocked.
		noteBtn.addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean v = false;
				if (!isPause && !isFinish && isGameStart) {
					whistle();
					v = super.touchDown(event, x, y, pointer, button);
				} else {
					v = super.touchDown(event, x, y, pointer, button);
				}
				return v;
			}
		});
		noteBtn.setPosition(28f, 30f);
		stage.addActor(noteBtn);

		// 偷包按钮
		sprite = stealAtlas.createSprite("steal_btn_up");
		pressedSprite = stealAtlas.createSprite("steal_btn_down");
		walletBtn = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(pressedSprite));
		walletBtn.addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean v = false;
				if (!isPause && !isFinish && isGameStart) {
					stealWallet();
					v = super.touchDown(event, x, y, pointer, button);
				} else {
					v = super.touchDown(event, x, y, pointer, button);
				}
				return v;
			}
		});
		walletBtn.setPosition(249.5f, 30.5f);
		stage.addActor(walletBtn);

		// Red-tinted copy of the steal button, shown over it only when a steal is caught.
		walletBtnImg = new Image(stealAtlas.createSprite("steal_btn_up"));
		walletBtnImg.setColor(0.75f, 0f, 0f, 1f);
		stage.addActor(walletBtnImg);
		walletBtnImg.setPosition(249.5f, 30.5f);
		walletBtnImg.setVisible(false);

		// 暂停按钮
		sprite = commonAtlas.createSprite("stopup");
		pressedSprite = commonAtlas.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(pressedSprite));
		pause.setPosition(391, 710);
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

		// 进度条
		progressBar.setSize(400, 23);
		progressBar.setPosition(40, 690);
		stage.addActor(progressBar);

		// 分数板
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		// 分数
		scoreShow.setPosition(185, 725);
		stage.addActor(scoreShow);

		// 新手动作组
		guideGroup = new Group();
		// Covers the whole window and is added after the other actors, so a tap anywhere lands on
		// it and ends the tutorial.
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		guideGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});

		// 遮罩组
		guideMask1 = new Image(stealAtlas.createSprite("guide_mask1"));
		guideMask1.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask1);
		guideMask2 = new Image(stealAtlas.createSprite("guide_mask2"));
		guideMask2.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask2);

		// 提示字
		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1
				.setPosition(240f - guideWord1.getWidth() / 2f, 600f + 92f);

		// 提示手
		guideHand = new Image(commonAtlas.createSprite("guide_hand"));
		// Rotating between 130 and 150 degrees around this origin gives the hand its tapping
		// motion.
		guideHand.setOrigin(0, 200);
		guideGroup.addActor(guideHand);

		thief22.setVisible(false);
		thief2.setVisible(false);
	}

	// 随机timesToAwares数值
	private void randomTimesToAwares() {
		for (int i = 0; i < 5; i++) {
			// Picks a random start index, then walks forward to the next unused one: with indices
			// 0 and 2 taken, r = 2 becomes 3.
			int r = (int)(Math.random() * 5) % 5;
			while (flags[r] == 1) r = (r + 1) % 5;
			timesToAwares[i] = initTimesToAwares[r];
			flags[r] = 1;
		}
		// Large value in the last slot means that after the fifth aware, about 50000 more steals
		// are needed before another aware.
		timesToAwares[5] = 50000;
	}
	
	// 金币效果
	private void newCoinImage() {
		System.out.println("Money:  " + count);
		TextureAtlas stealAtlas = ResourceManager.getInstance()
				.getTextureAtlas("thief_steal_wallet");
		Sprite sprite = stealAtlas.createSprite("coin");
		final Image coin = new Image(sprite);
		coin.setPosition(290, 320);
		// Over 0.5s the coin's alpha climbs from 0 to 1 while it rises 100 units (a 0.016s frame
		// moves it 3.2); act always returns false, so the action and the coin stay until they
		// remove themselves.
		coin.addAction(new Action() {
			final float delayTime = 0.5f;
			float time = 0;
			final float distance = 100;

			public boolean act(float delta) {
				time += delta;
				if (time >= delayTime) {
					coin.removeAction(this);
					coin.remove();
				} else {
					coin.setColor(1, 1, 1, time / delayTime);
					coin.setY(coin.getY() + delta / delayTime * distance);
				}
				return false;
			}

		});
		coinGroup.addActor(coin);
	}

	@Override
	public void initLevel() {
		super.initLevel();
		// 新手动作

		thief2.setVisible(false);
		thief3.setVisible(false);
		woman2.setVisible(false);
		aware.setVisible(false);
		clearNote();
		// Countdown and buttons stay frozen so that only the tutorial actions and the overlay tap
		// can drive play.
		accumulator.pause();
		pause.setTouchable(Touchable.disabled);
		noteBtn.setTouchable(Touchable.disabled);
		walletBtn.setTouchable(Touchable.disabled);
		guideAction();
	}

	// 新手动作
	public void guideAction() {
		// Five steals per demo loop; the counters are reset here because each loop runs the real
		// stealWallet and aware logic.
		timesToAware = 5;
		awareCount = 0;
		count = 0;
		thief2.setVisible(false);
		thief22.setVisible(false);
		thief22.clearActions();
		guideHand.setRotation(130f);
		guideHand.setPosition(360f * 2f, -260f);
		guideMask1.setVisible(true);
		guideMask2.setVisible(false);
		guideHandAction2();
	}

	/**
	 * Releases the hand after 0.2s and either repeats the steal press while timesToAware > 0 or
	 * moves the hand to the whistle step, so each steal-and-release cycle takes 0.4s.
	 */
	public void guideHandAction1() {
		guideHand.addAction(new Action() {
			float delay = 0.2f;
			float time = 0f;

			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideHand.setRotation(130f);
					if (timesToAware > 0) {
						guideHandAction2();
					} else {
						guideHand.setPosition(490, -260f);
						guideHand.setRotation(130f);
						guideHandAction3();
					}
					guideHand.removeAction(this);
				}
				return false;
			}
		});
	}

	/**
	 * Presses after 0.2s and performs a real steal; the fifth steal sets stat to AWARE, which
	 * switches the overlay to the second mask.
	 */
	public void guideHandAction2() {
		guideHand.addAction(new Action() {
			float delay = 0.2f;
			float time = 0f;

			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideHand.setRotation(150f);
					guideHandAction1();
					stealWallet();
					if (stat == AWARE) {
						guideMask1.setVisible(false);
						guideMask2.setVisible(true);
					}
					guideHand.removeAction(this);
				}
				return false;
			}
		});
	}

	/**
	 * With the delays shown, the whistle comes 0.4s after the fifth steal made the woman aware,
	 * ahead of the 0.65s comeback, so the demo shows the whistle covering her turn.
	 */
	public void guideHandAction3() {
		guideHand.addAction(new Action() {
			float delay = 0.2f;
			float time = 0f;

			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideHand.setRotation(150f);
					whistle();
					guideHandAction4();
					guideHand.removeAction(this);
				}
				return false;
			}
		});
	}

	public void guideHandAction4() {
		guideHand.addAction(new Action() {
			float delay = 0.2f;
			float time = 0f;

			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideHand.setRotation(130f);
					delayAction();
					guideHand.removeAction(this);
				}
				return false;
			}
		});
	}

	/**
	 * The 0.8s pause outlasts the 0.8s whistle timer begun 0.2s earlier, so relax has returned
	 * stat to RELAX before guideAction restarts the loop.
	 */
	public void delayAction() {
		guideGroup.addAction(new Action() {
			float delay = 0.8f;
			float time = 0f;

			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					guideHand.setRotation(130f);
					guideAction();
					guideGroup.removeAction(this);
				}
				return false;
			}
		});
	}

	// 新手结束
	public void guideEnd() {
		// Nulling guideMask1 is what tells comeback that the tutorial is over; the second mask and
		// the word are children of guideGroup and leave the stage with it.
		guideMask1.remove();
		guideMask1 = null;
		guideHand.remove();
		guideHand = null;
		guideGroup.remove();
		guideGroup = null;
		// 重置状态
		coinGroup.clearChildren();
		randomTimesToAwares();
		thief1.setVisible(true);
		thief2.setVisible(false);
		thief22.clearActions();
		thief22.setVisible(false);
		thief3.setVisible(false);
		woman1.setVisible(true);
		woman2.setVisible(false);
		aware.setVisible(false);
		awareCount = 0;
		// Play begins with the first shuffled interval, where the tutorial used a fixed 5.
		timesToAware = timesToAwares[awareCount];
		count = 0;
		stat = RELAX;
		Go321();
		clearNote();
	}

	// 游戏开始
	@Override
	public void gameStart() {
		isGameStart = true;
		// Undoes the touch blocks set in initLevel and starts the countdown.
		pause.setTouchable(Touchable.enabled);
		noteBtn.setTouchable(Touchable.enabled);
		walletBtn.setTouchable(Touchable.enabled);
		accumulator.resume();
	}

	// 偷钱包动作
	private void stealWallet() {
		if (!isWhistle) {
			SoundEffectManager.getInstance().playSound("get_money");
			stealOver = false;
			thief1.setVisible(true);
			thief3.setVisible(false);
			// Plays a short grab animation: thief3 at 0.05s, back to thief1 at 0.1s, each step
			// skipped if a whistle has started since.
			TimerManager.getInstance().addTimer(
					new Timer(0.05f, new TimerCallback() {
						@Override
						public void OnTimer() {
							if (!stealOver) {
								thief1.setVisible(false);
								thief3.setVisible(true);
							}
						}
					}));
			TimerManager.getInstance().addTimer(
					new Timer(0.1f, new TimerCallback() {
						@Override
						public void OnTimer() {
							if (!stealOver) {
								thief1.setVisible(true);
								thief3.setVisible(false);
							}
							// 失败时显示thief4
							if (isDefeat) {
								thief1.setVisible(false);
								thief4.setVisible(true);
							}
						}
					}));
			// COMEBACK lasts until a whistle ends, because relax is called only from the whistle
			// timer, so any steal after the woman turns loses.
			if (stat == COMEBACK) {
				// 被发现了
				walletBtnImg.setVisible(true);
				tip = config.getErrorStr1();
				defeat();
			} else {
				count++;
				timesToAware--;
				// aware() is a no-op unless stat is RELAX, so further steals while AWARE still add
				// coins.
				if (timesToAware <= 0) {
					aware();
				}
				newCoinImage();
			}
		}
	}

	// 吹口哨动作
	private void whistle() {
		if (!isWhistle) {
			isWhistle = true;
			stealOver = true;
			thief1.setVisible(false);
			thief3.setVisible(true);
			thief22.clearActions();
			// After 0.1s the thief switches to the whistle pose, then an action on thief22 flips
			// between thief2 and thief22 every 0.4s until cleared.
			TimerManager.getInstance().addTimer(
					new Timer(0.1f, new TimerCallback() {
						@Override
						public void OnTimer() {
							if (stealOver) {
								thief3.setVisible(false);
								thief2.setVisible(true);
								thief22.setVisible(false);
								thief22.addAction(new Action() {
									float delay = 0.4f;
									float time = 0f;
									boolean flag = true;

									public boolean act(float delta) {
										time += delta;
										if (time >= delay) {
											time = 0f;
											flag = !flag;
											thief2.setVisible(flag);
											thief22.setVisible(!flag);
										}
										return false;
									}
								});
							}
						}
					}));
			setNote(0);
			// Ends the whistle 0.8s later: restores thief1 and calls relax, which returns a turned
			// woman to RELAX and loads the next interval.
			TimerManager.getInstance().addTimer(
					new Timer(0.8f, new TimerCallback() {
						@Override
						public void OnTimer() {
							isWhistle = false;
							clearNote();
							thief1.setVisible(true);
							thief2.setVisible(false);
							thief22.setVisible(false);
							thief22.clearActions();
							thief3.setVisible(false);
							relax();
						}
					}));
		}
	}

	// 设置音符动作
	private void setNote(int idx) {
		switch (idx) {
		case 0:
			System.out.println("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
			for (int i = 0; i < 3; i++) {
				notes_border[i].setVisible(true);
				notes_border[0].clearActions();
				// The clear before each add leaves a single blink action; it lives on
				// notes_border[0] but drives all three notes, so clearing that actor's actions
				// stops the blink.
				notes_border[0].addAction(new Action() {
					float totalTime = 0f;
					float delayTime = 0.3f;
					boolean showNoBorder = true;
					@Override
					public boolean act(float delta) {
						totalTime += delta;
						// Phase is the parity of totalTime / 0.3: at 0.1s filled notes show, at
						// 0.35s outlines show; the showNoBorder flag makes each switch run once
						// per phase.
						if ((int)(totalTime / delayTime) % 2 == 0 && showNoBorder) {
							showNoBorder = false;
							for (int j = 0; j < 3; j++) {
								notes_border[j].setVisible(false);
								notes_on[j].setVisible(true);
							}
						} else if ((int)(totalTime / delayTime) % 2 == 1 && !showNoBorder) {
							showNoBorder = true;
							for (int j = 0; j < 3; j++) {
								notes_border[j].setVisible(true);
								notes_on[j].setVisible(false);
							}						
						}
						return false;
					}
				});
			}
			break;
		case 1:
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd");
			notes_border[0].clearActions();
			for (int i = 0; i < 3; i++) {
				notes_on[i].setVisible(true);
				notes_border[i].setVisible(false);
			}
			notes_on[0].setVisible(false);
			notes_off[0].setVisible(true);
			break;
		case 2:
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			notes_on[1].setVisible(false);
			notes_off[1].setVisible(true);
			break;
		case 3:
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			notes_on[2].setVisible(false);
			notes_off[2].setVisible(true);
			break;
		}
	}

	// 清除音符动作
	private void clearNote() {
		for (int i = 0; i < 3; i++) {
			notes_border[i].setVisible(false);
			notes_border[i].clearActions();
			notes_off[i].setVisible(false);
			notes_on[i].setVisible(false);
		}
	}

	// 设置警觉状态
	private void aware() {
		// Only RELAX moves to AWARE, so repeated steals during AWARE don't stack comeback timers.
		if (stat == RELAX) {
			stat = AWARE;
			aware.setVisible(true);
			// 警觉次数越多，警觉到回头的间隔时间越短
			final float t = Math.max(0.1f, maxAwareTime - awareCount
					* deltaTime);
			TimerManager.getInstance().addTimer(
					new Timer(t, new TimerCallback() {
						@Override
						public void OnTimer() {
							// The comeback timer fires only if the state is still AWARE when it
							// expires.
							if (stat == AWARE)
								comeback();
						}
					}));
			System.out.println("\u02b1\ufffd\u48fa" + t);
			// Counted after the delay is computed, so the first aware uses the full 0.65s; relax
			// also uses this count to pick the next interval.
			awareCount++;
		}
	}

	// 回头
	private void comeback() {
		if (stat != COMEBACK) {
			stat = COMEBACK;
			woman1.setVisible(false);
			woman2.setVisible(true);
			aware.setVisible(false);
			// During the tutorial this returns to the first mask once the woman turns.
			if (guideMask1 != null) { // 新手引导中切换遮罩
				guideMask1.setVisible(true);
				guideMask2.setVisible(false);
			}
		}
	}

	// 摆正心态
	private void relax() {
		if (stat != RELAX) {
			stat = RELAX;
			// Loads the interval at the new awareCount: after the first aware this is
			// timesToAwares[1].
			timesToAware = timesToAwares[awareCount];
			woman1.setVisible(true);
			woman2.setVisible(false);
			aware.setVisible(false);
		}
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			if (!isPause) {
				stage.act();

				scoreShow.setValue(count);

				// 进度条
				accumulator.step(deltaTime);
				// Bar shows the remaining fraction: a timeout of 20 with 5 left gives 25.
				progressBar.setPercent(accumulator.getValue()
						/ config.getTimeout() * 100);

			} else {
				if (pauseLayer != null) {
					pauseLayer.act(deltaTime);
				}
			}
			// Checked even while paused; the value is clamped to 0 before success.
			if (!isFinish && accumulator.getValue() <= 0) {
				accumulator.setValue(0);
				success();
			}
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
		// 释放图集
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas(
					"thief_steal_wallet");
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
		// Restarts the countdown only if the game has started and isn't finished, so pausing
		// during the tutorial or after the end leaves it stopped.
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			if (!isFinish && isGameStart) {
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	// 失败
	private void defeat() {
		if (!isFinish) {
			isDefeat = true;
			System.out.println("\ufffd\ufffd\u02b1\ufffd\ufffd" + (18f - accumulator.getValue()));
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			notes_border[0].clearActions();
			clearNote();
			
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
				public void OnTimer() {
					loseLayer = new LoseLayer();
					stage.addActor(loseLayer);
				}
			}));
			TimerManager.getInstance().addTimer(new Timer(2f, new TimerCallback() {
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(false);
					gr.setEvaluateLevel(evaluate_level);
					tip = config.getErrorStr1();
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					if (loseLayer != null) loseLayer.remove();
					defeatLayer = new DefeatLayer(gr);
					stage.addActor(defeatLayer);
					isShowLose = true;
				}
			}));
		}
	}

	// 成功
	private void success() {
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			notes_border[0].clearActions();
			clearNote();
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

	// 评分
	private void evaluate() {
		// The first threshold met wins, checked from S down: with S = 30 and A = 20, a count of 25
		// gives A; counts below every threshold still get E.
		if (count >= config.getEvaluateS()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		} else if (count >= config.getEvaluateA()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		} else if (count >= config.getEvaluateB()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		} else if (count >= config.getEvaluateC()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		} else if (count >= config.getEvaluateD()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		} else if (count >= config.getEvaluateE()) {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		} else {
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
		System.out.println("\ufffd\ufffd\ufffd\ufffd:" + evaluate_level);
	}

	@Override
	public void onBack() {
		// While playing, back toggles pause; after the end it only leaves for the selection screen
		// once the defeat layer exists, and does nothing on the success path.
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
}
