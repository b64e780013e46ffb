package com.zenvonia.thief.entities.common;

/**
 * Called once when a pop-up window's yes button is pressed, or by GameManager.addInterrupt after
 * an interruption (an ad) is over.
 */
public interface KCallback {
	/**
	 * The pop-up callbacks shown call hide() themselves before changing screen.
	 */
	public void onCallback();
}
