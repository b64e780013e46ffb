// Stand-in for the ad/billing SDK's IabHelper (in-app billing helper): there is no billing
// service, so nothing is ever consumed.
package com.doodlemobile.gamecenter.billing.util;

public class IabHelper {
	/** Told when a consume ends; never called here. */
	public interface OnConsumeFinishedListener {
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
	}
}
