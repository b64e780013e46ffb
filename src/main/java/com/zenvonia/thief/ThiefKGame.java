/*
 * libGDX entry point whose lifecycle runs through GameManager. Startup registers the game, cancels
 * any pending notification, loads config, applies ad-free and opens the loading screen. Disposal
 * schedules the notification again when it is enabled and releases all four singletons. Rendering
 * passes the unsmoothed frame delta to the current screen.
 */
package com.zenvonia.thief;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public class ThiefKGame extends Game {

	@Override
	public void create() {
		//init check
		GameManager.getInstance().registerGame(this);
		// Any pending notification is cleared while the game runs and set again in dispose.
		GameManager.getInstance().cancelThiefGameNotification();
		GameManager.getInstance().loadConfig();
		// Ads are turned off only when the player is ad-free and ads are still on.
		if(GameManager.getInstance().getGameData().isAdFree() && GameManager.getInstance().isHasAd())
			GameManager.getInstance().setNoAD();
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_LOADING);
	}

	@Override
	public void dispose() {
		super.dispose();
		//close check
		if(GameManager.getInstance().getGameData().isHasNotification()){
            GameManager.getInstance().setThiefGameNotification();
        }
		GameManager.releaseInstance();
		ResourceManager.releaseInstance();
		TimerManager.releaseInstance();
		SoundEffectManager.releaseInstance();
	}

	@Override
	public void pause() {
		// GameManager gets the pause before the current screen does.
		GameManager.getInstance().pause();
		super.pause();
	}

	@Override
	public void render() {
		// Uses libGDX's raw, unsmoothed delta, and draws nothing while no screen is set.
		if (getScreen() != null)
			getScreen().render(Gdx.graphics.getRawDeltaTime());
	}

	@Override
	public void resume() {
		super.resume();
	}
	
}
