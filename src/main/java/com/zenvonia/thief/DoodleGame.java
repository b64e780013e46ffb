/*
 * Base Android activity that wires the game into the billing store, the ad platform, analytics and
 * server time. Seven goods are built from parallel SKU tables and given to the store, and
 * purchase() turns a pack index into a message on the store's billing handler. onCreate registers
 * platform listeners that log ad events, replace the local-time fallback with server time, and
 * start consuming purchases. The lifecycle methods forward to the platform, Flurry and the store,
 * and onDestroy also releases the game singletons.
 */
package com.zenvonia.thief;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Random;

public class DoodleGame extends AndroidApplication {
	private final static String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	/**
	 * Product IDs in pack order; index i here lines up with index i in the three reward tables
	 * below and with the MSG_ constants.
	 */
	private static final String SKU_ID[] = { "thiefking_199", "thiefking_499", "thiefking_999", "thiefking_1999",
			"thiefking_4999", "thiefking_9999", "thiefking_lto" };

	/**
	 * Coins granted per pack; each nonzero amount differs from the others, which lets HintGoods
	 * tell packs apart by amount alone.
	 */
	private static final int SKU_NUM1[] = { 50, 130, 300, 650, 1700, 3500, 0 };
	/**
	 * Keys granted per pack, passed as HintGoods' key argument; only the limited-time pack gives
	 * any (2).
	 */
	private static final int SKU_NUM2[] = { 0, 0, 0, 0, 0, 0, 2 };
	/**
	 * Strength granted per pack, passed as the hp argument; for example, index 6 yields 0 coins, 2
	 * keys and 50 strength.
	 */
	private static final int SKU_NUM3[] = { 0, 0, 0, 0, 0, 0, 50 };
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Only the first, cheapest pack is built with adFree false; every other pack also removes ads
	 * when bought.
	 */
	private Goods[] goodsArray = { new HintGoods(this, SKU_ID[0], SKU_NUM1[0], SKU_NUM2[0], SKU_NUM3[0], false),
			new HintGoods(this, SKU_ID[1], SKU_NUM1[1], SKU_NUM2[1], SKU_NUM3[1], true),
			new HintGoods(this, SKU_ID[2], SKU_NUM1[2], SKU_NUM2[2], SKU_NUM3[2], true),
			new HintGoods(this, SKU_ID[3], SKU_NUM1[3], SKU_NUM2[3], SKU_NUM3[3], true),
			new HintGoods(this, SKU_ID[4], SKU_NUM1[4], SKU_NUM2[4], SKU_NUM3[4], true),
			new HintGoods(this, SKU_ID[5], SKU_NUM1[5], SKU_NUM2[5], SKU_NUM3[5], true),
			new HintGoods(this, SKU_ID[6], SKU_NUM1[6], SKU_NUM2[6], SKU_NUM3[6], true), };

	/**
	 * Field initializers run in textual order, so the key and goodsArray are already set when the
	 * store is built here.
	 */
	private Store store = new Store(base64EncodedPublicKey, goodsArray);

	/**
	 * Sends the pack index as an empty message to the store's billing handler; any value outside 0
	 * to 6 is silently ignored.
	 */
	public void purchase(int which) {
		System.out.println("是否支持支付:" + store.inAppBillingSupported());
		switch (which) {
		case MSG_199:
			billHandler.sendEmptyMessage(MSG_199);
			break;
		case MSG_499:
			billHandler.sendEmptyMessage(MSG_499);
			break;
		case MSG_999:
			billHandler.sendEmptyMessage(MSG_999);
			break;
		case MSG_1999:
			billHandler.sendEmptyMessage(MSG_1999);
			break;
		case MSG_4999:
			billHandler.sendEmptyMessage(MSG_4999);
			break;
		case MSG_9999:
			billHandler.sendEmptyMessage(MSG_9999);
			break;
		case MSG_000:
			billHandler.sendEmptyMessage(MSG_000);
			break;
		default:
			break;
		}
	}

	public static final int MSG_199 = 0;
	public static final int MSG_499 = 1;
	public static final int MSG_999 = 2;
	public static final int MSG_1999 = 3;
	public static final int MSG_4999 = 4;
	public static final int MSG_9999 = 5;
	public static final int MSG_000 = 6;

	/**
	 * Declared after store, so the store exists when its handler is fetched during field
	 * initialization.
	 */
	public final Handler billHandler = store.getBillingHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long t = System.currentTimeMillis();
		// Seeded with the current time; the 0.5 threshold picks either full-screen ad ID with
		// about even odds.
		Random rd = new Random(t);

		if (rd.nextFloat() >= 0.5f) {
			Platform.setFull_Admob_ID("YOUR_ADMOB_FULL_ID_1");
		} else {
			Platform.setFull_Admob_ID("YOUR_ADMOB_FULL_ID_2");
		}

		Platform.setGoogleAnalyticsID("YOUR_GOOGLE_ANALYTICS_ID");
		Platform.onCreate(this, false, true);

		
		// The store is started only after the platform has been set up.
		store.onCreate(this);

		long ctime = System.currentTimeMillis();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println("++++++++++++++++++++本地时间[" + sf.format(ctime) + "]+++++++++++++++++++++");
		// Local time in seconds serves as the fallback until the server-time callback overwrites
		// it.
		DGlobalPrefences.serverTime = ctime / 1000;
		/*
		 * 获取服务器时间，存入全局变量中
		 */
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

			@Override
			public void onServerTimeRecived(long servertime) {
				Log.e("ServerTime", "ServerTime: " + servertime);

				// Any negative value counts as failure and leaves the local-time value in place.
				if (servertime == -1 || servertime < 0) {

					Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");

				} else {
					// The stored value is server seconds plus the device's time-zone offset, while
					// the printed date below uses the raw value times 1000 to get milliseconds.
					DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
					
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					System.out.println("===============服务器时间["+sf.format(servertime * 1000l) + "]===============");
				}
			}
		});

		/*
		 * 全屏广告任务开始的通知
		 */
		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {

			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
			}
		});

		/*
		 * 全屏广告结果回调
		 */
		Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {

			@Override
			public void onFullScreenResultRecived(String msg, int result) {
				Log.e("FullScreen", "Result is: " + msg);
			}
		});

		/*
		 * 全屏广告关闭回调
		 */
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");
			}
		});

		/*
		 * 全屏广告点击回调
		 */
		Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {

			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen", "FullScreen Clicked!");
			}
		});

		/*
		 * Admob全屏广告关闭回调
		 */
		Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {

			@Override
			public void onAdmobFullClosed() {
				Log.e("Admob", "Admob Closed!");
			}
		});

		/*
		 * 开始消耗订单前调用此回调
		 */
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {

			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
					IabHelper.OnConsumeFinishedListener mConsumeFinishedlistener) {
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
				try {
					// Consumption starts only when helper, purchase and listener are all non-null;
					// otherwise the three values are logged and nothing is consumed.
					if (mHelper != null && purchase != null && mConsumeFinishedlistener != null) {
						mHelper.consumeAsync(purchase, mConsumeFinishedlistener);
					} else {
						Log.e("DoodleStore", "StartConsumeListener failed, mHelper = "
								+ mHelper + ", purchase = " + purchase + ", mConsumeFinishedlistener = " + mConsumeFinishedlistener);
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException from the helper is printed and swallowed, so the
					// purchase stays unconsumed.
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the store takes the billing result, the result is not passed to the superclass.
		if (store.onActivityResult(requestCode, resultCode, data)) {
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens a Flurry session that onStop closes.
		FlurryAgent.onStartSession(this, FLURRY_ID);
		Platform.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		// Singletons are released only after the platform and the store shut down.
		super.onDestroy();
		Platform.onDestroy();
		store.onDestroy();
		SoundEffectManager.releaseInstance();
		GameManager.releaseInstance();
		ResourceManager.releaseInstance();
		TimerManager.releaseInstance();
	}

}
