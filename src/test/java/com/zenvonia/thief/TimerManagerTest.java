/*
 * Checks TimerManager's stepping rules with Timers whose callbacks record a name. One test covers
 * timers added from inside a callback and a clear made from inside one; the other covers pause and
 * resume. The manager is a singleton shared by both tests, so it is released after each one.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.singleton.TimerManager;

/** The rules the levels' timers rest on; plain JUnit, no game. */
public class TimerManagerTest {
	private final TimerManager timers = TimerManager.getInstance();
	private final List<String> fired = new ArrayList<String>();

	/**
	 * Builds a timer that appends name to fired; count sets how many times it fires, as the
	 * assertions count them.
	 */
	private Timer timer(final String name, int count) {
		return new Timer(1, count, () -> fired.add(name));
	}

	@After
	public void release() {
		TimerManager.releaseInstance();
	}

	@Test
	public void timersAddedFromACallbackRunLaterAndAClearFromOneStepsNoClearedTimer() {
		timers.addTimer(new Timer(1, () -> {
			fired.add("a");
			timers.addTimer(timer("added", 2));
		}));
		// This step fires a and adds the new timer, which the same step does not run.
		timers.step(1);
		assertEquals("[a]", fired.toString());
		timers.step(1);
		timers.step(1);
		timers.step(1);
		assertEquals("the added timer runs both its later steps", "[a, added, added]", fired.toString());

		fired.clear();
		timers.addTimer(new Timer(1, () -> {
			fired.add("change screen");
			// The clear drops both the timer added just before it and the one added beside it, so
			// neither fires in the running step or the next one.
			timers.addTimer(timer("added before the clear", 1));
			timers.clearAllTimer();
		}));
		timers.addTimer(timer("cleared", 1));
		timers.step(1);
		timers.step(1);
		assertEquals("[change screen]", fired.toString());
	}

	@Test
	public void pauseStopsAllTimersAndOnlyResumeRestartsThem() {
		timers.addTimer(timer("one", 1));
		timers.addTimer(timer("two", 1));
		timers.pause();
		timers.step(5);
		assertEquals("[]", fired.toString());
		timers.resume();
		timers.step(1);
		assertEquals("[one, two]", fired.toString());

		fired.clear();
		// Pause first, clear after: the timer added for the next screen stays stopped until
		// resume.
		timers.pause();
		timers.clearAllTimer();
		timers.addTimer(timer("next screen", 1));
		timers.step(1);
		assertEquals("a clear keeps the pause", "[]", fired.toString());
		timers.resume();
		timers.step(1);
		assertEquals("[next screen]", fired.toString());
	}
}
