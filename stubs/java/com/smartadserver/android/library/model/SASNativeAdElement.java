package com.smartadserver.android.library.model;

import android.view.View;

/**
 * Stand-in for the SmartAdServer SDK's SASNativeAdElement: a native ad titled "Ad" without images;
 * a tap on the registered view goes to the click handler with the placement's base URL.
 */
public class SASNativeAdElement {

    public interface ClickHandler {
        boolean handleClick(String url, SASNativeAdElement element);
    }

    /** An image of the ad. */
    public static class ImageElement {
        private final String mUrl;

        public ImageElement(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final String mClickUrl;
    private ClickHandler mClickHandler;

    SASNativeAdElement(String clickUrl) {
        mClickUrl = clickUrl;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        mClickHandler = clickHandler;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getSubtitle() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCalltoAction() {
        return null;
    }

    public double getRating() {
        return 0;
    }

    public ImageElement getIcon() {
        return null;
    }

    public ImageElement getCoverImage() {
        return null;
    }

    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickHandler != null) {
                    mClickHandler.handleClick(mClickUrl, SASNativeAdElement.this);
                }
            }
        });
    }
}
