/*
 * Builds and runs the first level-select screen: a scene2d stage with a drifting background, three
 * resource panels (strength, coins, keys) that open the shop, and two part buttons that open the
 * second select screen for part 1 or part 2. The constructor loads the font, calls init to build
 * every actor from the "thief_first_select" atlas, and then fades the stage root in. init reads
 * GameManager's game data once for S-grade counts, per-level best grades, lock state and the timed
 * free-strength state. Each frame, render advances the stage, counts down the free-strength timer,
 * refreshes the label texts from the game data and draws. dispose sets stopRender before freeing
 * the stage and font.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.LevelBestData;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.CountShow;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.entities.common.KPowerFreeNum;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;

public class FirstSelectScreen extends BaseScreen {
	private Stage stage;
	
	private SpriteBatch batch;
	private BitmapFont font;
	
	/**
	 * Replaced by a new Group in init before anything is added to it, so only the instance created
	 * there is on the stage.
	 */
	private Group baseGroup = new Group();
	private Group bgGroup = new Group();
	private Group part1group = new Group();
	private Group part2group = new Group();
	
	/**
	 * Counts the remaining free-strength seconds down in render; it is configured only when init
	 * finds time left.
	 */
	private Accumulator accumulator;
	private Image strengthPanel;
	private Image powerFreeImg; //限时免体图像
	private KPowerFreeNum powerFreeNum;
	/**
	 * Set in init only when the saved free-strength time is still positive; render uses it to
	 * decide whether to run the countdown and clears it when time runs out.
	 */
	private boolean isPowerFree = false;
	
	private Group strengthGroup = new Group();
	private Group moneyGroup = new Group();
	private Group keyGroup = new Group();
	private Image moneyPanel;
	private Image keyPanel;
	private Label strengthLabel;
	private Label moneyLabel;
	private Label keyLabel;
	
	private Image bg1; //底图
	private Image bg2;
	private KImage bg1_maskL;
	private KImage bg1_maskR;
	private KImage bg1_maskT;
	private KImage bg1_maskB;
	
	private ImageButton back; //左上角返回按钮
	private Image part1img; //中部第一部分按钮
	private Image part1grade; //中部第一部分等级
	private Image part1conn;
	private Image part1s; //s级星星
	private CountShow part1snum; //获取s级最大数量
	private Image[] topSimg; //第一部分10个关卡的成绩
	
	private Image part2img; //中部第二部分按钮
	private Image part2grade;
	private Image part2conn;
	private Image part2s;
	private CountShow part2snum;
	private Image[] bottomSimg; //第二部分10个关卡的成绩
	
	/**
	 * Blue style for the strength count and pink-red style for the recovery timer; render switches
	 * strengthLabel between them each frame.
	 */
	Label.LabelStyle ls11;
	Label.LabelStyle ls12;
	
	String strengthStr; //体力数数字
	String stStr; //体力时间
	String coinStr; //金币数字
	String keyStr; //钥匙数字
	
	/**
	 * Starts at -1, a value no strength count can equal, and is compared against the current
	 * strength in render.
	 */
	private int tmpStrength = -1;
	
	public FirstSelectScreen() {
		super();
		
		SoundEffectManager.getInstance().PlayBGM();
		
		batch = GameManager.getInstance().getSpriteBatch();
		// Uses the fixed virtual window size and GameManager's shared SpriteBatch, so drawing goes
		// through the same batch as other screens.
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		// Scales the glyphs to 0.55; the linear filter keeps the downscaled text smooth. All label
		// positions below are measured with this scaled font.
		font.setScale(0.55f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// init needs the font to exist already, because it builds label styles from it and
		// measures text with it.
		init();
		
		// The root starts fully transparent so the action below can fade it in.
		stage.getRoot().setColor(1, 1, 1, 0);
		stage.getRoot().addAction(new Action() {
			final float delay = 0.5f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time >= delay) {
					stage.getRoot().setColor(1, 1, 1, 1);
					stage.getRoot().removeAction(this);
				} else {
					// Alpha grows linearly with elapsed time; at 0.25 s it is 0.25 / 0.5 = 0.5.
					// Returning false keeps the action running until it removes itself once 0.5 s
					// have passed.
					stage.getRoot().setColor(1, 1, 1, Math.min(1, time / delay));
				}
				return false;
			}
		});
	}
	
	@Override
	public InputProcessor getInputProcessor() {
		// Input goes to the stage, so the listeners attached to actors in init receive touches.
		return stage;
	}
	
	private void init() {
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_first_select");
		Sprite tmp1;
		
		tmp1 = atlas.createSprite("bg");
		bg1 = new Image(tmp1);
		bg1.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(bg1);
		
		baseGroup = new Group();
		stage.addActor(baseGroup);
		// Shifting the base group left by 240 lines up the background layer's 0..480 travel range
		// with the screen.
		baseGroup.setPosition(-240, 0);
		
		baseGroup.addActor(bgGroup);
		// Moves bgGroup back and forth between x = 0 and x = 480. Speed scales with distance to
		// the nearer end, but each frame moves at least 1 unit. At 60 fps with x = 240: 100 *
		// (1/60) * 240 / 240 ≈ 1.67 units; at x = 120 the raw 0.83 is raised to 1. Reaching an end
		// only flips the direction; there is no move on that frame.
		bgGroup.addAction(new Action() {
			float speed_x = 100;
			float max_y = 200;
			
			boolean toRight = true;
			@Override
			public boolean act(float delta) {
				float speed;
				
				if(toRight) {
					if(bgGroup.getX() >= 480) {
						toRight = false;
					} else {
						if(bgGroup.getX() < 240) {
							speed = Math.max(1f, speed_x * delta * bgGroup.getX() / 
									  240f);
						} else {
							speed = Math.max(1f, speed_x * delta * 
									(480f - bgGroup.getX()) /
									240f);
						}
						bgGroup.translate(speed, 0);
						// On the way right, y = sin(x / 480 * 2π) * 200, so y = +200 at x = 120
						// and -200 at x = 360. The way back uses the negated sine, and together
						// the two passes trace a figure-eight.
						bgGroup.setY((float) (Math.sin(bgGroup.getX() / 480f * 2 * Math.PI) * max_y));
					}
				} else {
					if(bgGroup.getX() < 0) {
						toRight = true;
					} else {
						if(bgGroup.getX() < 240) {
							speed = Math.max(1f, speed_x * delta * bgGroup.getX() / 
									  240f);
						} else {
							speed = Math.max(1f, speed_x * delta * 
									(480f - bgGroup.getX()) /
									240f);
						}
						bgGroup.translate(-speed, 0);
						// With the sign flipped, y = -200 at x = 120 on the way back, mirroring
						// the outbound pass.
						bgGroup.setY(-(float) (Math.sin(bgGroup.getX() / 480f * 2 * Math.PI) * max_y));
					}
				}
				
				return false;
			}
			
		});
		
		tmp1 = atlas.createSprite("bg1_mask");
		bg2 = new Image(tmp1);
		bg2.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		bgGroup.addActor(bg2);
		
		NinePatch np;
		// The four border patches sit left, right, above and below the 480x800 mask image. They
		// cover the area around it while bgGroup drifts up to 480 units sideways and 200 units
		// vertically.
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskL = new KImage(np);
		bg1_maskL.setSize(480, 800);
		bg1_maskL.setPosition(-480, 0);
		bgGroup.addActor(bg1_maskL);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskR = new KImage(np);
		bg1_maskR.setSize(480, 800);
		bg1_maskR.setPosition(480, 0);
		bgGroup.addActor(bg1_maskR);
		
		bg1_maskT = new KImage(np);
		// The top and bottom strips are 1440 wide, starting at x = -480, so they span the left
		// patch, the centre and the right patch.
		bg1_maskT.setSize(1440, 800);
		bg1_maskT.setPosition(-480, 800);
		bgGroup.addActor(bg1_maskT);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskB = new KImage(np);
		bg1_maskB.setSize(1440, 800);
		bg1_maskB.setPosition(-480, -800);
		bgGroup.addActor(bg1_maskB);
		
		tmp1 = atlas.createSprite("backup");
		Sprite tmp2 = atlas.createSprite("backdown");
		back = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Only switches screens; this screen's cleanup happens in dispose.
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
				super.clicked(event, x, y);
			}
		});
		back.setPosition(10, 720);
		stage.addActor(back);
		
		float delta_y = 25;
		strengthPanel = new Image(atlas.createSprite("strength_panel"));
		// The group is sized to its panel so touches anywhere on the panel hit it; the origin set
		// below centres the press scaling.
		strengthGroup.setSize(strengthPanel.getWidth(), strengthPanel.getHeight());
		strengthGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Shrinks the panel to 95% while pressed; touchUp restores full size whether or
				// not the touch ends as a click.
				strengthGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				strengthGroup.setScale(1f);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0335\ufffd\ufffd\ufffd\ufffd!");
				
				SoundEffectManager.getInstance().playSound("button");
				
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP2);
			}
		});
		Color c11 = new Color();
		// Colour channels are given as 0-255 values divided by 255, so (29, 187, 250) becomes
		// about (0.114, 0.733, 0.980).
		c11.set((float)29/255, (float)187/255, (float)250/255, 1);
		ls11 = new Label.LabelStyle(font, c11);
		Color c12 = new Color();
		c12.set(1, 0.5f, 0.5f, 1);
		ls12 = new Label.LabelStyle(font, c12);
		
		strengthGroup.setOrigin(strengthPanel.getWidth() / 2, strengthPanel.getHeight() / 2);
		strengthGroup.setPosition(90, 700 + delta_y);
		strengthGroup.addActor(strengthPanel);
		
		strengthLabel = new Label("0",ls11);
		// Provisional placement measured with "0"; render repositions the label every frame from
		// its current text.
		strengthLabel.setPosition(100 - font.getBounds("0").width,
				strengthGroup.getHeight() / 2 - font.getBounds("0").height / 2);
		strengthGroup.addActor(strengthLabel);
		
		powerFreeImg = new Image(atlas.createSprite("free_power"));
		powerFreeImg.setPosition(45, 17);
		strengthGroup.addActor(powerFreeImg);
		
		powerFreeImg.setOrigin(powerFreeImg.getWidth() / 2, powerFreeImg.getHeight() / 2);
		
		// Starts the endless pulse on the free-strength icon; it is cleared in the branches below
		// when no free time remains.
		powerFreeAction1();
		
		powerFreeNum = new KPowerFreeNum(atlas);
		powerFreeNum.setPosition(30, -8);
		strengthGroup.addActor(powerFreeNum);
		
		accumulator = new Accumulator();
		
		// A free-strength flag with time left starts the countdown and hides the strength label. A
		// flag with no time left is cleared in the game data together with its start time. With no
		// flag, only the free-strength actors are hidden.
		if(GameManager.getInstance().getGameData().isPowerFree()) {
			long leftSecond = GameManager.getInstance().getGameData().getPowerFreeLeftTime();
			
			if(leftSecond > 0) { //还能免体
				isPowerFree = true;
				accumulator.setIncrease(false);
				// The counter starts at the remaining seconds and counts down, since increase was
				// turned off just above.
				accumulator.setValue(leftSecond);
				
				strengthLabel.setVisible(false);
			} else { //不在免体状态
				powerFreeImg.setVisible(false);
				powerFreeImg.clearActions();
				powerFreeNum.setVisible(false);
				GameManager.getInstance().getGameData().setPowerFree(false);
				GameManager.getInstance().getGameData().setPowerFreeStartTime(0);
			}
		} else {
			powerFreeImg.setVisible(false);
			powerFreeImg.clearActions();
			powerFreeNum.setVisible(false);
		}
		stage.addActor(strengthGroup);
		
		moneyPanel = new Image(atlas.createSprite("money_panel"));
		moneyGroup.setSize(moneyPanel.getWidth(), moneyPanel.getHeight());
		moneyGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				moneyGroup.setScale(1f);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0335\ufffd\ufffd\ufffd\ufffd!");
				
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP2);
			}
		});
		Color c2 = new Color();
		c2.set((float)69/255, (float)197/255, (float)95/255, 1);
		Label.LabelStyle ls2 = new Label.LabelStyle(font, c2);
		
		moneyGroup.setOrigin(moneyPanel.getWidth() / 2, moneyPanel.getHeight() / 2);
		moneyGroup.setPosition(220, 706 + delta_y);
		moneyGroup.addActor(moneyPanel);
		
		moneyLabel = new Label("0",ls2);
		moneyGroup.addActor(moneyLabel);
		
		stage.addActor(moneyGroup);
		
		keyPanel = new Image(atlas.createSprite("key_panel"));
		// The key group takes its size from the money panel, while its origin uses the key panel's
		// own size.
		keyGroup.setSize(moneyPanel.getWidth(), moneyPanel.getHeight());
		keyGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				keyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				keyGroup.setScale(1f);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u0335\ufffd\ufffd\ufffd\ufffd!");
				
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SHOP2);
			}
		});
		Color c3 = new Color();
		c3.set((float)210/255, (float)204/255, (float)39/255, 1);
		Label.LabelStyle ls3 = new Label.LabelStyle(font, c3);
		
		keyGroup.setOrigin(keyPanel.getWidth() / 2, keyPanel.getHeight() / 2);
		keyGroup.setPosition(360, 706 + delta_y);
		
		keyGroup.addActor(keyPanel);
		
		keyLabel = new Label("0",ls3);
		keyGroup.addActor(keyLabel);
		
		stage.addActor(keyGroup);
		
		// Layout constants for both part buttons; the grade, connector, S-icon and S-count offsets
		// are relative to each part image's bottom-left corner.
		float part_1_y = 550;
		float part_2_y = 250;
		float grade_x = 30;
		float grade_y = 57;
		float conn_x = 163;
		float conn_y = 65;
		float s_x = 125;
		float s_y = 57;
		float snum_x = 229;
		float snum_y = 57;
		
		float first_star_x = 24;
		float star_y = 16;
		float star_dis = 40;
		
		stage.addActor(part1group);
		stage.addActor(part2group);
		
		tmp1 = atlas.createSprite("part1");
		part1img = new Image(tmp1);
		part1img.setPosition(0, 0);
		part1group.addActor(part1img);
		// Centres the part 1 button horizontally on x = 240 and vertically on y = 550; part 2 uses
		// the same rule at y = 250.
		part1group.setPosition(240 - part1img.getWidth() / 2, part_1_y - part1img.getHeight() / 2);
		part1group.setSize(part1img.getWidth(), part1img.getHeight());
		part1group.setOrigin(part1img.getWidth() / 2, part1img.getHeight() / 2);
		part1group.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				part1group.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				part1group.setScale(1f);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				
				// Hands GameManager part 1 and the last level index played in it before switching
				// screens, so the second select screen receives both values.
				GameManager.getInstance().setGamePart(1, GameManager.getInstance().
										getGameData().getPart_1_last_play_idx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\u06b6\ufffd\ufffd\ufffd\u0461\ufffd\u063d\ufffd\ufffd\ufffd");
			}
		});
		tmp1 = atlas.createSprite("grade_str");
		part1grade = new Image(tmp1);
		part1grade.setPosition(part1img.getX() + grade_x, part1img.getY() + grade_y);
		part1group.addActor(part1grade);
		tmp1 = atlas.createSprite("conn");
		part1conn = new Image(tmp1);
		part1conn.setPosition(part1img.getX() + conn_x, part1img.getY() + conn_y);
		part1group.addActor(part1conn);
		tmp1 = atlas.createSprite("select1s");
		part1s = new Image(tmp1);
		part1s.setPosition(part1img.getX() + s_x, part1img.getY() + s_y);
		part1group.addActor(part1s);
		part1snum = new CountShow(2, atlas);
		
		int snum = GameManager.getInstance().getGameData().getSNum(1);
		part1snum.setValue(snum);
		
		// Counts below 10 are shifted 18 units left; 10 and above use the base x of 229.
		if(snum < 10) {
			part1snum.setPosition(snum_x - 18, snum_y);
		} else {
			part1snum.setPosition(snum_x, snum_y);
		}
		
		part1snum.setParentAlpha();
		
		part1group.addActor(part1snum);
		
		topSimg = new Image[10];
		GameData tmpgd = GameManager.getInstance().getGameData();
		// One star per level 1..10 of part 1, placed at x = i * 40 + 24, so the tenth star (i = 9)
		// sits at 384. It is lit only when a best record exists with an S evaluation; a null
		// record shows the unlit star.
		for(int i=0;i<10;i++) {
			LevelBestData lbd = tmpgd.getLevelBestData(1, i + 1);
			if(lbd != null && lbd.levelBestEvaluate == StaticValue.EVALUATE_LEVEL_S) {
				topSimg[i] = new Image(atlas.createSprite("s_on"));
				topSimg[i].setPosition(i * star_dis + first_star_x, star_y);
			} else {
				topSimg[i] = new Image(atlas.createSprite("s_off"));
				topSimg[i].setPosition(i * star_dis + first_star_x, star_y);
			}
			part1group.addActor(topSimg[i]);	
		}
		
		
		// The locked image is shown only when both lock infos report locked; if either is
		// unlocked, the full part 2 button with grades and stars is built instead.
		if(GameManager.getInstance().getLockInfo(2, 1).isLocked &&
		   GameManager.getInstance().getLockInfo(1, 10).isLocked) { //第二主题未解锁
			tmp1 = atlas.createSprite("part2lock");
			part2img = new Image(tmp1);
			part2img.setPosition(0, 0);
			part2group.addActor(part2img);
			part2group.setPosition(240 - part2img.getWidth() / 2, part_2_y - part2img.getHeight() / 2);
			part2group.setSize(part2img.getWidth(), part2img.getHeight());
			part2group.setOrigin(part2img.getWidth() / 2, part2img.getHeight() / 2);
			part2group.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					part2group.setScale(0.95f);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					part2group.setScale(1f);
					super.touchUp(event, x, y, pointer, button);
				}
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The locked button has the same press feedback and the same navigation to
					// part 2 as the unlocked one.
					super.clicked(event, x, y);
					SoundEffectManager.getInstance().playSound("button");
					
					GameManager.getInstance().setGamePart(2, GameManager.getInstance().
											getGameData().getPart_2_last_play_idx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
				}
			});
		} else {
			tmp1 = atlas.createSprite("part2");
			part2img = new Image(tmp1);
			part2img.setPosition(0, 0);
			part2group.addActor(part2img);
			part2group.setPosition(240 - part2img.getWidth() / 2, part_2_y - part2img.getHeight() / 2);
			part2group.setSize(part2img.getWidth(), part2img.getHeight());
			part2group.setOrigin(part2img.getWidth() / 2, part2img.getHeight() / 2);
			part2group.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					part2group.setScale(0.95f);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					part2group.setScale(1f);
					super.touchUp(event, x, y, pointer, button);
				}
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					SoundEffectManager.getInstance().playSound("button");
					
					GameManager.getInstance().setGamePart(2, GameManager.getInstance().
										getGameData().getPart_2_last_play_idx());
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
					System.out.println("\ufffd\ufffd\ufffd\ufffd\u06b6\ufffd\ufffd\ufffd\u0461\ufffd\u063d\ufffd\ufffd\ufffd");
				}
			});
			
			tmp1 = atlas.createSprite("grade_str");
			part2grade = new Image(tmp1);
			part2grade.setPosition(part2img.getX() + grade_x, part2img.getY() + grade_y);
			part2group.addActor(part2grade);
			tmp1 = atlas.createSprite("conn");
			part2conn = new Image(tmp1);
			part2conn.setPosition(part2img.getX() + conn_x, part2img.getY() + conn_y);
			part2group.addActor(part2conn);
			tmp1 = atlas.createSprite("select1s");
			part2s = new Image(tmp1);
			part2s.setPosition(part2img.getX() + s_x, part2img.getY() + s_y);
			part2group.addActor(part2s);
			part2snum = new CountShow(2, atlas);
			
			int snum1 = GameManager.getInstance().getGameData().getSNum(2);
			part2snum.setValue(snum1);
			
			if(snum1 < 10) {
				part2snum.setPosition(snum_x - 18, snum_y);
			} else {
				part2snum.setPosition(snum_x, snum_y);
			}
			
			part2snum.setParentAlpha();
			
			part2group.addActor(part2snum);
			
			bottomSimg = new Image[10];
			
			// Same star layout as part 1, reading part 2's best records for levels 1..10.
			for(int i=0;i<10;i++) {
				LevelBestData lbd = tmpgd.getLevelBestData(2, i + 1);
				if(lbd != null && lbd.levelBestEvaluate == StaticValue.EVALUATE_LEVEL_S) {
					bottomSimg[i] = new Image(atlas.createSprite("s_on"));
					bottomSimg[i].setPosition(i * star_dis + first_star_x, star_y);
				} else {
					bottomSimg[i] = new Image(atlas.createSprite("s_off"));
					bottomSimg[i].setPosition(i * star_dis + first_star_x, star_y);
				}
				part2group.addActor(bottomSimg[i]);
			}
		}
		
		// Fills the coin and key labels now, so they show real values before the first frame.
		flushStr(); //刷新字符
	}
	
	/**
	 * Scales the icon to 1.1 over one second; its end hook starts powerFreeAction2, which scales
	 * to 0.9 and then calls back here. Together they pulse forever until clearActions removes the
	 * pending action.
	 */
	public void powerFreeAction1() {
		ScaleToAction sta = new ScaleToAction() {
			@Override
			protected void end() {
				powerFreeAction2();
				super.end();
			}
		};
		sta.setScale(1.1f);
		sta.setDuration(1);
		powerFreeImg.addAction(sta);
	}
	
	public void powerFreeAction2() {
		ScaleToAction sta = new ScaleToAction() {
			@Override
			protected void end() {
				powerFreeAction1();
				super.end();
			}
		};
		sta.setScale(0.9f);
		sta.setDuration(1);
		powerFreeImg.addAction(sta);
	}
	
	
	
	private void flushStr() {
		//刷新各个文本
		coinStr = "" + GameManager.getInstance().getGameData().getCoinNum();
		// The strength text always uses a fixed maximum of 20.
		strengthStr = GameManager.getInstance().getGameData().getStrength() + "/20";
		keyStr = "" + GameManager.getInstance().getGameData().getKeyNum();
		
		float st = GameManager.getInstance().getStrengthTime(); //体力恢复时间
		
		stStr = "";
		// The cast binds before the division, so whole seconds are used: st = 125.7 gives 125 / 60
		// = 2 and 125 % 60 = 5, so the text is "02:05". Single digits get a leading zero; minutes
		// of 100 or more print all their digits.
		if((int)st/60 < 10)
			stStr += "0";
		stStr += (int)st/60;
		stStr += ":";
		if((int)st%60 < 10)
			stStr += "0";
		stStr += (int)st%60;
		
		keyLabel.setText(keyStr);
		// Right-aligns the text: its right edge stays at x = 99 in the key group (119 for coins)
		// however many digits it has. The extra -4 shifts it slightly below the vertical centre.
		keyLabel.setPosition(99 - font.getBounds(keyStr).width ,
				keyGroup.getHeight() / 2 - font.getBounds(keyStr).height / 2 - 4);
		
		moneyLabel.setText(coinStr);
		moneyLabel.setPosition(119 - font.getBounds(coinStr).width ,
				moneyGroup.getHeight() / 2 - font.getBounds(coinStr).height / 2 - 4);
	}
	
	@Override
	public void render(float delta) {
		// Set by dispose, so a frame arriving after disposal does not touch the freed stage or
		// font.
		if(stopRender) {
			return;
		}
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if(stage != null) {
			// Actions run before the labels are updated, so the fade, drift and pulse advance even
			// on frames where the timer expires.
			stage.act();
			
			//限时免体倒计时
			if(isPowerFree) {
				// Once the countdown reaches zero or below, the free-strength display is torn down
				// and the normal strength label returns. Only the game data's free flag is cleared
				// here; the start time is left as it is.
				accumulator.step(delta);
				if(accumulator.getValue() <= 0) {
					powerFreeImg.clearActions();
					powerFreeImg.setVisible(false);
					powerFreeNum.setVisible(false);
					isPowerFree = false;
					strengthLabel.setVisible(true);
					GameManager.getInstance().getGameData().setPowerFree(false);
					
				} else {
					powerFreeNum.setHour(accumulator.getHour());
					powerFreeNum.setMinute(accumulator.getMinute());
					powerFreeNum.setSecond(accumulator.getSecond());
				}
			}
			
			// With a positive strength that differs from tmpStrength, the label shows the "N/20"
			// count in blue; otherwise it shows the mm:ss recovery timer in pink-red. Both
			// branches call flushStr, so the coin and key labels are refreshed every frame as
			// well.
			if(GameManager.getInstance().getGameData().getStrength() > 0 
					&& GameManager.getInstance().getGameData().getStrength() != tmpStrength) {
				flushStr();
				
				strengthLabel.setStyle(ls11);
				strengthLabel.setText(strengthStr);
				// Right-aligned to x = 110 inside the strength panel, using the same measuring
				// approach as flushStr.
				strengthLabel.setPosition(110 - font.getBounds(strengthStr).width ,
						strengthGroup.getHeight() / 2 - font.getBounds(strengthStr).height / 2 - 4);
			} else {
				flushStr();
				
				strengthLabel.setStyle(ls12);
				strengthLabel.setText(stStr);
				strengthLabel.setPosition(110 - font.getBounds(stStr).width ,
						strengthGroup.getHeight() / 2 - font.getBounds(stStr).height / 2 - 4);
			}
			
			stage.draw();
			// Called after stage.draw so this output is drawn on top of the stage's actors.
			drawSysInfo(stage.getSpriteBatch());
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Raised first so render returns early from here on.
		stopRender = true;
		stage.dispose();
		font.dispose();
		super.dispose();
		
		// Only low-performance devices release the atlas here; otherwise ResourceManager keeps it
		// after this screen is gone.
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW)
		   ResourceManager.getInstance().releaseTextureAtlas("thief_first_select");
	}

	@Override
	public void onBack() {
		// The hardware back key leads to the same menu screen as the on-screen back button.
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);
		super.onBack();
	}

	
}
