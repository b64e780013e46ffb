package com.zenvonia.thief.levels;

import java.util.LinkedHashMap;
import java.util.Map;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zenvonia.thief.host.GameHost;

/**
 * What the level tests share: fingers held at once (one MotionEvent carries every finger down, as
 * Android sends them) and the layer of a type shown on a level's stage.
 */
final class LevelPlay {
	private final GameHost host;
	/**
	 * Insertion order gives each held finger its pointer index in the event.
	 */
	private final Map<Integer, float[]> held = new LinkedHashMap<Integer, float[]>();

	LevelPlay(GameHost host) {
		this.host = host;
	}

	/** Finger {@code id} put down at a stage point (y upward), the others still held. */
	void down(int id, float x, float y) {
		held.put(id, new float[] { x, y });
		send(id, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN);
	}

	void up(int id) {
		send(id, MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP);
		// Removed after sending: an up event still carries the lifting finger.
		held.remove(id);
	}

	private void send(int id, int single, int multi) {
		int n = held.size(), i = 0, index = 0;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (Map.Entry<Integer, float[]> f : held.entrySet()) {
			// The action names the acting finger by its index among the held ones.
			if (f.getKey() == id) index = i;
			props[i] = new PointerProperties();
			props[i].id = f.getKey();
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = f.getValue()[0];
			// Stage y runs upward on an 800-high screen and touch y downward: stage y 72 is sent
			// as 728.
			coords[i].y = 800 - f.getValue()[1];
			i++;
		}
		// A lone finger sends plain DOWN/UP; with more, POINTER_DOWN/UP carries the finger's
		// index, e.g. index 2 gives POINTER_DOWN | 2 << 8.
		int action = n == 1 ? single : multi | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		((AndroidInput) Gdx.input).onTouch(((AndroidGraphics) Gdx.graphics).getView(), e);
		// AndroidInput queues the touch; the stage sees it only in the next frame.
		host.frame();
	}

	/** The actor of this type among the stage's own actors, or null. */
	static <T> T shown(Stage stage, Class<T> type) {
		// Only direct children of the stage's root are searched, not actors inside groups.
		for (Actor a : stage.getActors())
			if (type.isInstance(a)) return type.cast(a);
		return null;
	}
}
