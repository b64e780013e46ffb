/*
 * Builds and runs the main menu screen. A libGDX Stage drawn with the shared SpriteBatch holds a
 * drifting background group, two animated character actors, the title, and buttons for daily
 * bonus, an optional flash sale, settings, play and more games, with popGroup and exitGroup
 * layered on top. The constructor first decides whether a saved time sale is still running and
 * seeds the countdown Accumulator. init() then builds the actors, and at most one popup may open
 * automatically. show() starts the background drift, the title bounce and the fade-in; render()
 * ticks the countdown, acts and draws the stage, and runs frame counters that pause the characters
 * before a platform handoff or finishing the activity.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.KExitGame;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.entities.common.KMenuPolice;
import com.zenvonia.thief.entities.common.KMenuThief;
import com.zenvonia.thief.entities.common.KPopWindow2;
import com.zenvonia.thief.entities.common.KSaleNum;
import com.zenvonia.thief.entities.common.KTimeSale;
import com.zenvonia.thief.entities.common.OptionBoard;
import com.zenvonia.thief.entities.common.SignInBoard;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class MenuScreen extends BaseScreen {

	/**
	 * Holds bg1_mask and the four border patches so they move as one; actionBG drifts this group
	 * while the characters stay put.
	 */
	private Group										bgGroup;
	private Image										bg1_light;
	/**
	 * The four border patches sit left, right, above and below bg1_mask, so the 480x800 view stays
	 * covered while the group drifts up to 240 units sideways and 100 vertically.
	 */
	private KImage											bg1_maskL;
	private KImage											bg1_maskR;
	private KImage											bg1_maskT;
	private KImage											bg1_maskB;
	private Image										bg1_mask;
	private Image										title;

	private KMenuThief									kmenuThief;
	private KMenuPolice									kmenuPolice;

	/**
	 * Created in init only when this is not the first open, the network is up and the bonus day
	 * count is not -1, so it may stay null.
	 */
	Image												signin_redpoint;

	SignInBoard											signinBoard;
	OptionBoard											optionBoard;

	/**
	 * Built lazily by showTimeSale and then reused; null until the sale popup is first shown.
	 */
	KTimeSale											timeSale;
	private Image										dailyBonusUp;
	private Image										dailyBonusDown;
	private Image										dailyBonusText;
	/**
	 * An invisible Actor used as the hit area; it spans the button image and the label below it.
	 */
	private Actor										dailyBonusBtn;

	private Image										flashSaleUp;
	private Image										flashSaleDown;
	private KSaleNum									saleNum;
	/**
	 * These flash-sale actors exist only if hasTimeSale was true during init, and render removes
	 * them once the countdown ends.
	 */
	private Actor										flashSaleBtn;

	private Image										settingUp;
	private Image										settingDown;
	private Image										settingText;
	private Actor										settingBtn;

	private ImageButton									moreGame;
	private ImageButton									playGame;

	private KPopWindow2									popWindow2;
	private TextureAtlas								atlas1;

	/**
	 * Added to the stage after every button, so popups draw above the menu and get touches first;
	 * exitGroup is added last, which puts the exit dialog above everything.
	 */
	private Group										popGroup	= new Group();
	private Group										exitGroup	= new Group();

	private KExitGame									exitGame;
	Stage												stage;
	SpriteBatch											batch;

	/**
	 * Counts down the time sale's remaining time; the constructor switches it to decreasing mode
	 * and seeds it.
	 */
	private Accumulator									accumulator	= new Accumulator();

	/**
	 * Set by the more-game click and consumed by render, which defers the platform handoff by a
	 * few frames.
	 */
	public boolean			moreGameBtnDown		= false;
	public boolean			gameFinish			= false;
	public int				moreGameCount		= 0;
	public int				gameFinishCount		= 0;
	/**
	 * True only when the constructor found an unexpired sale; render clears it when the countdown
	 * reaches zero, so the teardown runs once.
	 */
	boolean					hasTimeSale			= false;
	/**
	 * When true, render still draws the stage but skips stage.act, so every action and animation
	 * freezes.
	 */
	boolean					actStop				= false;

	/**
	 * Exists only under the same conditions as the more-game red point in init, so it may stay
	 * null.
	 */
	Image					moregame_redpoint;

	static boolean isFirstOpen;

	public MenuScreen() {
		super();

		batch = GameManager.getInstance().getSpriteBatch();
		// The stage must exist before init() runs, because init adds every actor to it.
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		// 声音单例管理初始化
		SoundEffectManager.getInstance().init();
		SoundEffectManager.getInstance().PlayBGM();

		accumulator.setIncrease(false);
		GameData gameData = GameManager.getInstance().getGameData();
		if (gameData.isHasTimeSale() && gameData.isTimeSaleStart()) {

			long timeSale = gameData.getTimeSaleStartTime();
			long curTime = gameData.getCurrentTime();
			// limit is 24*3600*2 = 172800 and is compared in the units of the stored start time.
			// For example, with 100000 already elapsed, left = 72800 is loaded into the
			// accumulator.
			long limit = 24 * 3600 * 2;
			if (curTime - timeSale >= limit) {
				// An expired sale clears all three saved fields, so later launches skip this
				// check.
				gameData.setHasTimeSale(false);
				gameData.setTimeSaleStart(false);
				gameData.setTimeSaleStartTime(0);
			} else {
				long left = limit - (curTime - timeSale);
				accumulator.setValue(left);
				hasTimeSale = true;
			}
		}

		// init() has to follow the sale check, because it reads hasTimeSale to decide whether to
		// build the flash-sale button.
		init();

		// At most one popup opens automatically, in priority order: a forced daily bonus, then a
		// first visit with a bonus available, network and a valid server day count, then a first
		// visit with an active sale. Each branch clears its own one-shot flag.
		if (GameManager.getInstance().isShowDailyBonus()) {
			GameManager.getInstance().setShowDailyBonus(false);
			showSignInBoard();
		} else if (GameManager.getInstance().getGameData().hasDailyBonus()
				&& GameManager.getInstance().isFirstToMenuShowSignIn()
				&& GameManager.getInstance().hasNetwork()
				&& DGlobalPrefences
						.GetBonusDayCount(DGlobalPrefences.serverTime) != -1) {
			GameManager.getInstance().setFirstToMenuShowSignIn(false);
			showSignInBoard();
		} else if (hasTimeSale
				&& GameManager.getInstance().isFirstToMenuShowTimeSale()) {
			GameManager.getInstance().setFirstToMenuShowTimeSale(false);
			showTimeSale();
		}
	}

	/**
	 * Assumes showOptionBoard has already created the board.
	 */
	public void hideOptionBoard() {
		optionBoard.setVisible(false);
	}

	/**
	 * A reused board is reinitialised and made visible; a new one is initialised and added to
	 * popGroup, where it shows because new actors start visible.
	 */
	public void showOptionBoard() {
		
		if (optionBoard != null) {
			optionBoard.initOptionBoard();
			optionBoard.setVisible(true);
			return;
		} else {
			optionBoard = new OptionBoard(this) {
				@Override
				public void onClose() {
					System.out.println("\ufffd\ufffd\ufffd\u00f4\ufffd\ufffd\u06b9\u0631\ufffd");
					super.onClose();
				}
			};
			optionBoard.initOptionBoard();
			popGroup.addActor(optionBoard);
		}
	}

	/**
	 * Built lazily from atlas1, so this must only run after init has loaded that atlas.
	 */
	private void showNeedNetworking() {
		if (popWindow2 != null) {
			popWindow2.show();
			return;
		}

		popWindow2 = new KPopWindow2(atlas1);
		popGroup.addActor(popWindow2);
		popWindow2.setText("This feature requires", "networking");
		popWindow2.show();
	}

	/**
	 * The popup shares this screen's accumulator, so it shows the same remaining time as the menu
	 * badge.
	 */
	private void showTimeSale() {
		if (timeSale != null) {
			timeSale.show();
		} else {
			TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas(
					"thief_sign_in_and_setting");
			timeSale = new KTimeSale(atlas, accumulator);
			popGroup.addActor(timeSale);
			timeSale.show();
		}
	}

	/**
	 * Requires that showTimeSale has already created the popup.
	 */
	public void hideTimeSale() {
		timeSale.hide();
	}

	public void hideSignInBoard() {
		signinBoard.setVisible(false);
	}

	/**
	 * When closed, the board hides the sign-in red point if the network is down or the server day
	 * count is -1, because the bonus can't be claimed then.
	 */
	public void showSignInBoard() {

		if (signinBoard != null) {
			signinBoard.initSignInBoard();
			signinBoard.setVisible(true);
		} else {
			signinBoard = new SignInBoard(this) {
				@Override
				public void onClose() {
					if (!GameManager.getInstance().hasNetwork()) {
						if (signin_redpoint != null)
							signin_redpoint.setVisible(false);
					} else if (DGlobalPrefences
							.GetBonusDayCount(DGlobalPrefences.serverTime) == -1) {
						if (signin_redpoint != null)
							signin_redpoint.setVisible(false);
					}

					super.onClose();
				}
			};
			signinBoard.initSignInBoard();
			popGroup.addActor(signinBoard);
		}
	}

	/**
	 * The order of the addActor calls sets the draw order: light, characters, bgGroup (masking the
	 * characters), title, buttons, red points, then the popup groups on top.
	 */
	private void init() {

		atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_login");

		Sprite sprite = atlas1.createSprite("bg1_light");
		bg1_light = new Image(sprite);
		stage.addActor(bg1_light);

		kmenuThief = new KMenuThief(
				ResourceManager.getInstance().getTextureAtlas("thief"));
		stage.addActor(kmenuThief);
		// Both characters start off-screen to the left; render resets them once the police actor
		// passes x = 1200.
		kmenuThief.setPosition(-200, 180);

		kmenuPolice = new KMenuPolice(
				ResourceManager.getInstance().getTextureAtlas("jingcha"));
		stage.addActor(kmenuPolice);
		kmenuPolice.setPosition(-1600, 180);

		bgGroup = new Group();
		stage.addActor(bgGroup);

		sprite = atlas1.createSprite("title");
		title = new Image(sprite);
		title.setPosition(37, 460);
		stage.addActor(title);

		sprite = atlas1.createSprite("bg1_mask");
		// The Nearest filter is set on the atlas page texture, so it affects every region stored
		// on that page, not only this sprite.
		sprite.getTexture().setFilter(Texture.TextureFilter.Nearest,
				Texture.TextureFilter.Nearest);
		bg1_mask = new Image(sprite);
		bg1_mask.setPosition(0, 0);
		bgGroup.addActor(bg1_mask);

		NinePatch patch = atlas1.createPatch("bg1_mask_border");
		bg1_maskL = new KImage(patch);
		bg1_maskL.setSize(480, 800);
		bg1_maskL.setPosition(-480, 0);
		bgGroup.addActor(bg1_maskL);

		patch = atlas1.createPatch("bg1_mask_border");
		bg1_maskR = new KImage(patch);
		bg1_maskR.setSize(480, 800);
		bg1_maskR.setPosition(480, 0);
		bgGroup.addActor(bg1_maskR);

		bg1_maskT = new KImage(patch);
		bg1_maskT.setSize(480 * 3, 800);
		bg1_maskT.setPosition(-480, 800);
		bgGroup.addActor(bg1_maskT);

		patch = atlas1.createPatch("bg1_mask_border");
		bg1_maskB = new KImage(patch);
		bg1_maskB.setSize(480 * 3, 800);
		bg1_maskB.setPosition(-480, -800);
		bgGroup.addActor(bg1_maskB);

		// The down image is added before the up image so the up image covers it; the listener
		// swaps their visibility on press and release.
		sprite = atlas1.createSprite("signin_down");
		dailyBonusDown = new Image(sprite);
		dailyBonusDown.setPosition(30, 715);
		stage.addActor(dailyBonusDown);

		sprite = atlas1.createSprite("signin_up");
		dailyBonusUp = new Image(sprite);
		dailyBonusUp.setPosition(30, 715);
		stage.addActor(dailyBonusUp);

		sprite = atlas1.createSprite("bonus_word");
		dailyBonusText = new Image(sprite);
		// Centres the label under the button: x = upX + upWidth/2 - labelWidth/2, and y is 25
		// below the button.
		dailyBonusText.setPosition(dailyBonusUp.getX() + dailyBonusUp.getWidth()
				/ 2 - dailyBonusText.getWidth() / 2, dailyBonusUp.getY() - 25);
		stage.addActor(dailyBonusText);

		// The hit area starts 40 units below the image (675 against 715) and is 40 taller, so taps
		// on the label count too.
		dailyBonusBtn = new Actor();
		dailyBonusBtn.setPosition(30, 675);
		dailyBonusBtn.setSize(dailyBonusUp.getWidth(),
				dailyBonusUp.getHeight() + 40);
		dailyBonusBtn.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				dailyBonusUp.setVisible(false);
				dailyBonusDown.setVisible(true);
				// Calling super keeps ClickListener's press tracking, which clicked() relies on to
				// fire.
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				dailyBonusUp.setVisible(true);
				dailyBonusDown.setVisible(false);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// The sign-in board is only offered with a network; otherwise the shared "requires
				// networking" popup is shown.
				if (GameManager.getInstance().hasNetwork()) {
					showSignInBoard();
				} else {
					showNeedNetworking();
				}
				super.clicked(event, x, y);
			}
		});
		stage.addActor(dailyBonusBtn);

		if (hasTimeSale) {
			sprite = atlas1.createSprite("flash_sale_down");
			flashSaleDown = new Image(sprite);
			flashSaleDown.setPosition(140, 715);
			stage.addActor(flashSaleDown);

			sprite = atlas1.createSprite("flash_sale_up");
			flashSaleUp = new Image(sprite);
			flashSaleUp.setPosition(140, 715);
			stage.addActor(flashSaleUp);

			saleNum = new KSaleNum();
			saleNum.setPosition(flashSaleUp.getX() - 20,
					flashSaleUp.getY() - 25);
			// Shows 23:59:59 until render first copies the real countdown into it.
			saleNum.setHour(23);
			saleNum.setMinute(59);
			saleNum.setSecond(59);
			stage.addActor(saleNum);

			flashSaleBtn = new Actor();
			flashSaleBtn.setPosition(140, 675);
			flashSaleBtn.setSize(flashSaleUp.getWidth(),
					flashSaleUp.getHeight() + 40);
			flashSaleBtn.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					flashSaleUp.setVisible(false);
					flashSaleDown.setVisible(true);
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					flashSaleUp.setVisible(true);
					flashSaleDown.setVisible(false);
					super.touchUp(event, x, y, pointer, button);
				}

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundEffectManager.getInstance().playSound("button");
					showTimeSale();
					super.clicked(event, x, y);
				}
			});
			stage.addActor(flashSaleBtn);
		}

		sprite = atlas1.createSprite("option_down");
		settingDown = new Image(sprite);
		settingDown.setPosition(380, 715);
		stage.addActor(settingDown);

		sprite = atlas1.createSprite("option_up");
		settingUp = new Image(sprite);
		settingUp.setPosition(380, 715);
		stage.addActor(settingUp);

		sprite = atlas1.createSprite("setting_word");
		settingText = new Image(sprite);
		settingText.setPosition(settingUp.getX() + settingDown.getWidth() / 2
				- settingText.getWidth() / 2, settingUp.getY() - 25);
		stage.addActor(settingText);

		settingBtn = new Actor();
		settingBtn.setPosition(380, 675);
		settingBtn.setSize(settingUp.getWidth(), settingUp.getHeight() + 40);
		settingBtn.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				settingUp.setVisible(false);
				settingDown.setVisible(true);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				settingUp.setVisible(true);
				settingDown.setVisible(false);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				System.out.println("\ufffd\ufffd\ufffd\u00fd\ufffd\ufffd\ufffd!");
				SoundEffectManager.getInstance().playSound("button");
				showOptionBoard();
				super.clicked(event, x, y);
			}
		});
		stage.addActor(settingBtn);

		// Places the two buttons symmetrically around x = 240, half the 480 width: play is centred
		// at 126 and more-game at 354.
		float dis2center = 114;
		sprite = atlas1.createSprite("play_up");
		Sprite sprite2 = atlas1.createSprite("play_down");
		playGame = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(sprite2));
		playGame.setPosition(240 - dis2center - playGame.getWidth() / 2, 115);

		playGame.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");

				GameManager.getInstance().changeScreen(StaticValue.SCREEN_FIRST_SELECT);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd\u0461\ufffd\u063d\ufffd\ufffd\ufffd");
				super.clicked(event, x, y);

			}
		});
		stage.addActor(playGame);

		sprite = atlas1.createSprite("moregame_up");
		sprite2 = atlas1.createSprite("moregame_down");
		moreGame = new ImageButton(new TextureRegionDrawable(sprite),
				new TextureRegionDrawable(sprite2));
		moreGame.setPosition(240 + dis2center - moreGame.getWidth() / 2, 115);

		moreGame.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");

				// With a network, the click only raises moreGameBtnDown; render performs the
				// handoff a few frames later.
				if (GameManager.getInstance().hasNetwork()) {
					
					if(moregame_redpoint != null) {
						// Saving the flag as false means init won't create the red point on later
						// visits.
						GameManager.getInstance().getGameData().setNotClickMoreGame(false);
						moregame_redpoint.setVisible(false);
					}
					
					FlurryCounter.flurryLogViewMoreGame();
					moreGameBtnDown = true;
				} else {
					showNeedNetworking();
					System.out.println("MoreGame\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}

				super.clicked(event, x, y);

			}
		});
		stage.addActor(moreGame);

		// Red points are only added when this is not the first open and the network is up; the
		// more-game one also needs the saved "not clicked" flag.
		if (!GameManager.getInstance().getCacheFirstOpen()) {
			if (GameManager.getInstance().hasNetwork()) {
				if(GameManager.getInstance().getGameData().isNotClickMoreGame()) {
					sprite = atlas1.createSprite("red_point_big");
					moregame_redpoint = new Image(sprite);
					moregame_redpoint.setPosition(
							moreGame.getX() + moreGame.getWidth() - 26,
							moreGame.getY() + moreGame.getHeight() - 32);
					stage.addActor(moregame_redpoint);
				}
			}
		}

		if (!GameManager.getInstance().getCacheFirstOpen()) {
			if (GameManager.getInstance().hasNetwork()) {
				if (DGlobalPrefences
						.GetBonusDayCount(DGlobalPrefences.serverTime) != -1) {
					sprite = atlas1.createSprite("red_point_small");
					signin_redpoint = new Image(sprite);
					signin_redpoint.setPosition(dailyBonusUp.getX() + 58,
							dailyBonusUp.getY() + 44);
					stage.addActor(signin_redpoint);
				}
			}
		}
		
		// Added last so popups and the exit dialog draw over the menu and receive input first.
		stage.addActor(popGroup);
		stage.addActor(exitGroup);
	}

	@Override
	public InputProcessor getInputProcessor() {
		return stage;
	}

	/**
	 * Moves the group 100 units/s horizontally (200 * 0.5), bouncing between x -240 and 240, and
	 * 60 to 120 units/s vertically, bouncing between y -100 and 100. A new random vertical speed
	 * is picked at each vertical bounce. For example, delta 0.016 moves it 1.6 sideways.
	 */
	private void actionBG() {

		bgGroup.setPosition(-480, 0);
		bgGroup.addAction(new Action() {
			final float speed = 200;
			float speed_scale = (float) (Math.random() * 0.3 + 0.3f);
			int dir_y = 1;
			int dir_x = 1;

			@Override
			public boolean act(float delta) {
				if (!kmenuThief.stop) {
					bgGroup.translate(dir_x * speed * delta * 0.5f, speed
							* delta * speed_scale * dir_y);
					if (bgGroup.getX() > 240) {
						dir_x = -1;
					}
					if (bgGroup.getX() < -240) {
						dir_x = 1;
					}

					if (bgGroup.getY() > 100) {
						dir_y = -1;
						speed_scale = (float) (Math.random() * 0.3 + 0.3f);
					}
					if (bgGroup.getY() < -100) {
						dir_y = 1;
						speed_scale = (float) (Math.random() * 0.3 + 0.3f);
					}
				}

				// Returning false keeps the action running for the life of the stage; it only
				// idles while kmenuThief.stop is set.
				return false;
			}
		});
	}

	@Override
	public void show() {

		actionBG();

		// The origin is centred so the scale grows from the middle. The title goes from 0.1 to 1.2
		// over 0.5 s, then the chained action in end() settles it to 1.0 over 0.3 s.
		title.setOrigin(title.getWidth() / 2f, title.getHeight() / 2f);
		title.setScale(0.1f);
		ScaleToAction scaleIn = new ScaleToAction() {
			@Override
			protected void end() {
				super.end();
				ScaleToAction scaleBack = new ScaleToAction() {
					@Override
					protected void end() {
						super.end();
					}
				};
				scaleBack.setDuration(0.3f);
				scaleBack.setScale(1.f);
				title.addAction(scaleBack);
			}
		};
		scaleIn.setDuration(0.5f);
		scaleIn.setScale(1.2f);
		title.addAction(scaleIn);

		if (GameManager.getInstance().isHasAd()) {
			Platform.getHandler(GameManager.getInstance().getActivity())
					.sendEmptyMessage(5);
		}

		// Fades the whole stage in by raising the root alpha linearly over 0.5 s; at time 0.1 the
		// alpha is 0.2. Once done, the action sets alpha to exactly 1 and removes itself.
		stage.getRoot().setColor(1, 1, 1, 0);
		stage.getRoot().addAction(new Action() {
			final float delay = 0.5f;
			float time = 0;

			@Override
			public boolean act(float delta) {

				time += delta;

				if (time >= delay) {
					stage.getRoot().setColor(1, 1, 1, 1);
					stage.getRoot().removeAction(this);
				} else {
					stage.getRoot().setColor(1, 1, 1,
							Math.min(1f, time / delay));
				}

				return false;
			}
		});
	}

	@Override
	public void render(float delta) {
		// dispose sets stopRender first, so no frame touches the disposed stage.
		if (stopRender) {
			return;
		}
		// Restarts the character chase loop once the police actor has crossed the screen.
		if (kmenuPolice.getX() > 1200.f) {
			kmenuPolice.init();
			kmenuThief.init();
		}

		if (hasTimeSale) {
			// If the saved sale flag was cleared elsewhere, the value is forced to -1 so the
			// teardown below runs on this frame.
			if (!GameManager.getInstance().getGameData().isHasTimeSale()) {
				accumulator.setValue(-1);
			}

			accumulator.step(delta);
			// The teardown removes the flash-sale actors and hides any open sale popup; clearing
			// hasTimeSale keeps it from running again.
			if (accumulator.getValue() <= 0) {
				hasTimeSale = false;
				GameManager.getInstance().getGameData().setHasTimeSale(false);
				if (timeSale != null) {
					timeSale.hide();
				}
				flashSaleBtn.remove();
				flashSaleDown.remove();
				flashSaleUp.remove();
				saleNum.remove();
			} else {
				saleNum.setHour(accumulator.getHour());
				saleNum.setMinute(accumulator.getMinute());
				saleNum.setSecond(accumulator.getSecond());
			}
		}

		// 黑屏 背景色
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (stage != null) {
			if (!actStop) {
				stage.act();
			}
			stage.draw();

			drawSysInfo(stage.getSpriteBatch());
		}

		super.render(delta);
		// While the flag is set, both blocks increment the count, so it rises by 2 per frame: 2,
		// 4, 6, then 8 on frame four, where 7 > 5 sends the handoff. It then climbs by 1 per frame
		// until it passes 25, about 18 frames later, when the characters resume and the count
		// resets.
		if (moreGameBtnDown) {
			kmenuPolice.stop = true;
			kmenuThief.stop = true;
			moreGameCount++;
			if (moreGameCount > 5) {
				moreGameBtnDown = false;
				Platform.getHandler(GameManager.getInstance().getActivity())
						.sendEmptyMessage(2);
			}
		}
		if (moreGameCount > 0) {
			moreGameCount++;
			if (moreGameCount > 25) {
				kmenuPolice.stop = false;
				kmenuThief.stop = false;
				moreGameCount = 0;
			}
		}
		// Exit is delayed a few frames with the characters stopped, then the activity is finished.
		if (gameFinish) {
			kmenuPolice.stop = true;
			kmenuThief.stop = true;
			gameFinishCount++;
			// The count first exceeds 2 on the third flagged frame.
			if (gameFinishCount > 2) {
				gameFinish = false;
				gameFinishCount = 0;
				kmenuPolice.stop = false;
				kmenuThief.stop = false;
				GameManager.getInstance().getActivity().finish();
			}
		}
	}

	@Override
	public void resize(int width, int height) {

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
		// stopRender must be set before the stage is disposed, so render stops using it.
		stopRender = true;
		stage.dispose();
		kmenuThief.destroy();
		kmenuPolice.destroy();
		if (popWindow2 != null) {
			popWindow2.dispose();
		}
		// The atlases are released only on low-performance devices; otherwise they stay cached for
		// the next visit.
		if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
			ResourceManager.getInstance().releaseTextureAtlas("thief_login");
			ResourceManager.getInstance().releaseTextureAtlas("thief");
			ResourceManager.getInstance().releaseTextureAtlas("jingcha");
		}
	}

	/**
	 * Back closes the sign-in board if it is open. Otherwise it toggles the exit dialog, which is
	 * built once on first use inside the topmost exitGroup.
	 */
	@Override
	public void onBack() {
		System.out.println("MenuOnBack");
		if (signinBoard != null && signinBoard.isVisible()) {
			signinBoard.setVisible(false);
		} else {
			if (exitGame == null) {
				exitGame = new KExitGame(atlas1,this);
				exitGroup.addActor(exitGame);
			}
			if (!exitGame.isShow()) {
				exitGame.show();
				System.out.println("Show Exit");
			} else {
				System.out.println("Hide Exit");
				exitGame.hide();
			}
		}
	}

}
