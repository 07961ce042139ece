/*
 * Shows an ad banner inside a list card, or hides the card when ads are turned off. initBanner
 * picks a large fixed-size "details" banner or a screen-wide small banner from the item's screen
 * type and starts an ad request through the factory. The loaded view arrives later in
 * bannerDidLoad, which places it in the card and keeps it in a per-kind field. Later binds put
 * that stored view back instead of requesting again. The holder is the listener of its own
 * factories, so each callback is about the item bound most recently.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

public class CardViewBannerHolder extends RecyclerView.ViewHolder implements MNGBannerListener {

    /**
     * The item bound most recently; bannerDidLoad reads its screen type to decide which field the
     * loaded view goes into.
     */
    TravelItem mTravelItem;
    Context mContext;
    /**
     * Loaded ad views, one per banner kind, put back into mView on later binds without a new
     * request.
     */
    View smallAdView;
    View detailAdView;
    /**
     * Kept so that an earlier factory can be released before a new one is created for the same
     * banner kind.
     */
    private SolteBexFactory solteBexBannerAdsFactory;
    private SolteBexFactory solteBexBannerAdsFactoryDetail;
    /**
     * Starts at 3 and is set to 50 when a small banner is requested.
     */
    int mCalledBannerHeight = 3;
    public RelativeLayout mView;
    /**
     * Only the details branch sets this to true; the small-banner branch leaves it false, so every
     * bind of a small banner runs its setup again.
     */
    boolean initialized = false;

    public CardViewBannerHolder(View itemView, Context pContext) {
        super(itemView);
        mView = (RelativeLayout) itemView.findViewById(R.id.card_view_banner);
        mContext = pContext;
    }


    /**
     * Called from CardListAdapter.onBindViewHolder on every bind. The request is asynchronous, so
     * this method only starts it or puts back a stored view; the card stays empty until
     * bannerDidLoad runs.
     */
    public void initBanner(TravelItem pTravelItem) {

        Log.w("Wellatix", "initBanner fuer: " + pTravelItem.toTlcString());
        // A holder rebound to another item is set up again for that item.
        if (pTravelItem != mTravelItem) initialized = false;
        mTravelItem = pTravelItem;

        // GONE alone would still leave a row in the list, so the layout params are also set to 0
        // by 0 and the card takes no space. initialized is left as it is, so if ads are turned on
        // later the setup runs.
        if (!AdHelper.isShowAds(mContext)) {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        } else{

            // Once a details banner is set up, initialized stays true until the holder is bound
            // to another item. Binds to the same item skip every branch.
            if(!initialized) {

                itemView.setVisibility(View.VISIBLE);
                // Undoes a hidden state left by an earlier bind of this recycled holder.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if(mTravelItem.getScreentype().equalsIgnoreCase("details")){

                    //Wenn es sich um das gross Banner handelt und wir noch keins haben
                    if (detailAdView == null) {
                        // A factory from an earlier bind that brought no details ad is released first.
                        if (solteBexBannerAdsFactoryDetail != null) solteBexBannerAdsFactoryDetail.releaseMemory();
                        solteBexBannerAdsFactoryDetail = new SolteBexFactory(mContext);
                        solteBexBannerAdsFactoryDetail.setBannerListener(this);

                        if (TabletHelper.isTablet(mContext)){
                            solteBexBannerAdsFactoryDetail.setPlacementId(mContext.getString(R.string.mng_mediumrectangle_tablet));
                            Log.i("Wellatix_mng", "setPlacementId " + mContext.getString(R.string.mng_mediumrectangle_tablet));
                        }
                        else {
                            solteBexBannerAdsFactoryDetail.setPlacementId(mContext.getString(R.string.mng_mediumrectangle));
                            Log.i("Wellatix_mng", "setPlacementId " + mContext.getString(R.string.mng_mediumrectangle));
                        }

                        // The details banner uses this fixed frame on every device; only the
                        // placement id changes between tablet and phone.
                        int width = 300;
                        int height = 250;

                        // The boolean is only logged; the view itself comes later through
                        // bannerDidLoad or never, if bannerDidFail is called instead.
                        boolean result = solteBexBannerAdsFactoryDetail.createBanner(new MNGFrame(width, height));
                        if (result)
                            Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner true");
                        else
                            Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner false");
                    }
                    else {
                        // Wenn bereits eins da ist, setzen wir es erneut
                        mView.removeAllViews();
                        // Clearing first keeps a single ad in the container, and it also detaches
                        // this view if mView already holds it, since adding a view that still has
                        // a parent throws.
                        mView.addView(detailAdView);
                    }
                    initialized = true;

                } else{
                    //Wenn it sich um das normale Banner handelt
                    if (smallAdView == null) {
                        // A factory from an earlier bind that brought no small ad is released first.
                        if (solteBexBannerAdsFactory != null) solteBexBannerAdsFactory.releaseMemory();
                        solteBexBannerAdsFactory = new SolteBexFactory(mContext);
                        solteBexBannerAdsFactory.setBannerListener(this);

                        if (TabletHelper.isTablet(mContext)){
                            solteBexBannerAdsFactory.setPlacementId(mContext.getString(R.string.mng_banner_tablet));
                            Log.i("Wellatix_mng", "setPlacementId " + mContext.getString(R.string.mng_banner_tablet));
                        }
                        else {
                            solteBexBannerAdsFactory.setPlacementId(mContext.getString(R.string.mng_banner));
                            Log.i("Wellatix_mng", "setPlacementId " + mContext.getString(R.string.mng_banner));
                        }

                        // Banner in Bildschirmbreite mit fester Hoehe 50 erstellen
                        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                        // The frame is given in dp, so the screen width is converted. For example,
                        // 1080 px at densityDpi 480 gives 1080 / 3 = 360 dp, so the frame is 360
                        // by 50.
                        int width = (int) convertPixelsToDp(screenWidth, mContext);
                        int height = 50;
                        mCalledBannerHeight = height;
                        boolean result = solteBexBannerAdsFactory.createBanner(new MNGFrame(width, height));
                        if (result)
                            Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner true");
                        else
                            Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner false");
                    }
                    else {
                        // Wenn bereits eins da ist, setzen wir es erneut
                        mView.removeAllViews();
                        mView.addView(smallAdView);
                    }
                }
            // Runs after either branch once setup has run, as a count of factories still active.
            Log.i("Wellatix_mng", "Number of running factory is :" + com.soltebex.SolteBexFactory.getNumberOfRunningFactory());
            }
        }
    }

    /**
     * A failed request only logs; the card stays empty, and the factory is released at a later
     * bind that finds no stored view.
     */
    @Override
    public void bannerDidFail(Exception e) {

        Log.w("Wellatix_mng", "*** bannerDidFail");
    }

    @Override
    public void bannerDidLoad(View view, int preferredHeightDP) {

        // The field that gets the view depends on the item bound when the callback arrives, not
        // when the request was made.
        Log.w("Wellatix_mng", "*** bannerDidLoad, preferredHeightDP="+preferredHeightDP + " mTravelItem.getScreentype()="+mTravelItem.getScreentype());

        //Zuweisen der AdViews für die beiden Banner
        if(mTravelItem.getScreentype().equalsIgnoreCase("details")){
            detailAdView = view;
        } else
            smallAdView = view;

        // Replaces whatever the container showed before with the newly loaded ad.
        mView.removeAllViews();
        mView.addView(view);
    }

    @Override
    public void bannerResize(MNGFrame size) {
        Log.w("Wellatix_mng", "*** bannerResize");
        Log.i("Wellatix_mng","Banner did resize w dp " + size.getWidth() + " h dp " + size.getHeight());

    }

    /**
     * 160 dpi is the baseline where 1 dp equals 1 px, so dividing by densityDpi / 160 turns pixels
     * into dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertPixelsToDp; for example, 50 dp at densityDpi 480 gives 50 * 3 = 150 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
