/*
 * Hook that Timer.step calls each time an interval elapses.
 */
package com.zenvonia.thief.entities.common;

public interface TimerCallback {
	public void OnTimer();
}
