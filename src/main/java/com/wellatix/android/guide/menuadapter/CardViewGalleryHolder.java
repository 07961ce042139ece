/*
 * Builds the gallery card once, in the constructor. It reads the card list, falling back to the
 * default list when the first file yields no item list, finds the "cards_gallery_block" item and
 * hands the items of the content file named by its slideshow to an ImpressionAdapter. The adapter
 * reports each finished image through the ImageReceivedCallback methods, and onImageReceived hands
 * it to the UI thread.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Gallery card. It is bound with no item, so, like the map card, it reads its block
 * ("cards_gallery_block") from the card list itself and shows the images of the block's slideshow.
 */
public class CardViewGalleryHolder extends RecyclerView.ViewHolder implements ImageReceivedCallback {

    /**
     * Must be an Activity, because onImageReceived casts it to post each image to the UI thread.
     */
    Context mContext;
    Gallery mGallery;

    public CardViewGalleryHolder(View itemView, Context pContext) {
        super(itemView);
        mContext = pContext;
        mGallery = new Gallery(pContext);
        ((ViewGroup) itemView).addView(mGallery);
        try {
            TravelContent tlc = TravelContentRepository.readContent(pContext, "cards_list_v2.tlc");
            if (tlc == null || tlc.getTravelItems() == null) {
                tlc = TravelContentRepository.readContent(pContext, "cards_list_default.tlc");
            }
            TravelItem aBlock = tlc.getTravelItemFromCode("cards_gallery_block");
            TravelContent aImages = TravelContentRepository.readContent(pContext, aBlock.getSlideshow() + ".tlc", null);
            DisplayMetrics aMetrics = pContext.getResources().getDisplayMetrics();
            // The strip is the screen height divided by 1.7, truncated: for example, 1920 px gives
            // 1129 px. The same value goes to the adapter and to the layout params.
            int aHeight = (int) (aMetrics.heightPixels / 1.7);
            mGallery.setAdapter(new ImpressionAdapter(pContext, aImages.getTravelItems(), R.layout.card_gallery_item, this,
                    pContext.getResources(), 600, aHeight, true));
            // getLayoutParams is not null here because addView above gave the gallery its parent's
            // default params.
            mGallery.getLayoutParams().height = aHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionError(Exception pE) {
    }

    @Override
    public void onImageReceived(ImageDisplayer pImageDisplayer) {
        ((Activity) mContext).runOnUiThread(pImageDisplayer);
    }
}
