package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

/**
 * Result of a banner request: the banner view and its height in dp, the failure of every ad
 * network, or a new size after a refresh.
 */
public interface MNGBannerListener {
    void bannerDidLoad(View view, int preferredHeight);

    void bannerDidFail(Exception exception);

    void bannerResize(MNGFrame frame);
}
