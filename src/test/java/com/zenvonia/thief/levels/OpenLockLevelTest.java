/*
 * Plays level 1-10 with a simulated accelerometer. beforeStart adds the sensor so the level
 * receives tilt events. In each round, steered sends one tilt event per check until the cross is
 * within half the level's distance of its target, and then a touch taps. Rounds repeat until
 * isFinish, and then the saved best grade is checked.
 */
package com.zenvonia.thief.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

public class OpenLockLevelTest extends GameHost {
	private Sensor accelerometer;

	/** The phone has an accelerometer, so libGDX's AndroidInput registers its listener on resume. */
	@Override
	protected void beforeStart() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * Tilts the phone so that the cross's next speed heads for the spot (the level does
	 * speed' = (speed - scale * tilt) * friction each frame); true once the cross is well inside the spot.
	 */
	private boolean steered(GameLevel level) {
		Actor cross = field(level, "cross");
		float[] err = { GameHost.<Float> field(level, "target_pos_x") - cross.getX(),
				GameHost.<Float> field(level, "target_pos_y") - cross.getY() };
		if (Math.hypot(err[0], err[1]) < GameHost.<Float> field(level, "distance") / 2)
			return true;
		float scale = field(level, "scaleRate"), friction = 1 - FRAME * 5;
		// Only x and y are set; the third value, z, stays 0.
		float[] tilt = new float[3];
		for (int a = 0; a < 2; a++) {
			// want is the speed that would close 30% of this axis's error in one frame. It is
			// capped at 250 either way so that a far target does not produce a huge tilt.
			float want = MathUtils.clamp(err[a] / FRAME * 0.3f, -250, 250);
			// This solves want = (speed - scale * tilt) * friction for tilt. For example, speed
			// 100, want 80, friction 0.8 and scale 2 give tilt (100 - 80 / 0.8) / 2 = 0.
			tilt[a] = (GameHost.<Float> field(level, a == 0 ? "speed_x" : "speed_y") - want / friction) / scale;
		}
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilt).build());
		return false;
	}

	@Test
	public void tiltingTheCrossOntoTheSpotAndTappingWins() {
		toMenu();
		GameLevel level = startLevel(1, 10);
		touch(240, 400); // ends the guide
		while (!GameHost.<Boolean> field(level, "isFinish")) {
			until(() -> field(level, "isRoundStart"), 5);
			until(() -> steered(level), 5);
			touch(240, 400);
		}
		until(() -> screenId() == 8, 5);
		int grade = field(level, "evaluate_level");
		assertTrue(grade >= 1);
		assertEquals(grade, GameManager.getInstance().getGameData().getLevelBestData(1, 10).levelBestEvaluate);
	}
}
