package com.zenvonia.thief.host;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zenvonia.thief.MainActivity;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.singleton.GameManager;

/**
 * Runs the real MainActivity under Robolectric and does the GL thread's part: the surface is created and
 * changed (which calls the game's create()), then each frame is drawn into nothing. Time is Robolectric's
 * clock, moved on by each frame, so a test decides how much time passes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	/**
	 * Thirty frames per second; until and run count game time in these steps.
	 */
	public static final float FRAME = 1 / 30f;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/**
	 * A GL10 whose every call does nothing and answers null; it is only passed on to the graphics
	 * callbacks.
	 */
	protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(p, m, a) -> null);

	@Before
	public void startGame() {
		// No natives are loaded; the shadows in this package answer the native methods instead.
		GdxNativesLoader.disableNativesLoading = true;
		// Clips as long as a day: the looping music then adds no work to each frame.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		// Device setup comes before launch, so the game finds it when it starts.
		beforeStart();
		launch();
	}

	/** The activity built as Android starts it, then its surface created and sized: the game's create(). */
	protected void launch() {
		// setup() takes the activity through create, start and resume as Android would.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
		g.onSurfaceCreated(gl, null);
		// 480x800 is the stage size that touch and tap work in.
		g.onSurfaceChanged(gl, 480, 800);
	}

	/** What the device is like before the app starts. */
	protected void beforeStart() {
	}

	/**
	 * Frames until the loading screen has handed over to the menu (screen 2). The asset manager loads on
	 * a real thread, so the loading screen's frames also leave it real time.
	 */
	public void toMenu() {
		until(() -> {
			// Sleeps only on the loading screen, giving the loader thread real time; fails after
			// 60 s of frames.
			if (screenId() == 1) sleepQuietly();
			return screenId() == 2;
		}, 60);
		frame();
	}

	private static void sleepQuietly() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@After
	public void stopGame() {
		// The game's singleton is released, so the next test's launch builds a new one.
		GameManager.releaseInstance();
	}

	/** One frame after {@code seconds} have passed. */
	public void frame(float seconds) {
		// The clock moves and queued main-thread work runs before the frame, so the frame sees the
		// new time.
		ShadowSystemClock.advanceBy(Duration.ofNanos((long) (seconds * 1e9)));
		ShadowLooper.idleMainLooper();
		((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
	}

	public void frame() {
		frame(FRAME);
	}

	/** Frames until the condition holds; fails after {@code seconds} of game time. */
	public void until(BooleanSupplier condition, float seconds) {
		// Checked before each frame, so a condition already true costs no frame.
		for (float t = 0; !condition.getAsBoolean(); t += FRAME) {
			if (t > seconds) throw new AssertionError("not reached in " + seconds + " s");
			frame();
		}
	}

	public void run(float seconds) {
		// run(1) draws about 30 frames, one more or less from float rounding.
		for (float t = 0; t < seconds; t += FRAME)
			frame();
	}

	/** Pressed and released at the centre of an actor on the stage. */
	public void tap(Actor actor) {
		// The centre in stage coordinates, the y-upward space touch takes.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		touch(p.x, p.y);
	}

	/**
	 * From the menu as a player goes: the part's level list at idx (every level open by the game's
	 * own unlock switch), its play button, then the tip's play button. Ends on the game screen (7).
	 */
	public GameLevel startLevel(int part, int idx) {
		GameManager.getInstance().setUnLock();
		GameManager.getInstance().setGamePart(part, idx);
		GameManager.getInstance().changeScreen(4);
		until(() -> screenId() == 4, 5);
		run(1);
		tap(GameHost.<Actor> field(field(GameManager.getInstance(), "screen"), "play"));
		until(() -> screenId() == 5, 5);
		run(1);
		tap(GameHost.<Actor> field(field(GameManager.getInstance(), "levelTip"), "play"));
		until(() -> screenId() == 7, 5);
		frame();
		return field(GameManager.getInstance(), "gameLevel");
	}

	/** From the menu to a started level: startLevel, a tap that ends its guide, then its "ready, go". */
	public GameLevel playLevel(int part, int idx) {
		toMenu();
		GameLevel level = startLevel(part, idx);
		// A tap at the stage centre ends the level's guide.
		touch(240, 400);
		until(() -> level.isGameStart, 3);
		return level;
	}

	/** A lost level shows its lose animation, then, about two seconds later, the defeat layer in its place. */
	public DefeatLayer lost(GameLevel level) {
		// The lose layer must be on the level's stage first; within 2.1 s the defeat layer takes
		// its place and the lose layer leaves the stage.
		until(() -> field(level, "loseLayer") != null, 5);
		Actor lose = field(level, "loseLayer");
		assertSame(level.getStage(), lose.getStage());
		until(() -> field(level, "defeatLayer") != null, 2.1f);
		DefeatLayer defeat = field(level, "defeatLayer");
		assertSame(level.getStage(), defeat.getStage());
		assertNull(lose.getStage());
		return defeat;
	}

	/** Pressed and released at a point of the 480x800 stage (y upward). */
	public void touch(float x, float y) {
		press(x, y);
		release(x, y);
	}

	public void press(float x, float y) {
		motion(MotionEvent.ACTION_DOWN, x, y);
	}

	public void drag(float x, float y) {
		motion(MotionEvent.ACTION_MOVE, x, y);
	}

	public void release(float x, float y) {
		motion(MotionEvent.ACTION_UP, x, y);
	}

	private void motion(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Android's y runs down from the top of the 800-high view, so stage y 600 becomes view y
		// 200.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 800 - y, 0);
		((AndroidInput) Gdx.input).onTouch(((AndroidGraphics) Gdx.graphics).getView(), e);
		// A frame after each event lets the game handle it.
		frame();
	}

	/**
	 * The activity paused as Android pauses it: its pause waits for the GL thread, which draws a frame to
	 * pause the game and, when the activity is finishing, another to dispose it.
	 */
	public void pauseActivity() throws InterruptedException {
		AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
		AtomicBoolean done = new AtomicBoolean();
		// controller.pause() waits on the GL side, so that side runs on its own thread and draws
		// whenever pause or destroy is set.
		Thread glThread = new Thread(() -> {
			while (!done.get())
				if (GameHost.<Boolean> field(g, "pause") || GameHost.<Boolean> field(g, "destroy"))
					g.onDrawFrame(gl);
		});
		glThread.start();
		controller.pause();
		// pause() has returned, so the drawing loop can stop.
		done.set(true);
		glThread.join();
	}

	public void back() {
		activity.onBackPressed();
		frame();
	}

	public int screenId() {
		return GameHost.<Integer> field(GameManager.getInstance(), "currentScreenId");
	}

	/** Reads a field of the game's own objects, to know where to touch and when. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// Walks up the superclasses so inherited private fields are found; the first class
		// declaring the name wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
