// Stand-in for the ad/billing SDK's Goods: one product by its sku; the game's subclass grants
// it in onPurchaseSuccess.
package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public abstract class Goods {
	public String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
