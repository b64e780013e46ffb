package com.zenvonia.thief;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvonia.thief.host.GameHost;
import com.zenvonia.thief.singleton.GameManager;

/** Touches on the menu, select and shop screens, by the names the screens give their parts. */
public abstract class PlayerHost extends GameHost {
	public Object screen() {
		return field(GameManager.getInstance(), "screen");
	}

	public void tapField(Object owner, String name) {
		tap(GameHost.<Actor> field(owner, name));
	}

	/** Frames until the screen is shown and faded in. */
	public void reach(int screenId) {
		until(() -> screenId() == screenId, 5);
		// 0.6 s lets the fade-in end before the next tap.
		run(0.6f);
	}

	/** Slow drags over the level list, one card to the right each. */
	public void swipe(int cards) {
		for (int i = 0; i < cards; i++) {
			// Pressed near the right edge and dragged left in 10 px steps to x = 40, 40 moves in
			// all.
			press(440, 450);
			for (int x = 430; x >= 40; x -= 10)
				drag(x, 450);
			release(40, 450);
			run(0.5f);
		}
	}

	/** The text of a pop window's first line. */
	public static String text(Object popWindow) {
		// The two labels are joined with nothing between, as in "for" + "10 minutes".
		return GameHost.<Label> field(popWindow, "textLabel").getText().toString()
				+ GameHost.<Label> field(popWindow, "textLabel2").getText();
	}

	/** What was sent to the ad SDK's handler, in order (its stand-in logs each message). */
	public static List<Integer> adMessages() {
		List<Integer> rs = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Platform"))
			rs.add(Integer.valueOf(item.msg.replaceAll("\\D+", " ").trim().split(" ")[0]));
		return rs;
	}

	/** What the billing stand-in was asked to sell, as it logged it. */
	public static List<String> billingLog() {
		List<String> rs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Store"))
			rs.add(item.msg);
		return rs;
	}
}
