/*
 * Fires a callback a set number of times, once per interval, driven by the owner calling step with
 * each frame's delta. Invalid arguments yield a timer that is already completed and never fires.
 */
package com.zenvonia.thief.entities.common;

public class Timer {
	private float restTime;
	
	private TimerCallback callback;
	
	private boolean isCompleted;
	
	private int count;
	
	private float interval;
	
	public Timer(float interval, int count, TimerCallback callback){
		// Written as !(interval > 0) so NaN is rejected too.
		if(!(interval > 0) || callback == null || count <= 0){
			this.restTime = -1;
			this.callback = null;
			this.isCompleted = true;
			this.count = 0;
			this.interval = 0;
		}
		else{
			this.restTime = interval;
			this.callback = callback;
			this.isCompleted = false;
			this.count = count;
			this.interval = interval;
		}
		
	}
	
	@Override
	public String toString(){
		return "restTime:" + restTime + "  isCompleted:" + isCompleted + "   count" + count;
	}
	
	public Timer(float interval, TimerCallback callback){
		this(interval, 1, callback);
	}
	
	public void step(float deltaTime){
		restTime -= deltaTime;
		// The count check stops an invalid timer, whose callback is null, from firing.
		if(restTime <= 0 && count > 0){
			System.out.println("\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			callback.OnTimer();
			count--;
			// Overshoot is dropped: interval 1 with two 0.6 steps reaches -0.2, then resets to a
			// full 1.
			restTime = interval;
			if(count <= 0){
				isCompleted = true;
			}
		}
	}
	
	public boolean isCompleted(){
		return isCompleted;
	}
	
	public void destroy(){
		callback = null;
	}
}
