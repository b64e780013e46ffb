/*
 * Runs a maze level in which the player judges whether the drawn path links the start marker to
 * the target, pressing the connect or disconnect button once per round for six rounds. initLevel
 * starts a looping guide demo on a random 15x15 maze, and a click on the guide layer removes it
 * and calls Go321. gameStart then shows the graphics, and newRound builds each maze and starts the
 * accumulator. A correct answer goes to finishRound, which rates the time, animates the path with
 * lineAction and schedules the next round, while a wrong answer or the timeout in renderLevel goes
 * to defeat. After the last round, success averages the times, grades them in evaluate and passes
 * a GameResult to GameManager, and the flags isFinish, isPause and isRoundStart gate every button
 * handler.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.Maze;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

import java.util.Random;

public class MazeLevel extends GameLevel {
	/**
	 * Grid width and height for each round; its length is the number of rounds, and newRound reads
	 * it at currentRound before incrementing.
	 */
	private int[] size = { 15, 15, 17, 17, 19, 19 };
	/**
	 * Rounds started so far; when finishRound sees it equal to size.length, the last round has
	 * just been answered.
	 */
	private int currentRound = 0;
	/**
	 * Seconds before a round's rating appears; the later round, result and hide timers are offsets
	 * from it.
	 */
	private final float actionTime = 0.15f;
	/**
	 * Grid from maze.makeMaze, read with a one-cell offset: drawn cell (i, j) is map[i + 1][j +
	 * 1], so its outer ring is never drawn.
	 */
	private int[][] map;
	/**
	 * Index i of the path step standing on a MAP_OBSTACLE cell, or -1 when there is none;
	 * lineAction stops revealing at that index.
	 */
	private int obstacle = -1;
	/**
	 * Also turns a segment count into seconds for timer delays, e.g. 240 segments take 240 / 120 =
	 * 2 s.
	 */
	private final float drawNumPerSecond = 120f;// 每秒钟播放120条路径
	/**
	 * True only while a round awaits an answer; newRound sets it and either button clears it, so a
	 * second press in the same round is ignored.
	 */
	private boolean isRoundStart = false;
	/**
	 * Sum of each round's time in hundredths; success divides it by the round count before
	 * evaluate grades it.
	 */
	private int avgTime = 0;
	/**
	 * Grade from evaluate; defeat reports it unchanged, 0 unless evaluate ran.
	 */
	int evaluate_level = 0;

	/**
	 * Screen position of the grid's bottom-left corner, set by initMap; each cell is 16 pixels.
	 */
	private float ox = 0;
	private float oy = 0;

	/**
	 * Round timer; renderLevel steps it only while not paused, and answers, defeat, success and
	 * pause all stop it.
	 */
	private Accumulator accumulator = new Accumulator();
	private Maze maze = new Maze();
	/**
	 * Whether the current round's maze was generated connected, which makes connect the correct
	 * button.
	 */
	private boolean isConnected = false;

	// - - - - - GRAPHICS OBJECTS
	private KEvaluate eval = new KEvaluate();
	private TextureAtlas atlas1;
	private Image bg;
	private Image arrow, target;// 角标
	/**
	 * Wall images at [x - 1][y - 1] for map coordinates; non-wall cells stay null.
	 */
	private Image[][] cell;// 堵点

	/**
	 * cellGroup, lineGroup and uiGroup are added to oldGroup in that order, so walls draw under
	 * the path and buttons draw above both, and hiding oldGroup hides all three.
	 */
	private Group oldGroup, cellGroup, lineGroup, uiGroup;
	private ImageButton connBtn, disconnBtn;

	private Image scoreBoard;
	private TimeShow timeShow;
	private ImageButton pause;

	private LoseLayer loseLayer;
	private DefeatLayer defeatLayer;

	// --------guide variables--------
	private Group guideGroup;// 引导层
	private Image guideMask, guideWord1, guideHand, guideHand2;// 引导图形

	/**
	 * Chosen at random on each demo loop; handAction uses it to place the hand.
	 */
	private boolean isGuideMazeConnected = true;

	/**
	 * Loads both atlases and builds every actor once; stage order sets drawing order, so
	 * guideGroup, added last, covers the screen and takes clicks until guideEnd removes it.
	 */
	public MazeLevel(LevelConfig config) {
		super(config);

		atlas1 = ResourceManager.getInstance().getTextureAtlas(
				"thief_maze");
		TextureAtlas atlas2 = ResourceManager.getInstance()
				.getTextureAtlas("thief_common");

		// 背景图
		Sprite sprite = atlas1.createSprite("bg");
		bg = new Image(sprite);
		stage.addActor(bg);

		// 顶点标记
		sprite = atlas1.createSprite("arrow1");
		arrow = new Image(sprite);
		stage.addActor(arrow);
		sprite = atlas1.createSprite("arrow2");
		target = new Image(sprite);
		stage.addActor(target);

		oldGroup = new Group();
		stage.addActor(oldGroup);

		cellGroup = new Group();
		oldGroup.addActor(cellGroup);

		// 迷宫线
		lineGroup = new Group();
		oldGroup.addActor(lineGroup);

		// UI
		uiGroup = new Group();
		oldGroup.addActor(uiGroup);

		// 连通按钮
		sprite = atlas1.createSprite("conn_up");
		Sprite downSprite = atlas1.createSprite("conn_down");
		connBtn = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(downSprite));
		// The two answer buttons are centred at x 140 and x 340.
		connBtn.setPosition(140 - sprite.getWidth() / 2, 30);
		uiGroup.addActor(connBtn);
		connBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				connBtnDown();
				super.clicked(event, x, y);
			}
		});

		// 破坏按钮
		sprite = atlas1.createSprite("disconn_up");
		downSprite = atlas1.createSprite("disconn_down");
		disconnBtn = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(downSprite));
		disconnBtn.setPosition(340 - sprite.getWidth() / 2, 30);
		uiGroup.addActor(disconnBtn);
		disconnBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				disconnBtnDown();
				super.clicked(event, x, y);
			}

		});

		// -------------------------UI部分------------------------
		sprite = atlas2.createSprite("scoreboard");
		scoreBoard = new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);

		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);

		sprite = atlas2.createSprite("stopup");
		downSprite = atlas2.createSprite("stopdown");
		pause = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(downSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level has ended or while already paused.
				if (!isFinish && !isPause) {
					SoundEffectManager.getInstance().playSound("button");

					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
		});

		stage.addActor(pause);

		stage.addActor(eval);

		// - - - - - - - - 以下为引导部分 - - - - - - - - -
		// 引导界面
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		// A click anywhere on the full-screen guide layer ends the guide.
		guideGroup.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}

		});

		// 半透明遮罩
		guideMask = new Image(atlas2.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);// 把遮罩大小设置成屏幕一样大
		guideGroup.addActor(guideMask);

		// 引导操作文字
		guideWord1 = new Image(atlas2.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240 - guideWord1.getWidth() / 2, 800 - 108);

		// 引导操作手型1
		guideHand = new Image(atlas2.createSprite("guide_hand"));
		// handAction later moves it to x 440 for a connected demo maze or x 630 for a blocked one.
		guideHand.setPosition(440, -260);
		guideHand.setRotation(100f);
		guideGroup.addActor(guideHand);
	}

	private void connBtnDown() {
		// Clearing isRoundStart and pausing the accumulator first freezes this round's time before
		// finishRound reads it.
		if (isRoundStart && !isFinish && !isPause) {
			SoundEffectManager.getInstance().playSound("thief_button");
			isRoundStart = false;
			accumulator.pause();
			if (isConnected) {
				finishRound(true);
			} else {
				// 错误
				tip = config.getErrorStr2();
				// Defeat waits for the whole path to be drawn plus one second, e.g. 180 segments
				// give 180 / 120 + 1 = 2.5 s.
				defeat(lineGroup.getChildren().size / drawNumPerSecond + 1f);
				connBtn.setColor(0.5f, 0.0f, 0.0f, 1.0f);
				// Reveals the path in red; since the maze is blocked, the reveal stops at the
				// obstacle and marks that wall red.
				lineAction(false, false);
			}
		}
	}

	private void disconnBtnDown() {
		// Same gating and timing as connBtnDown, with the correct answer reversed.
		if (isRoundStart && !isFinish && !isPause) {
			SoundEffectManager.getInstance().playSound("thief_button");
			isRoundStart = false;
			accumulator.pause();
			if (!isConnected) {
				finishRound(false);
			} else {
				// 错误
				tip = config.getErrorStr2();
				defeat(lineGroup.getChildren().size / drawNumPerSecond + 1f);
				disconnBtn.setColor(0.4f, 0.0f, 0.0f, 1.0f);
				// The maze is connected here, so the whole path is revealed in green to show the
				// missed route.
				lineAction(true, false);
			}
		}
	}

	/**
	 * Schedules up to three timers from now: the rating at 0.15 s, hiding it and starting the path
	 * reveal at 0.65 s, and unless this was the last round, the next round at 0.15 + 1 + segments
	 * / 120 s.
	 */
	private void finishRound(final boolean conn) {
		// 显示评价
		TimerManager.getInstance().addTimer(
				new Timer(actionTime, new TimerCallback() {
					@Override
					public void OnTimer() {
						// The time is the accumulator value times 100, truncated, e.g. 3.276
						// becomes 327.
						showEvaluate((int) (accumulator.getValue() * 100));
					}
				}));
		// 取消评价
		TimerManager.getInstance().addTimer(
				new Timer(actionTime + 0.5f, new TimerCallback() {

					@Override
					public void OnTimer() {
						eval.showNone();
						lineAction(conn, false);
					}
				}));

		avgTime += (int) (accumulator.getValue() * 100);
		// newRound already incremented currentRound, so this is true right after the sixth answer;
		// the average then uses integer division.
		if (currentRound == size.length) {
			// 通关罢
			avgTime /= size.length;
			success();
		} else {
			// 评价延迟 + 1s + 路线绘制时间后开始下一轮
			TimerManager.getInstance().addTimer(
					new Timer(actionTime + 1f + lineGroup.getChildren().size
							/ drawNumPerSecond, new TimerCallback() {
						@Override
						public void OnTimer() {
							// 显示下一轮
							newRound();
						}
					}));
		}
	}

	/**
	 * Reveals lineGroup children in order as a per-frame Action, coloured green when conn is true
	 * and red otherwise. It removes itself at the obstacle index, leaving that segment hidden and
	 * tinting its wall red, or at the last child. In guide mode, either stop starts handAction.
	 */
	private void lineAction(final boolean conn, final boolean isGuide) {
		final Array<Actor> children = lineGroup.getChildren();
		lineGroup.addAction(new Action() {
			float count = 0;

			@Override
			public boolean act(float delta) {
				// Draws drawNumPerSecond * delta segments per frame, e.g. 120 * 0.016 = 1.92; the
				// fraction is carried in count to the next frame, so the run takes size / 120
				// seconds at any frame rate.
				for (int j = (int) count; j < (int) (count + drawNumPerSecond * delta); j++) {
					Actor act = children.get(j);
					if (act != null) {
						if (j == obstacle) {
							// 闭塞点标红
							if (cell[maze.path.get(j).x - 1][maze.path.get(j).y - 1] != null)
								cell[maze.path.get(j).x - 1][maze.path.get(j).y - 1]
										.setColor(1.0f, 0.0f, 0.0f, 1.0f);
							if (isGuide) {
								handAction();
							}
							lineGroup.removeAction(this);
							return false;
						}
						if (conn) {// 显示正确的路线 绿色
							act.setColor(0.2784314f, 0.76862746f, 0.15686275f,
									1.0f);
						} else {// 错误的路线 红色
							act.setColor(0.67058825f, 0.10980392f, 0.05490196f,
									1.0f);
						}
						act.setVisible(true);
						if (j == children.size - 1) {
							if (isGuide) {
								handAction();
							}
							lineGroup.removeAction(this);
							return false;
						}
					}
				}
				// count advances by the same amount used as the loop bound above, so no segment is
				// skipped or drawn twice between frames.
				count += drawNumPerSecond * delta;
				// Returning false keeps the action running; it ends only through the removeAction
				// calls above.
				return false;
			}
		});
	}

	@Override
	public void initLevel() {
		super.initLevel();
		arrow.setVisible(false);
		target.setVisible(false);
		accumulator.setValue(0.0f);
		accumulator.pause();
		pause.setTouchable(Touchable.disabled);
		connBtn.setTouchable(Touchable.disabled);
		disconnBtn.setTouchable(Touchable.disabled);
		this.guideAction();
	}

	@Override
	public void gameStart() {
		// guideEnd hid oldGroup, so it is shown again here before the first round is built.
		isGameStart = true;
		oldGroup.setVisible(true); // 显示图形对象
		pause.setTouchable(Touchable.enabled);
		connBtn.setTouchable(Touchable.enabled);
		disconnBtn.setTouchable(Touchable.enabled);
		newRound();
	}

	public void guideAction() {
		// Demo loop: showMaze, 0.5 s in delayAction, a guide-mode lineAction, handAction 0.2 s
		// after the reveal stops, then 0.5 s in delayAction2 back to guideAction; its timed steps
		// live on guideGroup, so they stop running once guideEnd removes it from the stage.
		isGuideMazeConnected = Math.random() > 0.5 ? true
				: false;
		guideHand.setVisible(false);
		showMaze();
		delayAction();
	}

	public void handAction() {
		guideGroup.addAction(new Action() {
			float delay = 0.2f;
			float time = 0.0f;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					if (isGuideMazeConnected) {
						guideHand.setPosition(440, -260);
					} else {
						guideHand.setPosition(630, -260);
					}
					guideHand.setVisible(true);
					delayAction2();
					guideGroup.removeAction(this);
				}
				return false;
			}

		});
	}

	public void delayAction2() {
		guideGroup.addAction(new Action() {
			float delay = 0.5f;
			float time = 0.0f;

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

	public void delayAction() {
		guideGroup.addAction(new Action() {
			float delay = 0.5f;
			float time = 0.0f;

			@Override
			public boolean act(float delta) {
				time += delta;
				if (time >= delay) {
					lineAction(isGuideMazeConnected, true);
					guideGroup.removeAction(this);
				}
				return false;
			}

		});
	}

	public void showMaze() {
		// Always a 15x15 maze; its segments start hidden so lineAction can reveal them.
		this.initMap(15, 15, isGuideMazeConnected);
		Array<Actor> children = lineGroup.getChildren();
		for (Actor actor : children) {
			actor.setVisible(false);
		}
	}

	public void guideEnd() {
		// Hides the maze and both markers before the countdown; gameStart shows them again.
		guideGroup.remove();
		arrow.setVisible(false);
		target.setVisible(false);
		oldGroup.setVisible(false); // 隐藏图形对象
		Go321();
	}

	private void newRound() {
		eval.showNone();
		// nextInt(10) returns 0 to 9, and five of those are even, so a round is connected half the
		// time.
		if (new Random().nextInt(10) % 2 == 0)
			isConnected = true;
		else
			isConnected = false;

		// Uses currentRound before the increment below, so the rounds get sizes 15, 15, 17, 17,
		// 19, 19.
		initMap(size[currentRound], size[currentRound], isConnected);
		isRoundStart = true;

		// The clock restarts only after the maze is built, so building time is not counted.
		accumulator.setValue(0.0f);
		accumulator.resume();

		currentRound++;

		Array<Actor> children = lineGroup.getChildren();
		for (Actor act : children) {
			act.setVisible(false);
		}

	}

	private void initMap(int w, int h, boolean isConnected) {
		// Rebuilds everything for a w by h maze: old segments and walls go, one image per wall or
		// obstacle cell, then one segment per path step, recording which step stands on the
		// obstacle.
		obstacle = -1;// 闭塞点复位
		lineGroup.clear();

		// 图按可连通或不可连通生成
		map = maze.makeMaze(w, h, isConnected);
		// 清除堵点图
		if (cell != null) {
			// cellGroup is never cleared, so each old wall image is removed one by one.
			for (int i = cell.length - 1; i >= 0; i--) {
				for (int j = cell[0].length - 1; j >= 0; j--) {
					if (cell[i][j] != null)
						cell[i][j].remove();
				}
			}
		}
		cell = null;
		// 初始化绘图对象
		// Only cells holding walls get an Image, the rest stay null.
		cell = new Image[w][h];

		// Centres the grid on a 480-wide screen using int arithmetic, e.g. w 15 gives (480 - 240)
		// / 2 = 120; vertically, h 15 gives 470 - 120 = 350, so the grid's centre sits at y 470.
		ox = (480 - w * 16) / 2;
		oy = 470 - h * 16 / 2;

		// 四角标志
		arrow.setVisible(true);
		target.setVisible(true);
		// The start marker sits beside the bottom-left cell and the target beside the top-right
		// cell.
		arrow.setPosition(ox - 53, oy + 8);
		target.setPosition(ox + w * 16 + 4, oy + h * 16 - 32);

		// 绘制堵点
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (map[i + 1][j + 1] == Maze.MAP_WALL || map[i + 1][j + 1] == Maze.MAP_OBSTACLE) {// 堵点或者闭塞点
					cell[i][j] = new Image(atlas1.createSprite("wall"));
					cell[i][j].setPosition(ox + i * 16, oy + j * 16);
					cellGroup.addActor(cell[i][j]);
				}
			}
		}

		// 产生其他连通线
		for (int i = 0; i < maze.path.size(); i++) {
			Image tmpImg = null;
			Sprite sprite;
			// Straight steps use line1, rotated 90 degrees about its centre for DIR_LR; corner
			// steps use line2 flipped per corner, and any other direction adds no image.
			switch (maze.dirs.get(i).intValue()) {
			case Maze.DIR_LR:
				sprite = atlas1.createSprite("line1");
				tmpImg = new Image(sprite);
				tmpImg.setOrigin(tmpImg.getWidth() / 2, tmpImg.getHeight() / 2);
				tmpImg.setRotation(90);
				break;
			case Maze.DIR_TB:
				sprite = atlas1.createSprite("line1");
				tmpImg = new Image(sprite);
				break;

			case Maze.DIR_LT:
				sprite = atlas1.createSprite("line2");
				tmpImg = new Image(sprite);
				break;

			case Maze.DIR_TR:
				sprite = atlas1.createSprite("line2");
				sprite.flip(true, false);
				tmpImg = new Image(sprite);
				break;

			case Maze.DIR_RB:
				sprite = atlas1.createSprite("line2");
				sprite.flip(true, true);
				tmpImg = new Image(sprite);
				break;

			case Maze.DIR_BL:
				sprite = atlas1.createSprite("line2");
				sprite.flip(false, true);
				tmpImg = new Image(sprite);
				break;
			}
			if (tmpImg != null) {
				// Path coordinates are map indices, so subtracting 1 gives the drawn cell.
				tmpImg.setPosition(ox + (maze.path.get(i).x - 1) * 16, oy
						+ (maze.path.get(i).y - 1) * 16);
				// If several steps stood on obstacle cells, the last one would win.
				if (map[maze.path.get(i).x][maze.path.get(i).y] == Maze.MAP_OBSTACLE) {// 闭塞点
					obstacle = i;
				}
				lineGroup.addActor(tmpImg);
			}
		}
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage == null)
			return;

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		super.renderLevel(deltaTime);

		// While paused, only the pause layer acts, so actions, timers and the clock all hold
		// still.
		if (!isPause) {
			// 更新屏幕所有物体
			stage.act(deltaTime);
			accumulator.step(deltaTime);// 更新累加器时间
		} else {
			if (pauseLayer != null) {
				pauseLayer.act(deltaTime);
			}
		}

		// 强制闯关失败
		if (!isFinish && accumulator.getValue() >= config.getTimeout()) {
			accumulator.setValue(config.getTimeout());
			tip = config.getErrorStr1();
			defeat(0.01f);
		}

		// 刷新时间值
		timeShow.setMinute(accumulator.getSecond());
		timeShow.setSecond(accumulator.getTicks());

		// 屏幕渲染
		stage.draw();
	}

	@Override
	public void destroyLevel() {
		super.destroyLevel();
		if (defeatLayer != null) {
			defeatLayer.destroy();
			defeatLayer = null;
		}

		// Atlases are released only in low-performance mode; otherwise they stay loaded in
		// ResourceManager.
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_maze");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	private void defeat(final float delay) {
		// The first cause of an ending wins: a timeout after a wrong answer, or vice versa, does
		// nothing more.
		if (isFinish)
			return;

		System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
		isFinish = true;
		accumulator.pause();

		// Shows the lose layer after delay, then 2 s later replaces it with a DefeatLayer carrying
		// the failed result.
		TimerManager.getInstance().addTimer(
				new Timer(delay, new TimerCallback() {

					@Override
					public void OnTimer() {
						loseLayer = new LoseLayer();
						stage.addActor(loseLayer);
					}
				}));

		TimerManager.getInstance().addTimer(
				new Timer(2f + delay, new TimerCallback() {
					@Override
					public void OnTimer() {
						GameResult gr = new GameResult();
						gr.setCurrentLevel(config.getLevelId());
						gr.setSuccess(false);
						gr.setEvaluateLevel(evaluate_level);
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

	// 闯关成功的后事处理
	private void success() {
		// Like defeat, it returns at once if the level already ended; the grade is computed now,
		// and the result is submitted after 0.15 + segments / 120 + 1 s.
		if (isFinish)
			return;

		System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
		isFinish = true;
		accumulator.pause();

		// 评级
		evaluate();

		// 提交关卡结果
		TimerManager.getInstance().addTimer(
				new Timer(actionTime + lineGroup.getChildren().size
						/ drawNumPerSecond + 1f, new TimerCallback() {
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

	private void evaluate() {
		System.out.println("avgTime = " + avgTime);

		// The first threshold the average does not exceed picks the grade, e.g. 250 with S 200 and
		// A 300 gives A; anything above E still gets E.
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

	private void showEvaluate(int time) {
		// Uses only the S, B and D thresholds to choose among four ratings.
		if (time <= config.getEvaluateS()) {
			eval.showFantastico();
		} else if (time <= config.getEvaluateB()) {
			eval.showPerfect();
		} else if (time <= config.getEvaluateD()) {
			eval.showGood();
		} else {
			eval.showBad();
		}
	}

	// ---------------暂停---------------
	@Override
	public void pause() {
		// TimerManager is paused as well, so scheduled ratings, rounds and results wait.
		if (!isPause) {
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	// ------------继续-----------
	@Override
	public void resume() {
		if (isPause) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");

			// The timer is not resumed during the guide, between rounds or after the level ends, so
			// paused time is never counted.
			if (!isFinish && isGameStart && isRoundStart) {
				accumulator.resume();
			}

			// Pending timers always resume, including those scheduled after the level ended.
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	@Override
	public void onBack() {
		// Before the end, back toggles pause; afterwards it leaves for the second select screen of
		// this part only once the defeat layer is showing.
		if (!isFinish) {
			if (isPause) {
				this.resume();
			} else {
				this.pause();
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
