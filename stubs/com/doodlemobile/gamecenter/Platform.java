// Stand-in for the ad/billing SDK's Platform (ads, server time, lifecycle): no ad is ever
// ready or shown, the listeners are only kept, and the handler takes the screens' ad messages
// and does nothing visible with them.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static final String TAG = "Platform";

	private static Activity activity;
	private static Handler handler;

	private static String fullAdmobId;
	private static String googleAnalyticsId;
	private static Resources.GetServerTimeListener getServerTimeListener;
	private static Resources.FullScreenTaskBeginListener fullScreenTaskBeginListener;
	private static Resources.GetFullScreenResultListener getFullScreenResultListener;
	private static Resources.FullScreenCloseListener fullScreenCloseListener;
	private static Resources.FullScreenClickListener fullScreenClickListener;
	private static Resources.AdmobFullCloseListener admobFullCloseListener;
	private static Resources.InAppBillingStartConsumeListener inAppBillingStartConsumeListener;

	public static void onCreate(Activity a, boolean showBanner, boolean showFullScreen) {
		activity = a;
	}

	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * One handler on the main looper for every activity; the ad messages (2, 5, 6, 8, 9, 16, 17)
	 * are only logged.
	 */
	public static Handler getHandler(Activity a) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.i(TAG, "ad message " + msg.what + " received, no ad shown");
				}
			};
		}
		return handler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}

	public static void setFull_Admob_ID(String id) {
		fullAdmobId = id;
	}

	public static void setGoogleAnalyticsID(String id) {
		googleAnalyticsId = id;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
		getServerTimeListener = l;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener l) {
		fullScreenTaskBeginListener = l;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener l) {
		getFullScreenResultListener = l;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener l) {
		fullScreenCloseListener = l;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener l) {
		fullScreenClickListener = l;
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener l) {
		admobFullCloseListener = l;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener l) {
		inAppBillingStartConsumeListener = l;
	}
}
