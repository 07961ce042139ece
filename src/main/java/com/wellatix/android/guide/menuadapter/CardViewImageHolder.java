/*
 * Shows one block item as an image above its headline. The views are built once in the constructor
 * and refilled by initAdapter on every bind, so a tap opens whichever item was bound last. The
 * image is a bundled drawable whose resource name equals the item's image when one exists.
 * Otherwise it is a JPEG in the app's files directory, inside the folder named by the current
 * content code.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * Card with the block's image (bundled drawable, else the downloaded "<code>/<image>.jpg") and its
 * headline; a tap opens the screen the block item names.
 */
public class CardViewImageHolder extends RecyclerView.ViewHolder {

    Context mContext;
    ImageView mImageView;
    TextView mHeadline;
    /**
     * Read when the card is tapped, not when the listener is made, so rebinding the holder
     * redirects the tap to the new item.
     */
    TravelItem mTravelItem;

    public CardViewImageHolder(View itemView, Context pContext) {
        super(itemView);
        mContext = pContext;
        LinearLayout aLayout = new LinearLayout(pContext);
        aLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(pContext);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        aLayout.addView(mImageView);
        mHeadline = new TextView(pContext);
        mHeadline.setPadding(10, 10, 10, 10);
        aLayout.addView(mHeadline);
        ((ViewGroup) itemView).addView(aLayout);
        // Any exception from building or starting the intent is printed, and the tap then does
        // nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(DisplayController.handle(mContext, mTravelItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void initAdapter(TravelItem pTravelItem) {
        mTravelItem = pTravelItem;
        mHeadline.setText(pTravelItem.getHeadline());
        mHeadline.setVisibility(pTravelItem.getHeadline() != null ? View.VISIBLE : View.GONE);
        // Cleared first because holders are reused; without this, a recycled card would keep the
        // previous picture when the new item has no image or its file fails to decode.
        mImageView.setImageDrawable(null);
        if (pTravelItem.getImage() != null) {
            // getIdentifier returns 0 when no drawable of that name is bundled, which selects the
            // file branch.
            int aIdentifier = mContext.getResources().getIdentifier(pTravelItem.getImage(), "drawable", mContext.getPackageName());
            if (aIdentifier != 0) {
                mImageView.setImageResource(aIdentifier);
            } else {
                String aContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);
                // For content code C and image P, the file read is filesDir/C/P.jpg. decodeFile
                // returns null when the file is missing or can't be decoded, which leaves the
                // image empty.
                Bitmap bMap = BitmapFactory.decodeFile(new File(mContext.getFilesDir(), aContentCode + "/" + pTravelItem.getImage() + ".jpg").getAbsolutePath());
                if (bMap != null) {
                    // Declaring the bitmap as DENSITY_DEFAULT (160 dpi) makes it scale with the
                    // screen density like a baseline drawable instead of showing at raw pixel
                    // size.
                    bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                    mImageView.setImageBitmap(bMap);
                }
            }
        }
    }
}
