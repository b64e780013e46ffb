package com.zenvonia.thief.entities.common;

/**
 * 可暂停的累加器，关卡用作秒表，界面用作倒计时（setIncrease(false)）
 * A new one is running and counts up from 0. The value is in seconds and is not clamped: a
 * countdown steps below 0, and callers check for <= 0 and set 0 themselves. The value is kept as a
 * double so long countdowns (a two-day sale) don't lose frame deltas to float rounding.
 */
public class Accumulator {
	private double value = 0;
	private boolean isPause = false;
	private boolean isIncrease = true;

	/**
	 * delta is the frame time in seconds. Nothing changes while paused.
	 */
	public void step(float delta) {
		if (isPause)
			return;
		if (isIncrease)
			value += delta;
		else
			value -= delta;
	}

	public void pause() {
		isPause = true;
	}

	public void resume() {
		isPause = false;
	}

	/**
	 * Sets the value back to 0; the paused state and direction are kept.
	 */
	public void clear() {
		value = 0;
	}

	public void setIncrease(boolean isIncrease) {
		this.isIncrease = isIncrease;
	}

	/**
	 * Used to pin the value to a limit, e.g. exactly the timeout.
	 */
	public void setValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return (float) value;
	}

	// Whole hours, e.g. 47 for 47h 59m 59s left; a negative value gives 0 or less.
	public int getHour() {
		return (int) (value / 3600);
	}

	// Minutes within the hour, 0..59.
	public int getMinute() {
		// Example: 3725 s gives 62 whole minutes, and 62 % 60 = 2.
		return (int) (value / 60) % 60;
	}

	// Seconds within the minute, 0..59.
	public int getSecond() {
		return (int) value % 60;
	}

	// Hundredths within the second, 0..99.
	public int getTicks() {
		// Example: 12.345 s gives 1234 hundredths, and 1234 % 100 = 34.
		return (int) (value * 100) % 100;
	}
}
