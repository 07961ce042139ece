/*
 * Handles the options-menu actions shared by the app's screens: inflating a menu resource, mapping
 * a selected item id to a screen or a system settings page, and opening detail dialogs built from
 * tlc content. onSelect is the entry point, and each of its branches starts an Activity through an
 * Intent. The tabbar menu content is read once into a static list and reused for every later
 * lookup by screen type.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivityGrid;
import com.wellatix.android.guide.TravelDetailDialog;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuActionsHelper {

    /**
     * Holds the items from R.raw.tabbar_menu. It stays null until a read succeeds with at least
     * one item, so a failed read is tried again on the next lookup.
     */
    static List<TravelItem> mFooterItems;

    public static void createMenu(Activity pActivity, Menu pMenu, int pMenuId) {
        // inflate the given menu resource
        MenuInflater inflater = pActivity.getMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }


    /**
     * Same inflation as the Activity overload, for ImageActivity callers.
     */
    public static void createMenu(ImageActivity pActivity, Menu pMenu, int pMenuId) {
        // inflate the given menu resource
        MenuInflater inflater = pActivity.getMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }

    /**
     * Returns true when the item id matches one of the handled entries, so the caller can stop its
     * own handling. Any other id returns false and does nothing else.
     */
    public static boolean onSelect(Activity pActivity, MenuItem pItem) {
        if (pItem.getItemId() == R.id.menu_around) {
            showAround(pActivity);
        } else if (pItem.getItemId() == R.id.menu_impressions) {
            showImpressions(pActivity);
        } else if (pItem.getItemId() == R.id.menu_watchlist) {
            showWatchlist(pActivity);
        } else if (pItem.getItemId() == R.id.menu_search) {
            pActivity.onSearchRequested();
        } else if (pItem.getItemId() == R.id.menu_language) {
            showLocaleSettings(pActivity);
        }else if (pItem.getItemId() == R.id.menu_legal) {
            // The legal entry shows the first item of impressum.tlc, with the key m_desc_legal
            // passed as the dialog's title extra.
            showTravelDialog(pActivity, "impressum.tlc",  "m_desc_legal");
        }else if (pItem.getItemId() == R.id.menu_location_config) {
            showLocationConfig(pActivity);
        }else {
            // menu item not handled here
            return false;
        }
        return true;
    }

    /**
     * Both settings helpers open system settings screens; startActivity throws
     * ActivityNotFoundException when the device has no screen for that action.
     */
    static void showLocationConfig(Activity pActivity) {
        Intent aIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        pActivity.startActivity( aIntent );
    }
    static void showLocaleSettings(Activity pActivity) {
        Intent aIntent = new Intent( Settings.ACTION_LOCALE_SETTINGS );
        pActivity.startActivity( aIntent );
    }

    static void showAround(Activity pActivity) {

        // read menu-tlc-file
        TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);

        // open around-me screen
        Intent aIntent = new Intent(pActivity, AroundRadiusActivity.class);
        // The near-me item is null when no cached tabbar entry has that screen type, and it is put
        // into the extra anyway.
        aIntent.putExtra("tlc.travelitem", aTravelItem);

        try {
            pActivity.startActivity(aIntent);
        } catch (Exception e) {
            // retry with the activity class name inside the app's own package
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
            pActivity.startActivity(aIntent);
        }
    }

    private static void showImpressions(Activity pActivity) {

        Intent aIntent1 = new Intent(pActivity, ImpressionOverviewActivity.class);
        pActivity.startActivity(aIntent1);
    }

    private static void showWatchlist(Activity pActivity) {

        Intent aIntent2 = new Intent(pActivity, WatchlistActivity.class);
        pActivity.startActivity(aIntent2);
    }

    /**
     * Returns the first cached item whose screen type matches, or null when none does.
     */
    static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {

        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if ((aTravelContent != null) && (aTravelContent.getTravelItems().size() > 0)) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception ex) {
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, ex);
            }
        }
        for (TravelItem aItem : mFooterItems) {
            // valueOf needs the exact constant name; any other string throws
            // IllegalArgumentException, which is not caught here.
            ScreenType aScreenType = ScreenType.valueOf(aItem.getScreentype());
            if (pScreenType == aScreenType) {
                return aItem;
            }
        }

        return null;
    }

    /**
     * Both loaders show only the first item of the content and log any failure, including an empty
     * item list, instead of throwing it.
     */
    static void showTravelDialog(Activity pActivity, int pContentResource, String pDescription) {
        // read tlc-file
        try {
            TravelContent aContent = TravelContentRepository.readContent(pActivity.getResources(), pContentResource, null);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            showTravelDialog(pActivity, aTravelItem, pDescription);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

    static void showTravelDialog(Activity pActivity, String pFilename, String pDescription) {
        // read tlc-file
        try {
            TravelContent aContent = TravelContentRepository.readContent(pActivity, pFilename);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            showTravelDialog(pActivity, aTravelItem, pDescription);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

    static void showTravelDialog(Activity pActivity, TravelItem pTravelItem, String pDescription) {
        try {
            // setup intent with resolved attributes
            Intent aIntent = new Intent(pActivity, TravelDetailDialog.class);
            // TravelDetailDialog gets the description under tlc.title and the item under
            // tlc.travelitem, the same key the around-me screen uses.
            aIntent.putExtra("tlc.title", pDescription);
            aIntent.putExtra("tlc.travelitem", pTravelItem);
            pActivity.startActivity(aIntent);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

}
