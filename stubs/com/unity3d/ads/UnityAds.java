// Stand-in for the Unity Ads SDK's UnityAds (rewarded video): an ad is never ready, and show
// does nothing.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
	public enum UnityAdsError {
		NOT_INITIALIZED, SHOW_ERROR
	}

	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	public static boolean isReady() {
		return false;
	}

	public static void show(Activity activity) {
	}
}
