/*
 * Builds the start screen grid from a menu of travel items. setGridLayoutBackground hides the
 * header image on small phones. initIconsAndActions picks one menu content, then hands items 1 to
 * 9 to initIconAndAction and items 10 to 12 to initIconAndActionSecondNavi. initIconAndAction
 * binds one grid cell: a click handler that resolves the item's intent through lookupContext, an
 * icon drawable that changes with press state, and the headline text. Which menu is used depends
 * on whether the device is a tablet and whether a top tours file exists for the current content
 * code.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class StartActivityGrid extends StartActivityGrid_Base {

    @Override
    protected void setGridLayoutBackground() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only phones are affected, and the check uses raw pixels rather than dp. For example, a
        // phone reporting 760 pixels of height loses the header image, while any tablet keeps it.
        if (!TabletHelper.isTablet(this.getApplicationContext()) && metrics.heightPixels < 800) {
            ImageView aHeaderImageView = (ImageView) findViewById(R.id.start_header_image_view);
            aHeaderImageView.setVisibility(View.GONE);
        }
        Log.e("Hoehe", " "+metrics.heightPixels);
    }

    /**
     * use custom content at up to 12 positions on 2 screens
     */
    @Override
    public void initIconsAndActions() {
        // Counts 1 to 9 fill the first grid page. Counts above this go to the second navigation,
        // up to the cap of 12.
        int aTopLinksPerPage = 9;

        List<TravelItem> aStartLinks = Collections.emptyList();
        try {
            TravelContent aStartContent = null;
            if (TabletHelper.isTablet(this.getApplicationContext())) {
                // Tablets first try a stored menu file read through the context. A read failure is
                // only logged and leaves aStartContent null, which lets the raw-resource fallback
                // below run.
                try {
                    aStartContent = TravelContentRepository.readContent(getApplicationContext(),
                            "gttg2_tablet_start_menu_travel_android.tlc", null);
                } catch (Exception e) {
                    Log.d("StartActivityGrid", "gttg2_tablet_start_menu_travel_android.tlc not found in destination files. Take the raw one");
                }
                // The fallback also applies when the stored file was read but holds no item list.
                if (aStartContent == null || aStartContent.getTravelItems() == null) {
                    // The variant with tours is chosen when either the English or the German top
                    // tours file exists. For a content code C, the code checks
                    // files/C/top_tours.tlc and files/C/top_tours_de.tlc under getFilesDir().
                    String tourFileName = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/top_tours.tlc";
                    String tourFileNameDe = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/top_tours_de.tlc";
                    if ((new File(getFilesDir(), tourFileName).exists() || new File(getFilesDir(), tourFileNameDe).exists())) {
                        Log.e("StartActivityGrid", "take gttg2_tablet_start_menu_travel_tour");
                        aStartContent = TravelContentRepository.readContent(getResources(),
                                R.raw.gttg2_tablet_start_menu_travel_tour, null);
                    } else {
                        Log.d("StartActivityGrid", "take gttg2_tablet_start_menu_travel without tours");
                        aStartContent = TravelContentRepository.readContent(getResources(),
                                R.raw.gttg2_tablet_start_menu_travel, null);
                    }
                }
            } else {
                // Phones never try the stored menu file. They choose between the two phone raw
                // menus using the same tours check.
                String tourFileName = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/top_tours.tlc";
                String tourFileNameDe = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/top_tours_de.tlc";
                if ((new File(getFilesDir(), tourFileName).exists() || new File(getFilesDir(), tourFileNameDe).exists())) {
                    Log.e("StartActivityGrid", "take gttg2_start_menu_travel_tour");
                    aStartContent = TravelContentRepository.readContent(getResources(),
                            R.raw.gttg2_start_menu_travel_tour, null);
                } else {
                    Log.d("StartActivityGrid", "take gttg2_start_menu_travel without tours");
                    aStartContent = TravelContentRepository.readContent(getResources(),
                            R.raw.gttg2_start_menu_travel, null);
                }
            }

            // If the content or its item list is null here, the exception is caught below, and the
            // grid keeps whatever cells were already bound.
            aStartLinks = aStartContent
                    .getTravelItems();
            int count = 1;
            for (final TravelItem aTravelItem : aStartLinks) {

                // return leaves the method once 12 items have been handled, so any further menu
                // items are ignored. Nothing runs after the loop, so this acts the same as a
                // break.
                if (count > 12) {
                    return;
                }

                // The Handler is created on the calling thread, so each lookup is queued and runs
                // only after this method returns. The intent it produces is discarded, and the
                // click handler calls lookupContext again.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // resolve the item's intent ahead of the first click
                        lookupContext(aTravelItem);
                    }
                });
                // For example, count 9 binds grid cell start9, while count 10 goes to the second
                // navigation.
                if (count < aTopLinksPerPage + 1) {
                    initIconAndAction(count, aTravelItem);
                } else {
                    initIconAndActionSecondNavi(count, aTravelItem);
                }
                count++;
            }

        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load start links", ex);
        }
    }


    /**
     * Grid cells are looked up by the resource name "start" plus count, so the layout must define
     * ids start1 to start9.
     */
    @Override
    public void initIconAndAction(int count, final TravelItem pTravelItem) {
        // grid
        int identifier = getResources().getIdentifier("start" + count, "id", this.getPackageName());
        View aView = findViewById(identifier);
        aView.setClickable(true);
        aView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ImageView aImageView =
                        (ImageView) view.findViewById(R.id.start_icon);

                // When the item's screentype is menu_screen_ar and the AR info property is
                // anything other than "no", the AR info is shown instead of navigating.
                if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar") && !(TTG_App.loadProp(StartActivityGrid.this.getApplicationContext(), TTG_App.PROP_AR_INFO)).equals("no")) {
                    showArInfo(pTravelItem);
                } else {
                    // A search action opens the search UI rather than starting an activity. Either
                    // POI map activity, online or offline, is started with show_filter set to
                    // true.
                    Intent aIntent = lookupContext(pTravelItem);
                    if (aIntent.getAction() != null
                            && aIntent.getAction().equals(Intent.ACTION_SEARCH)) {
                        onSearchRequested();
                    } else if (aIntent.getComponent() != null && (aIntent.getComponent().getClassName().equals(PoiMapActivity.class.getName()) || aIntent.getComponent().getClassName().equals(PoiMapActivityOffline.class.getName()))) {
                        aIntent.putExtra("show_filter", true);
                        startActivity(aIntent);
                    } else {
                        startActivity(aIntent);
                    }

                }
            }
        });

        // Bild im grid
        ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);

        // Both ids stay 0 when the item has no icon.
        int aIconResourceId = 0;
        int aFocusIconResourceId = 0;
        if (pTravelItem.getIcon() != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Log.e("DENSITY","DesnsityDPI: " + metrics.densityDpi +" Desnsity:" +metrics.density+ " DensityScaled:" +metrics.scaledDensity);

            // Tablets look up icon+"2x" and "focus_"+icon+"2x". Phones add an "s_" prefix, so an
            // icon named "museum" becomes s_museum2x and s_focus_museum2x. getIdentifier returns 0
            // for a name that is not found, and getDrawable then throws
            // Resources.NotFoundException.
            if (TabletHelper.isTablet(this.getApplicationContext())) {
                aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon() + "2x", "drawable",
                        this.getPackageName());
                aFocusIconResourceId = getResources().getIdentifier("focus_" + pTravelItem.getIcon() + "2x",
                        "drawable", this.getPackageName());

            } else {
                aIconResourceId = getResources().getIdentifier("s_" + pTravelItem.getIcon() + "2x", "drawable",
                        this.getPackageName());
                aFocusIconResourceId = getResources().getIdentifier("s_focus_" + pTravelItem.getIcon() + "2x",
                        "drawable", this.getPackageName());
            }
        }
        Log.d("GTTG", "GTTG start " + pTravelItem.getIcon() + "  aIconResourceId " + aIconResourceId + " aFocusIconResourceId " + aFocusIconResourceId);
        TextView aTextView = (TextView) aView.findViewById(R.id.start_label);

        // A StateListDrawable uses the first added state set that matches. Pressed and selected
        // show the focus icon, and the empty state set matches any state, so it serves as the
        // default.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(aFocusIconResourceId));
        states.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(aFocusIconResourceId));
        states.addState(new int[]{}, getResources().getDrawable(aIconResourceId));

        states.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(aFocusIconResourceId));

        // restore padding after the background is set
        int pL = aTextView.getPaddingLeft();
        // The saved padding is put back only on tablets. On phones, the label keeps whatever
        // padding the new background leaves.
        int pT = aTextView.getPaddingTop();
        int pR = aTextView.getPaddingRight();
        int pB = aTextView.getPaddingBottom();

        aTextView.setBackgroundDrawable(states);


        if (TabletHelper.isTablet(this.getApplicationContext())) {
            aTextView.setPadding(pL, pT, pR, pB);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        aTextView.setText(pTravelItem.getHeadline());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Recycles the bitmap shown by the image view and clears it.
    // Check for null before attempting to set image to null to avoid
    // Exception
    private void cleanImage(ImageView pImageView) {
        if (pImageView != null) {
            Drawable drawable = pImageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    Log.d("TOC", "Splash Recycle image");
                    // Recycling frees the bitmap's pixel memory right away. The view is then
                    // cleared because drawing a recycled bitmap throws.
                    bitmap.recycle();
                }
            }
            pImageView.setImageDrawable(null);
        }
    }
}
