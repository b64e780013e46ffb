// Stand-in for the ad/billing SDK's Store (in-app billing): there is no billing service, so
// every purchase ends unpaid and no goods is granted, unless a test has called
// setTestPays(true), and then the goods' onPurchaseSuccess runs.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Store {
	private static final String TAG = "Store";

	private static boolean testPays = false;

	private final Goods[] goods;
	private final Handler billingHandler;

	/**
	 * Only for tests: true makes every later purchase pay.
	 */
	public static void setTestPays(boolean pays) {
		testPays = pays;
	}

	public Store(String base64EncodedPublicKey, Goods... goods) {
		this.goods = goods;
		// Made in DoodleGame's field initialisers, before onCreate: the main looper is there.
		this.billingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				buy(msg.what);
			}
		};
	}

	/**
	 * The message's what is the index of the goods to buy.
	 */
	public Handler getBillingHandler() {
		return billingHandler;
	}

	private void buy(int which) {
		if (which < 0 || which >= goods.length) {
			Log.w(TAG, "no goods at index " + which);
			return;
		}
		Goods g = goods[which];
		if (!testPays) {
			Log.i(TAG, "purchase of " + g.sku + " not paid");
			return;
		}
		g.onPurchaseSuccess(new Purchase(g.sku));
	}

	public void onCreate(Activity activity) {
	}

	public void onDestroy() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean inAppBillingSupported() {
		return false;
	}
}
