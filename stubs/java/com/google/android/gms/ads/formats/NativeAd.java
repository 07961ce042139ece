package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd: base of the native ads, whose call to action
 * reports a click (onAdOpened) to the loader's listener. The stand-in's ads have no images.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }

    private final AdListener mAdListener;

    NativeAd(AdListener adListener) {
        mAdListener = adListener;
    }

    void performClick() {
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }

    public List<Image> getImages() {
        return new ArrayList<Image>();
    }

    /** The stand-in's ads hold no images or views, so there is nothing to release. */
    public void destroy() {
    }
}
