/*
 * Screen that calls realChangeScreen with the stored id on its first render.
 */
package com.zenvonia.thief.views;

import com.zenvonia.thief.singleton.GameManager;

public class TransScreen extends BaseScreen {
	private int screenId;
	private boolean hasChanged = false;
	public TransScreen(int screenId) {
		this.screenId = screenId;
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// hasChanged makes the switch happen only once, even if further frames render here.
		if(!hasChanged) {
			hasChanged = true;
			System.out.println("切换空场景");
			GameManager.getInstance().realChangeScreen(this.screenId);
		}
	}
}
