// Stand-in for the ad/billing SDK's billing Purchase: the record of one paid product, made
// only by the Store stand-in when a test sets it to pay.
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {
	String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}
}
