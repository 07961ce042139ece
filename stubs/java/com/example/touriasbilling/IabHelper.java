package com.example.touriasbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the in-app billing service of the billing module (the store's billing service is
 * not rebuilt). No store is reached: every product reads as not purchased and every purchase flow
 * ends unpaid at once. Nothing can switch it to paid.
 */
public class IabHelper {

	/** Called when a purchase flow ends. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean pPurchased, String pSku);
	}

	private final Context mContext;

	public IabHelper(Context pContext) {
		mContext = pContext.getApplicationContext();
	}

	/**
	 * @return always false: nothing is ever bought
	 */
	public boolean isPurchased(String pSku) {
		return false;
	}

	/**
	 * Ends the flow at once as not purchased; the request code is never answered through
	 * onActivityResult.
	 */
	public void launchPurchaseFlow(Activity pActivity, String pSku, int pRequestCode, OnIabPurchaseFinishedListener pListener) {
		Log.i("IabHelper", "purchase of " + pSku + " in " + mContext.getPackageName() + ": billing unavailable, not purchased");
		if (pListener != null) {
			pListener.onIabPurchaseFinished(false, pSku);
		}
	}

	/**
	 * @return false: no purchase flow is ever pending, so no result is handled
	 */
	public boolean handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		return false;
	}
}
