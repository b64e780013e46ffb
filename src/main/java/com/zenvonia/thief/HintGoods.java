/*
 * Grants the rewards of one purchased pack and logs the sale to analytics. The coin amount doubles
 * as the pack's identity: it chooses the analytics event, with 0 meaning the limited-time offer.
 */
package com.zenvonia.thief;

import android.app.Activity;

import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class HintGoods extends Goods {
	
	private int money;
	private int key;
	private int hp;
	private boolean adFree;

	public HintGoods(Activity activity, String sku, int money, int key,
			int hp, boolean adFree) {
		super(sku);
		this.money = money;
		this.key = key;
		this.hp = hp;
		this.adFree = adFree;
	}

	@Override
	public void onPurchaseSuccess(Purchase purchase) {
		System.out.println("购买了" + sku);
		// The ad-free flag is set and ads turned off only on the first qualifying purchase.
		if (adFree && ! GameManager.getInstance().getGameData().isAdFree()) {
			GameManager.getInstance().getGameData().setAdFree(true);
			GameManager.getInstance().setNoAD();
		}
		if (money != 0) {
			GameManager.getInstance().addMoney(money);
		}
		if (hp != 0) {
			GameManager.getInstance().addStrength(hp);
		}
		// Only the limited-time pack carries keys, so buying it also ends the time sale.
		if (key != 0) {
			GameManager.getInstance().getGameData().setHasTimeSale(false);
			GameManager.getInstance().addKey(key);
		}
		
		// The coin amounts 50 to 3500 map to coin-pack indexes 0 to 5; an amount not listed is
		// only printed as an error after the rewards were already granted.
		switch(money){
		case 0://time limit sale
			FlurryCounter.flurryLogLTOBuy();
			FlurryCounter.flurryLogLTOLevel(GameManager.getInstance().getGameData().getMaxLevel());
			break;
		case 50://price 1.99
			FlurryCounter.flurryLogBuyCoinBuy(0);
			break;
		case 130://price 4.99
			FlurryCounter.flurryLogBuyCoinBuy(1);
			break;
		case 300:
			FlurryCounter.flurryLogBuyCoinBuy(2);
			break;
		case 650:
			FlurryCounter.flurryLogBuyCoinBuy(3);
			break;
		case 1700:
			FlurryCounter.flurryLogBuyCoinBuy(4);
			break;
		case 3500:
			FlurryCounter.flurryLogBuyCoinBuy(5);
			break;
		default:
			System.out.println("购买异常!");
			break;
		}
		
	}
}
