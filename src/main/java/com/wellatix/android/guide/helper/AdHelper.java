package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.touriasbilling.IabHelper;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.BuyPremiumAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads versus premium: ads are shown unless the premium (ad-free) product has been bought through
 * the store's billing. The purchase result comes back with request code 10001.
 */
public class AdHelper {

	/** Product id of the ad-free premium version. */
	public static final String SKU_PREMIUM = "premium";
	/** Request code of the purchase flow; the activities forward results with it to onResult. */
	public static final int RC_REQUEST = 10001;

	private static IabHelper sBillingHelper;

	private static synchronized IabHelper getBillingHelper(Context pContext) {
		if (sBillingHelper == null) {
			sBillingHelper = new IabHelper(pContext);
		}
		return sBillingHelper;
	}

	/**
	 * @return true unless premium has been bought
	 */
	public static boolean isShowAds(Context pContext) {
		return !getBillingHelper(pContext).isPurchased(SKU_PREMIUM);
	}

	/**
	 * Hands a purchase result (request code 10001) to the billing.
	 */
	public static void onResult(int pRequestCode, int pResultCode, Intent pData) {
		if (sBillingHelper != null) {
			sBillingHelper.handleActivityResult(pRequestCode, pResultCode, pData);
		}
	}

	/**
	 * Offers the premium version. Without an activity (DisplayController.handle(Context, item))
	 * there is no window to show the dialog in, so nothing happens.
	 */
	public static void showPremiumDialog(final Activity pActivity) {
		if (pActivity == null) {
			Log.w("AdHelper", "showPremiumDialog without an activity");
			return;
		}
		List<String> aRows = new ArrayList<String>();
		aRows.add(pActivity.getString(R.string.premium_buy));
		aRows.add(pActivity.getString(R.string.premium_later));
		// BuyPremiumAdapter writes its rows in white and grey, which the dark dialog keeps readable
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(pActivity, AlertDialog.THEME_HOLO_DARK);
		aBuilder.setTitle(R.string.premium_title);
		aBuilder.setAdapter(new BuyPremiumAdapter(pActivity, R.layout.buy_premium_dialog_entry, aRows, false),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.dismiss();
						if (pWhich == 0) {
							buyPremium(pActivity);
						}
					}
				});
		aBuilder.show();
	}

	private static void buyPremium(final Activity pActivity) {
		getBillingHelper(pActivity).launchPurchaseFlow(pActivity, SKU_PREMIUM, RC_REQUEST,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(boolean pPurchased, String pSku) {
						if (!pPurchased) {
							Toast.makeText(pActivity, R.string.premium_not_purchased, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
