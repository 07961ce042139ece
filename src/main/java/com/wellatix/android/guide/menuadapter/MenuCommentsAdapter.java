/*
 * Fills comment rows with a thumbnail, an author and date line, a headline and a description, and
 * opens a detail screen when a row is tapped. Thumbnails come from local resources when they are
 * present. Otherwise an ImageReceiver fetches them and reports back through the callback the
 * caller supplied.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.List;

public class MenuCommentsAdapter extends ArrayAdapter<TravelItem> implements Serializable {

    /**
     * Passed to every ImageReceiver started for a missing thumbnail.
     */
    protected ImageReceivedCallback imageRenderCallback;

    public MenuCommentsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,ImageReceivedCallback imageRenderCallback) {
        super(pContext, pTextViewResourceId, pObjects);
        this.imageRenderCallback = imageRenderCallback;
    }

    @Override

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        if (pConvertView == null) {
            pConvertView = mInflater.inflate(R.layout.comment_adapter, pParent, false);
        }

        // Final because the click listener below captures it.
        final TravelItem aTravelItem = getItem(pPosition);


        ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_comment_image);


        // A null result leaves the view empty until the ImageReceiver callback fills it.
        aImageView.setImageDrawable(null);
        Bitmap bm = findImageResource(aTravelItem, aImageView);
        if (bm != null) {
            aImageView.setImageBitmap(bm);
        }

        TextView aDateTextView = (TextView) pConvertView.findViewById(R.id.comment_author_date);
        String aAuthorDate = aTravelItem.getEventdate();
        // With an author the line reads "Von <author> | <date>"; without one it is the date alone.
        if (aTravelItem.getAuthor() != null) {
            aAuthorDate = "Von " + aTravelItem.getAuthor() + " | " + aAuthorDate;
        }
        aDateTextView.setText(aAuthorDate);

        TextView aHeadlineTextView = (TextView) pConvertView.findViewById(R.id.comment_headline);
        aHeadlineTextView.setText(aTravelItem.getHeadline());

        TextView aDescriptionTextView = (TextView) pConvertView.findViewById(R.id.comment_description);
        aDescriptionTextView.setText(aTravelItem.getDescription());

        View aViewLine = pConvertView.findViewById(R.id.comment_line);


        ViewStub ratingBarStub = (ViewStub) pConvertView.findViewById(R.id.ratingBarStubAdapter);
        // The rating bar stub is hidden and never inflated in this list.
        ratingBarStub.setVisibility(View.GONE);

        pConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aIntent =
                        new Intent(MenuCommentsAdapter.this.getContext(), TravelCommentDetailActivity.class);
                // Tablets open the dialog-style screen instead, with the same extras.
                if (TabletHelper.isTablet(getContext())) {
                    aIntent.setClass(MenuCommentsAdapter.this.getContext(),
                            TravelCommentDetailDialogTablet.class);
                }
                //Travelitem in Intent schreiben
                aIntent.putExtra("tlc.travelitem", aTravelItem);
                aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                MenuCommentsAdapter.this.getContext().startActivity(aIntent);
            }
        });

        return pConvertView;
    }

    /**
     * Returns the local thumbnail "tn_<image>.jpg" if ResourceLoader has it. Otherwise it starts a
     * download of the same name under COMMENTS_URL into the given view and returns null. Items
     * without an image name get null, and nothing is fetched for them.
     */
    protected Bitmap findImageResource(TravelItem pTravelItem, ImageView pImageView) {
        Bitmap bm = null;
        if (pTravelItem.getImage() != null) {
            bm = ResourceLoader.getBitmap("tn_" + pTravelItem.getImage() + ".jpg", getContext());
            if (bm == null) {
                new ImageReceiver(ImageReceiver.COMMENTS_URL + "tn_" + pTravelItem.getImage() + ".jpg", imageRenderCallback, pImageView, super.getContext());

            }
        }
        return bm;
    }
}
