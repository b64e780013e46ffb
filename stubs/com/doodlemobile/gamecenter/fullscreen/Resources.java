// Stand-in for the ad/billing SDK's fullscreen Resources: the listener interfaces the game
// implements, and the two full-screen ad objects, which stay null (no ad is ever shown).
package com.doodlemobile.gamecenter.fullscreen;

import android.view.KeyEvent;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Resources {
	public static FullScreen fullScreen;
	public static FullScreen fullScreen_small;

	/**
	 * A full-screen ad; never created here, so it never shows or takes keys.
	 */
	public static class FullScreen {
		public boolean isShowing() {
			return false;
		}

		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return false;
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return false;
		}
	}

	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}

	public interface GetFullScreenResultListener {
		void onFullScreenResultRecived(String msg, int result);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface FullScreenClickListener {
		void onFullScreenClicked();
	}

	public interface AdmobFullCloseListener {
		void onAdmobFullClosed();
	}

	public interface InAppBillingStartConsumeListener {
		void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
				IabHelper.OnConsumeFinishedListener mConsumeFinishedlistener);
	}
}
