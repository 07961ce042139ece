/*
 * Builds the interstitial's content view from the ad response held by the base activity. A click
 * is passed on through the base class's notifier, a failed load closes the activity, and a
 * finished load calls the impression URL.
 */
package com.soltebex.sdk;

import android.view.View;

/**
 * Full-screen activity of the in-house interstitial: shows the ad response it is started with.
 */
public class MNGInterstitialActivity extends MNGBaseInterstitialActivity {

    @Override
    public View getAdView() {
        // Without an ad response there is nothing to build a view from.
        if (mAdResponse == null) {
            return null;
        }
        return new MNGAdView(this, mAdResponse, new MNGAdView.AdListener() {
            @Override
            public void onAdClicked() {
                notfiyAdClicked();
            }

            @Override
            public void onFailedToLoad(String error) {
                // A failed load ends the activity rather than leaving an empty full-screen page.
                finish();
            }

            @Override
            public void onLoaded() {
                mAdResponse.callAdImpressionUrl();
            }
        });
    }
}
