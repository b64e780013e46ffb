/*
 * Launches the game with no network and checks the start-up path. The crash handler is installed
 * and ads are off. The first frame shows the loading screen (1), and loading then hands over to
 * the menu. After that, every level config of parts 1 and 2, levels 1 to 10, can be looked up.
 */
package com.zenvonia.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.utils.CrashHandler;
import com.zenvonia.thief.views.MenuScreen;

public class StartTest extends GameHost {
	@Override
	protected void beforeStart() {
		// Runs before the activity is built, so the game finds every network disconnected from the
		// very start.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo net : cm.getAllNetworkInfo())
			shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void launchGoesThroughLoadingToMenu() {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertFalse("ads are off without a network", GameManager.getInstance().isHasAd());
		frame();
		assertEquals(1, screenId());
		toMenu();
		// Screen id 2 must be held by a MenuScreen instance.
		assertTrue(field(GameManager.getInstance(), "screen") instanceof MenuScreen);
		System.out.println("Reached screen " + screenId() + " (" + field(GameManager.getInstance(), "screen").getClass().getSimpleName() + ")");
		for (int part = 1; part <= 2; part++)
			for (int idx = 1; idx <= 10; idx++)
				assertNotNull(GameManager.getInstance().getLevelConfigByPartAndIdx(part, idx));
	}
}
