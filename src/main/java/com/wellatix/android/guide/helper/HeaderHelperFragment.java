package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * Builds the list header for a ListFragment; the fragment must already be attached to an activity,
 * since every setup step reads getActivity().
 */
public class HeaderHelperFragment {

    ListFragment mListFragment;
    TextView mMainText;
    ImageView mExpandImage, mMainImage;

    public HeaderHelperFragment(ListFragment listFragment) {
        this.mListFragment = listFragment;
    }

    /**
     * Hide application-header
     *
     * @param pActivity Activity that is used to find header-view
     */
    public static void hideApplicationHeader(final Activity pActivity) {
        View aView = pActivity.findViewById(R.id.header);
        if (aView != null) {
            aView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the header only when the item has an image or a description and at least one of them
     * could actually be shown; otherwise the list gets no header at all.
     */
    public void setupHeader(final TravelItem pIntroItem) {
        Log.d("HeaderHelperFragment", "setupHeader");
        // add main-listheader with image+text, when image or text is defined
        if ((pIntroItem != null) &&
            ((pIntroItem.getImage() != null) || (pIntroItem.getDescription() != null))) {
            // inflate header for listview
            View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header, null);
            // setup image or hide imageview
            boolean aShow = initImage(aHeaderView, pIntroItem);
            // setup text or hide textview
            aShow |= initExpand(aHeaderView, pIntroItem);
            // Both init calls always run, because initImage and initExpand each hide their own
            // views when they have nothing to show.
            if (aShow) {
                // add header to list, but fix it!!! (parameter isSelectable:boolean)
                // this forces listview to use adapter.isEnabled, and prevents:
                // "Can't mix enabled and disabled views in a ListView"
                mListFragment.getListView().addHeaderView(aHeaderView, null, false);
            }
        }
    }

    /**
    * inflate and setup ListView Header with the ad header layout
    */
    public void setupHeaderWithAd(final TravelItem pIntroItem) {
        // add main-listheader with image+text, when image or text is defined
        if ((pIntroItem != null) &&
                ((pIntroItem.getImage() != null) || (pIntroItem.getDescription() != null))) {
            // inflate header for listview
            View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header_ad, null);
            // setup image or hide imageview
            boolean aShow = initImage(aHeaderView, pIntroItem);
            // setup text or hide textview
            aShow |= initExpand(aHeaderView, pIntroItem);
            // Same rule as setupHeader, only with the ad layout; both init methods run so unused
            // views end up hidden.
            if (aShow) {
                // add header to list, but fix it!!! (parameter isSelectable:boolean)
                // this forces listview to use adapter.isEnabled, and prevents:
                // "Can't mix enabled and disabled views in a ListView"
                mListFragment.getListView().addHeaderView(aHeaderView, null, false);
            }
        }
    }

    /**
     * Returns true only if the image view exists and got a bitmap or drawable. On false the view
     * is set to GONE, or left alone when the layout has no image view.
     */
    private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
        // setup image or hide imageview
        ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
        if (aImageView != null) {
            boolean aShow = false;
            if (pIntroItem.getImage() != null) {
                try {
                    // The image is looked up as <content code>/<image name>.jpg under the app's
                    // files dir, for example "abc/intro.jpg".
                    String currentContentCode = TTG_App.loadProp(mListFragment.getActivity().getApplicationContext(), TTG_App.PROP_CONTENTCODE);
                    // load image from the content folder in internal storage
                    String pFileNameNew = currentContentCode + "/" + pIntroItem.getImage() + ".jpg";
                    Bitmap bMap;

                    bMap = BitmapFactory.decodeFile(new File(mListFragment.getActivity().getApplicationContext().getFilesDir(), pFileNameNew).getAbsolutePath());
                    // decodeFile returns null for a missing or unreadable file, so this call
                    // throws and control passes to the drawable fallback below.
                    bMap.setDensity(160);
                    Log.e("density ", "" + mListFragment.getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi);
                    aImageView.setImageBitmap(bMap);
                    aShow = true;

                    mMainImage = aImageView;
                } catch (Exception e) {
                    // fall back to a drawable resource with the image name
                    int aIdentifier = mListFragment.getActivity().getResources().getIdentifier(pIntroItem.getImage(), "drawable", mListFragment.getActivity().getPackageName());

                    // getIdentifier returns 0 when no drawable has that name; the image then stays
                    // hidden.
                    if (aIdentifier != 0) {
                        // load drawable from drawable-resources
                        aImageView.setImageResource(aIdentifier);
                        mMainImage = aImageView;
                        aShow = true;
                    }
                }
            }
            if (aShow) {
                aImageView.setVisibility(View.VISIBLE);
            } else {
                aImageView.setVisibility(View.GONE);
            }
            return aShow;
        }
        return false;
    }

    /**
     * Shows the collapsed expander and the description text. Assumes the layout has
     * contentmainheader, contentmainexpand and contentmaintext; a missing one throws
     * NullPointerException.
     */
    private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
        View aView = pHeaderView.findViewById(R.id.contentmainheader);
        boolean shown = false;
        if (pIntroItem.getDescription() != null) {
            ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
            // The "min" tag marks the collapsed state; other code can read it to toggle the
            // expander.
            aImageView.setTag("min");
            aImageView.setImageResource(R.drawable.expander_ic_minimized);
            mExpandImage = aImageView;
            TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
            aTextView.setText(pIntroItem.getDescription());
            mMainText = aTextView;
            aView.setVisibility(View.VISIBLE);
            shown = true;

        } else {
            aView.setVisibility(View.GONE);
        }
        return shown;
    }
}
