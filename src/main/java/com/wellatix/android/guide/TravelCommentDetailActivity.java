/*
 * Shows a user-image entry as a list of images, each with a publish button. init sets the layout,
 * the repositories and the list, then fills slideshowImages either from the item's slideshow or
 * from its single image, and updateList renders one row per image into listlayout. Publishing
 * starts a publish screen with request code 2. A RESULT_OK that carries action.refresh makes
 * onActivityResult reload the item from the "user_images" content and run init again, which
 * rebuilds the whole screen. deleteEntry removes the item from that same content, writes it back
 * and closes the screen.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.fragments.PublishCommentDialogActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TravelCommentDetailActivity extends TravelDetailActivity {

    /**
     * Stays null when the item has neither a slideshow nor an image, in which case updateList adds
     * no rows.
     */
    List<TravelItem> slideshowImages;

    @Override
    protected void init() {

        // Setting the content view again on refresh replaces the whole view tree. Everything below
        // therefore binds to fresh views.
        setContentView(R.layout.main_comment_detail);
        mWatchlistHandler = new WatchlistRepository(getApplicationContext());
        mNoticeHandler = new NoticeRepository(getApplicationContext());
        initList();

        // A non-empty slideshow takes precedence over the single image.
        if (mTravelItem.getSlideshow() != null
                && mTravelItem.getSlideshow().length() > 0) {

            slideshowImages = ImpressionOverviewActivity.createImages(this, getResources(), mTravelItem.getSlideshow(), this.getPackageName());
            Log.d("CM", "CM slideshowImages " + slideshowImages);

        } else if (mTravelItem.getImage() != null) {
            // The wrapper carries only the image name. Its description therefore shows empty, no
            // status replaces its button, and publishing it shows the no-geodata toast because
            // latitude and longitude are null.
            TravelItem newImageItem = new TravelItem();
            newImageItem.setImage(mTravelItem.getImage());

            slideshowImages = new ArrayList<TravelItem>();
            slideshowImages.add(newImageItem);
        }
        updateList();
        initDetailFooter();
        Button buttonSend = (Button) findViewById(R.id.myguidesend);
        buttonSend.setText(getResources().getString(R.string.customermedia_publish));

        Button buttonEdit = (Button) findViewById(R.id.myguideedit);
        buttonEdit.setText(getResources().getString(R.string.customermedia_edit));

    }

    /**
     * Empty override: this screen builds no adapter here. initList passes mListAdapter to the list
     * exactly as it is.
     */
    @Override
    protected void initAdapter() {
    }

    @Override
    protected void initList() {
        ListView aListView = getListView();

        View aFooterView = LayoutInflater.from(this).inflate(
                R.layout.content_detail_footer, null);
        // The footer is added before setAdapter because older ListView versions reject footers
        // added after an adapter has been set.
        aListView.addFooterView(aFooterView, null, true);

        aListView.setDivider(null);
        aListView.setClickable(false);
        aListView.setSelector(R.drawable.view_item_selector);
        aListView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        aListView.setAdapter(mListAdapter);

        registerForContextMenu(aListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A missing key reads as false, so no refresh happens.
            boolean backToRefreshList = data.getExtras().getBoolean("action.refresh");
            if (backToRefreshList) {
                Log.d("TOC", "TOC comment action refresh");

                try {
                    // If the reload fails, the old item is kept and init still runs with it.
                    mTravelItem = TravelContentRepository.readContentItem(this, "user_images", mTravelItem.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is handled whenever resultCode is RESULT_OK; the requestCode is not
                // checked.
                init();
            }
        }
    }

    protected void updateList() {

        LinearLayout lay = (LinearLayout) findViewById(R.id.listlayout);
        // Clearing first keeps repeated calls after a refresh from duplicating rows.
        lay.removeAllViews();

        if (slideshowImages != null && !slideshowImages.isEmpty()) {
            int i = 0;
            for (final TravelItem imageItem : slideshowImages) {
                // Row tags are 1-based, matching the image's position in slideshowImages.
                i++;
                View v = getLayoutInflater().inflate(
                        R.layout.slideshow_list_item_publish, null);

                Button button = (Button) v.findViewById(R.id.picture_choose);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentPublishScreenSingleImage(imageItem);
                    }
                });

                ImageView imageView = (ImageView) v.findViewById(R.id.image_icon);

                String currentContentCode=TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
                // Images are read from the current content code folder as name plus ".jpg";
                // decodeFile returns null for a missing file, in which case no density is set.
                String pFileNameNew = currentContentCode + "/" + imageItem.getImage() + ".jpg";
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 1 decodes the image at full resolution.
                opt.inSampleSize = 1;
                Bitmap bMap = BitmapFactory.decodeFile(new File(getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
                if (bMap != null) {
                    // 160 dpi is Android's baseline density. Marking the bitmap with it makes the
                    // ImageView scale it up on denser screens.
                    bMap.setDensity(160);
                }
                imageView.setImageBitmap(bMap);
                imageView.setVisibility(View.VISIBLE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        showImpressionView(imageItem.getImage());

                    }
                });

                TextView description = (TextView) v.findViewById(R.id.imageDescription);
                if (imageItem.getImgbeschreibung() != null) {
                    // When imgbeschreibung is present, the label reads "Bild-ID: " followed by
                    // that value. Otherwise the label is cleared, so no stale text remains.
                    description.setText("Bild-ID: " + imageItem.getImgbeschreibung());
                } else {
                    description.setText("");
                }
                // When the item has a vmarketlink, that text is shown as the status and the
                // publish button is hidden.
                if (imageItem.getVmarketlink() != null) {
                    TextView status = (TextView) v.findViewById(R.id.pub_status);
                    status.setText(imageItem.getVmarketlink());
                    button.setVisibility(View.GONE);
                }
                v.setTag(i);
                lay.addView(v);
            }
        }
    }


    protected void showCommentPublishScreenSingleImage(TravelItem imageItem) {

        // Publishing needs both coordinates. If either is missing, only a toast is shown and no
        // screen opens.
        if (imageItem.getLatitude() == null || imageItem.getLongitude() == null) {
            Toast.makeText(getApplicationContext(), "keine Geodaten", Toast.LENGTH_SHORT).show();
        } else {
            Intent aIntent = new Intent(this, PublishCommentActivity.class);
            // Tablets open the dialog variant of the publish screen with the same extras.
            if (TabletHelper.isTablet(this)) {
                aIntent.setClass(this, PublishCommentDialogActivity.class);
            }
            aIntent.putExtra("tlc.title", mTravelItem.getHeadline());
            aIntent.putExtra("tlc.travelitem", mTravelItem);
            aIntent.putExtra("tlc.travelimageitem", imageItem);

            try {
                startActivityForResult(aIntent, 2);
            } catch (Exception e) {
                Log.e(getClass().getName(), "failed to open the publish screen", e);
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void deleteEntry() {

        try {
            TravelContent aTravelContent = TravelContentRepository.readContent(this, "user_images");

            // When deleteTravelItemByCode returns false, nothing is written and the screen stays
            // open. A thrown read or write error also shows the error toast and keeps the screen
            // open.
            if (!aTravelContent.deleteTravelItemByCode(mTravelItem)) {
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
            } else {
                TravelContentRepository.writeContent(this, "user_images", aTravelContent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
