/*
 * Shows an animated loading scene while an AssetManager loads the game's audio and, on capable
 * devices, its image atlases, then switches to the menu screen. The constructor sets the
 * performance level, queues the assets and builds the scene. Each render call advances the manager
 * and the animations. Once every asset is loaded and at least maxDelayTime seconds have passed,
 * the manager is handed to ResourceManager and SoundEffectManager. dispose frees only the stage
 * and the loading atlas, because the manager is still in use after the handover.
 */
package com.zenvonia.thief.views;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.entities.common.KProgressBar;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading screen. It queues the game assets, shows an animated progress bar for at least
 * maxDelayTime seconds, then hands the AssetManager on and changes to the menu screen.
 */
public class LoadingScreen extends BaseScreen {
	SpriteBatch batch;
	AssetManager manager;
	Stage stage;
	private TextureAtlas atlas;
	private Image bg, loading;
	private KProgressBar progressBar;
	private Image glass;
	BitmapFont.TextBounds bound1, bound2;
	float delayTime = 0;
	/**
	 * Minimum time in seconds the screen stays up, and the time the progress bar takes to fill.
	 */
	final float maxDelayTime = 5;
	float percent = 0;

	private Image[] points = new Image[3];
	private Group topGroup = new Group();
	private Group bottomGroup = new Group();
	/**
	 * Coin and diamond images in removal order, shuffled by randomImg, so the last entry is
	 * removed first.
	 */
	private List<Image> allImg = new ArrayList<Image>();
	private int num = 0;
	private final float point_delay_time = 0.4f;
	private float point_delay = 0f;

	private final float thief_anim_delay_time = 0.24f;
	private float thief_anim_delay = 0;

	boolean thief_flag = true;

	/**
	 * The first-open flag is copied into the cached flag and then cleared, so later code can still
	 * tell that this launch was the first one.
	 */
	public LoadingScreen() {
		if (GameManager.getInstance().isFirstOpen()) {
			GameManager.getInstance().setCacheFirstOpen(true);
			GameManager.getInstance().setIsFirstOpen(false);
		} else {
			GameManager.getInstance().setCacheFirstOpen(false);
		}

		batch = GameManager.getInstance().getSpriteBatch();
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false,
				batch);

		manager = new AssetManager();

		long mem = 0;

		// On desktop, mem stays 0, so the 50 MB test below fails and performance is always set to
		// low.
		if (!GameManager.getInstance().isDesktop) {

			ActivityManager am = (ActivityManager) GameManager.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);                   	//内存信息存放到mi中
			System.out.println("可用内存:"+mi.availMem);

			mem = mi.availMem;

		}

		// High performance needs all three conditions; for example, a 720x1280 screen with 40 MB
		// available is still set to low.
		if (Gdx.graphics.getWidth() >= 480
				&& Gdx.graphics.getHeight() >= 800 && mem >= 50 * 1024 * 1024) { // 50Mb
			GameManager.getInstance().setPerformance(GameManager.PERFORMANCE_HIGH);
		} else {
			GameManager.getInstance().setPerformance(GameManager.PERFORMANCE_LOW);
		}

		// The image atlases are queued only above PERFORMANCE_LOW; the music and sound effects
		// below are queued at every level.
		if (GameManager.getInstance().getPerformance() > GameManager.PERFORMANCE_LOW) {
			manager.load("data/images/thief_thumbnail_first/thief_thumbnail_first.atlas", TextureAtlas.class);
			manager.load("data/images/thief_thumbnail_second/thief_thumbnail_second.atlas", TextureAtlas.class);
			manager.load("data/images/thief_common/thief_common.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief_login/thief_login.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief_select/thief_select.atlas",
					TextureAtlas.class);
			manager.load(
					"data/images/thief_sign_in_and_setting/thief_sign_in_and_setting.atlas",
					TextureAtlas.class);
			manager.load(
					"data/images/thief_evaluate/thief_evaluate.atlas",
					TextureAtlas.class);
			manager.load(
					"data/images/thief_defeat_layer/thief_defeat_layer.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief_pause/thief_pause.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief/thief.atlas", TextureAtlas.class);
			manager.load("data/images/jingcha/jingcha.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief_tip/thief_tip.atlas",
					TextureAtlas.class);
			manager.load("data/images/thief_shop/thief_shop.atlas",
					TextureAtlas.class);
		}

		manager.load("data/audio/music/startmenubgm.ogg", Music.class);

			for (String name : SoundEffectManager.SoundNameOgg) {
				manager.load("data/audio/sounds/" + name + ".ogg", Sound.class);
			}

            for (String name : SoundEffectManager.SoundNameWav) {
                manager.load("data/audio/sounds/" + name + ".wav", Sound.class);
            }

		// The loading atlas is loaded directly rather than through the manager, so the scene can
		// be drawn before anything else is loaded; linear filtering smooths scaled sprites.
		atlas = new TextureAtlas(
				Gdx.files.internal("data/images/thief_loading/thief_loading.atlas"));
		for (Texture t : atlas.getTextures()) {
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}

		bg = new Image(atlas.createSprite("bg2"));
		stage.addActor(bg);
		bg.setPosition(240 - bg.getWidth() / 2,
				470 - bg.getHeight() / 2);

		loading = new Image(atlas.createSprite("loading"));
		loading.setPosition(80, 230);
		stage.addActor(loading);

		float init_x = 335;
		float init_y = 230;
		float delta_x = 20;
		// The three dots sit at x 335, 355 and 375 and stay hidden until showPoint reveals them.
		for (int i = 0; i < 3; i++) {
			points[i] = new Image(atlas.createSprite("point"));
			points[i].setPosition(i * delta_x + init_x, init_y);
			points[i].setVisible(false);
			stage.addActor(points[i]);
		}

		progressBar = new KProgressBar(atlas);
		progressBar.setSize(400, 20);
		progressBar.setPosition(40, 190);
		stage.addActor(progressBar);

		glass = new Image(atlas.createSprite("glass"));
		// The glass marker tracks the fill edge: with the bar at x 40 and width 400, it is centred
		// on x 22 at 0 percent and on x 418 at 100 percent.
		glass.setPosition(progressBar.getX() + 2 - glass.getWidth() / 2 - 20
				+ (progressBar.getWidth() - 4) * percent, progressBar.getY());
		stage.addActor(glass);

		topGroup.setPosition(
				240,
				520);
		stage.addActor(topGroup);

		bottomGroup.setPosition(
				240,
				450);
		stage.addActor(bottomGroup);

		for (int i = 0; i < 10; i++) {
			Image money = new Image(atlas.createSprite("money"));
			// Each image is centred within ±45 horizontally and ±10 vertically of its group's
			// origin.
			money.setPosition(
					(float) (90 * Math.random() - 45 - money.getWidth() / 2),
					(float) (20 * Math.random() - 10 - money.getHeight() / 2));
			// Each image joins the top or bottom group with even odds.
			if (Math.random() > 0.5) {
				topGroup.addActor(money);
			} else {
				bottomGroup.addActor(money);
			}
			allImg.add(money);
		}

		for (int i = 0; i < 10; i++) {
			Image diamond = new Image(atlas.createSprite("diamond"));
			diamond.setPosition((float) (90 * Math.random() - 45 - diamond.getWidth() / 2),
					(float) (20 * Math.random() - 10 - diamond.getHeight() / 2));
			if (Math.random() > 0.5) {
				topGroup.addActor(diamond);
			} else {
				bottomGroup.addActor(diamond);
			}
			allImg.add(diamond);
		}
		// Shuffling also brings each image to the front in turn, so the image removed first is the
		// one drawn on top in its group.
		randomImg();
	}

	@Override
	public void render(float delta) {
		// The screen is cleared before the stopRender check, so a disposed screen still draws a
		// blank frame.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (stopRender) {
			return;
		}

		super.render(delta);

		point_delay += delta;
		if (point_delay >= point_delay_time) {
			// num cycles 0, 1, 2, 3 every 0.4 s, so the dots go from none to three over a 1.6 s
			// loop; subtracting the interval keeps the leftover time.
			num = (num + 1) % 4;
			showPoint(num);
			point_delay -= point_delay_time;
		}

		thief_anim_delay += delta;
		// One image is removed every 0.24 s, so all 20 are gone after about 4.8 s; later ticks
		// hide both groups.
		if (thief_anim_delay >= thief_anim_delay_time) {
			thief_flag = !thief_flag;
			removeOneImg();
			thief_anim_delay -= thief_anim_delay_time;
		}

		stage.act(delta);
		stage.draw();



		delayTime += delta;
		// The bar follows elapsed time only, not load progress; after 2 s, percent is 0.4 and the
		// bar is set to 40.
		percent = Math.min(1, delayTime / maxDelayTime);
		progressBar.setPercent(100 * percent);
		glass.setPosition(progressBar.getX() + 2 - glass.getWidth() / 2 - 20
				+ (progressBar.getWidth() - 4) * percent, progressBar.getY());

		// manager.update() comes first so it runs every frame; with the operands swapped, loading
		// would not advance until the delay ran out.
		if (manager.update() && delayTime >= maxDelayTime) {
			System.out.println("\ufffd\ufffd\u0534\u0524\ufffd\ufffd\ufffd");

			// The manager is shared from here on, and SoundEffectManager needs it before init is
			// called.
			ResourceManager.getInstance().setAssetManager(manager);
			SoundEffectManager.getInstance().setAssetManager(manager);
			SoundEffectManager.getInstance().init();

			GameManager.getInstance().changeScreen(StaticValue.SCREEN_MENU);

			// With ads enabled, closing a full-screen ad records a count, and closing the other ad
			// type also resumes TimerManager; then a message with what 9 and the value false is
			// sent to the Platform handler.
			if (GameManager.getInstance().isHasAd()) {
			    Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
					
					@Override
					public void onFullSCreenClosed() {
						FlurryCounter.flurryLogViewDoodleAdsShow();
					}
				});
			    Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
					
					@Override
					public void onAdmobFullClosed() {
						TimerManager.getInstance().resume();
						FlurryCounter.flurryLogViewAdmobAdsShow();
					}
				});
				Message msg_hide = Platform.getHandler(Platform.getActivity()).obtainMessage(
						9, false);
				Platform.getHandler(Platform.getActivity()).sendMessage(msg_hide);
			}
		} else {
			// System info is drawn only while loading continues.
			drawSysInfo(stage.getSpriteBatch());
		}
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
		// stopRender is set first so that render returns early; the atlas is set to null so it is
		// not disposed twice.
		this.stopRender = true;
		if (stage != null) {
			stage.dispose();
		}
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}
	}

	private void randomImg() {
		List<Image> tmpList = new ArrayList<Image>();
		while (allImg.size() > 0) {
			// Each pass takes a random remaining image, so after n passes the new list is a full
			// permutation and allImg is empty.
			int idx = (int) (allImg.size() * Math.random());
			tmpList.add(allImg.get(idx));
			allImg.get(idx).toFront();
			allImg.remove(idx);
		}
		allImg = tmpList;
	}

	private void removeOneImg() {
		// Once the list is empty, every later call hides both groups again.
		if (allImg.size() > 0) {
			allImg.get(allImg.size() - 1).setVisible(false);
			allImg.get(allImg.size() - 1).remove();
			allImg.remove(allImg.size() - 1);
		} else {
			topGroup.setVisible(false);
			bottomGroup.setVisible(false);
		}
	}

	private void showPoint(int num) {
		// The first num dots are shown and the rest hidden; for example, num 2 shows dots 0 and 1,
		// and num 0 hides all three.
		for (int i = 0; i < num; i++) {
			points[i].setVisible(true);
		}
		for (int i = num; i < 3; i++) {
			points[i].setVisible(false);
		}
	}
}
