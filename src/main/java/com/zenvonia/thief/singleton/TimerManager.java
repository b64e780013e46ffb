package com.zenvonia.thief.singleton;

import com.zenvonia.thief.entities.common.Timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 定时器管理器，每帧由BaseScreen.render推进所有定时器
 * pause/resume and clearAllTimer are independent: clearing keeps the paused state and resuming
 * keeps the timers. Callbacks run inside step, so timers added there wait in a separate list until
 * the step ends (their first step is the next frame), and a clear there stops the step at once.
 */
public class TimerManager {
	private static TimerManager instance;

	private List<Timer> timers = new ArrayList<Timer>();
	// Timers added by callbacks while step is running.
	private List<Timer> added = new ArrayList<Timer>();
	private boolean isPause = false;
	private boolean isStepping = false;

	private TimerManager() {
	}

	/**
	 * Lazily created and not synchronized, so it is meant to be called from one thread only.
	 */
	public static TimerManager getInstance() {
		if (null == instance) {
			instance = new TimerManager();
		}
		return instance;
	}

	/**
	 * Destroys the timers before dropping the instance, so the next getInstance starts empty and
	 * unpaused.
	 */
	public static void releaseInstance() {
		if (null != instance) {
			instance.clearAllTimer();
			instance = null;
		}
	}

	public void addTimer(Timer timer) {
		if (timer == null)
			return;
		if (isStepping) {
			added.add(timer);
		} else {
			timers.add(timer);
		}
	}

	public void step(float delta) {
		// A step reached again from a callback is ignored.
		if (isPause || isStepping)
			return;
		isStepping = true;
		try {
			// A clear from a callback empties timers, which ends the loop; a pause from a callback
			// stops the timers after it for this frame.
			for (int i = 0; i < timers.size() && !isPause; i++) {
				Timer timer = timers.get(i);
				if (!timer.isCompleted()) {
					timer.step(delta);
				}
			}
			// Completed timers are removed in a second pass, after all have stepped, so the index
			// loop never shifts and skips a timer. A timer completed by another's callback is
			// removed here without stepping again.
			Iterator<Timer> it = timers.iterator();
			while (it.hasNext()) {
				Timer timer = it.next();
				if (timer.isCompleted()) {
					timer.destroy();
					it.remove();
				}
			}
		} finally {
			// Reset in finally so a callback that throws does not leave every later step ignored.
			isStepping = false;
			timers.addAll(added);
			added.clear();
		}
	}

	public void pause() {
		isPause = true;
	}

	public void resume() {
		isPause = false;
	}

	/**
	 * Destroys every timer, also those added during the current step; the paused state is kept.
	 */
	public void clearAllTimer() {
		for (Timer timer : timers) {
			timer.destroy();
		}
		for (Timer timer : added) {
			timer.destroy();
		}
		timers.clear();
		added.clear();
	}
}
