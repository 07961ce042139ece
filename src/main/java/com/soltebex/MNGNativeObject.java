/*
 * Holds one native ad's content for the app to draw. Adapters fill it through the package-private
 * setters and read back nothing; the app reads it through the public getters. The app's click view
 * and media container pass through registerViewForInteraction and setMediaContainer to the
 * listener given at construction, until destroy clears that listener and the calls become no-ops.
 * displayCoverIamge puts an ImageView into a container at once, downloads the cover on a
 * background thread and sets the bitmap on the main thread when it arrives.
 */
package com.soltebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPriceType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A native ad from any ad network: its texts, images and the "Ad" badge. The app draws it and
 * hands its click view and media container back, which the network's adapter wires.
 */
public class MNGNativeObject {

    private static final String TAG = MNGNativeObject.class.getSimpleName();

    /** Implemented by the adapter that made the object. */
    public interface MNGNativeObjectListener {
        void registerViewForInteraction(View view);

        void setMediaContainer(ViewGroup mediaContainer);
    }

    private final Context mContext;
    /**
     * The only link back to the adapter. It is null after destroy(), and both forwarding methods
     * check it, so views handed in after that are ignored rather than causing a crash.
     */
    private MNGNativeObjectListener mListener;
    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    /**
     * Starts as MNGPriceTypeUnknown rather than null, so getPriceType returns a usable value even
     * if the adapter never sets a price type. mStarRating likewise reads 0.0 until it is set.
     */
    private MNGPriceType mPriceType = MNGPriceType.MNGPriceTypeUnknown;
    private String mPriceText;
    private double mStarRating;
    private String mAdIconUrl;
    private String mAdCoverImageUrl;
    private Bitmap mBadge;

    public MNGNativeObject(Context context, MNGNativeObjectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The "Ad" badge: white text on an orange box. */
    public static View getAd(Context context) {
        TextView badge = new TextView(context);
        badge.setText("Ad");
        badge.setTextColor(Color.WHITE);
        // The size is given in sp, so the badge text follows the user's font scale and not just
        // screen density.
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setBackgroundColor(0xffe67e22);
        badge.setGravity(Gravity.CENTER);
        // Three dp converted to pixels and truncated by the int cast: density 2.0 gives 6 px, and
        // density 1.5 gives 4.5, which becomes 4 px.
        int padding = (int) (3 * context.getResources().getDisplayMetrics().density);
        badge.setPadding(padding, 0, padding, 0);
        return badge;
    }

    public void registerViewForInteraction(View view) {
        if (mListener != null) {
            mListener.registerViewForInteraction(view);
        }
    }

    public void setMediaContainer(ViewGroup mediaContainer) {
        if (mListener != null) {
            mListener.setMediaContainer(mediaContainer);
        }
    }

    /** Shows the cover image in the container, fetched on a thread. */
    void displayCoverIamge(final ViewGroup container) {
        // With no container or no cover URL the method returns before touching the container, so
        // any views already in it stay.
        if (container == null || mAdCoverImageUrl == null || mAdCoverImageUrl.isEmpty()) {
            return;
        }
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Clears whatever the container held, so calling this again replaces the earlier image
        // view instead of stacking a second one.
        container.removeAllViews();
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The URL is copied into a final local, so a later setAdCoverImageUrl cannot change what
        // the running thread downloads.
        final String url = mAdCoverImageUrl;
        // A handler on the main looper, because the bitmap arrives on the download thread and
        // Android views may only be changed on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or undecodable download leaves the already-added ImageView empty;
                // nothing is reported to the caller.
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 s, so a stalled server holds the download thread for at most
            // about 10 s to connect plus 10 s for each read that waits.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // HttpURLConnection throws here on error status codes, so those end in the catch below
            // and return null, like network errors.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image it can decode. The
                // inner finally closes the stream in either case.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, "cover image " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so each download releases its connection.
                connection.disconnect();
            }
        }
    }

    void destroy() {
        // After this, registerViewForInteraction and setMediaContainer do nothing, and getBadge
        // returns null. The text fields and URLs stay readable.
        mListener = null;
        mBadge = null;
    }

    public String getTitle() {
        return mTitle;
    }

    void setTitle(String title) {
        mTitle = title;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    void setSocialContext(String socialContext) {
        mSocialContext = socialContext;
    }

    public String getBody() {
        return mBody;
    }

    void setBody(String body) {
        mBody = body;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public MNGPriceType getPriceType() {
        return mPriceType;
    }

    void setPriceType(MNGPriceType priceType) {
        mPriceType = priceType;
    }

    public String getPriceText() {
        return mPriceText;
    }

    void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public double getStarRating() {
        return mStarRating;
    }

    void setStarRating(double starRating) {
        mStarRating = starRating;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    void setAdIconUrl(String adIconUrl) {
        mAdIconUrl = adIconUrl;
    }

    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    void setAdCoverImageUrl(String adCoverImageUrl) {
        mAdCoverImageUrl = adCoverImageUrl;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    void setBadge(Bitmap badge) {
        mBadge = badge;
    }
}
