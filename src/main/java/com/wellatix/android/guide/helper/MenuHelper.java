package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.StartActivityCards;
import com.wellatix.android.guide.StartActivityGrid;

public class MenuHelper {

    /**
     * Static and kept across calls; getStartActivity only ever switches it to another class, never
     * back, so an earlier result persists.
     */
    public static Class MainMenu = StartActivity.class;
    public static Class getStartActivity(Activity pActivity) {
        // normally a menu-type is defined via a parameter inside String-Resource-File
        String aMenuType = pActivity.getString(R.string.main_menu_list_type);
        // Recognised values are "buttons", "buttons_only" and "cards"; any other value keeps the
        // current MainMenu.
        if (aMenuType.equals("buttons")) {
            // now check if a graphic package-menu for startactivity background is available
            // here a check is made, that a matching graphic resource is available in drawable
            // resources with correct naming-convention
            DisplayMetrics metrics = new DisplayMetrics();
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // check if background-resource is available, for current display-resolution
            int aIdentifier = pActivity.getResources().getIdentifier("menu_background_" + metrics.widthPixels + "_" + metrics.heightPixels, "drawable", pActivity.getPackageName());
            if (aIdentifier != 0) {
                Log.d("SplashActivity", "buttons main menu, OK with special background");
                MainMenu = StartActivityGrid.class;
            } else {
                Log.d("SplashActivity", "buttons main menu , but NO special background. use default list menu!");
            }

        } else if (aMenuType.equals("buttons_only")){
            MainMenu = StartActivityGrid.class;
        }else if (aMenuType.equals("cards")) {
            MainMenu = StartActivityCards.class;
        }

        return MainMenu;
    }
}
