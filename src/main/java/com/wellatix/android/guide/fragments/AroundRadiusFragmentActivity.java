/*
 * Shows the around-radius list fragment inside the tablet split layout, under an action bar with
 * an up button and a themed background. Pressing home tries up to three launch targets in turn for
 * the start activity named by MenuHelper, preferring a copy of that class in this app's own
 * package. Results that come back with request code RC_REQUEST are passed on to AdHelper.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.MenuHelper;

public class AroundRadiusFragmentActivity extends FragmentActivity {
    final int RC_REQUEST = 10001;

    /**
     * getActionBar needs API level 11; the annotation stops lint from flagging those calls.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, which is why this runs
        // before init calls setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setBackgroundDrawable(
                new ColorDrawable(this.getResources().getColor(R.color.actionbar_bg)));

        this.init();

    }

    private void init() {

        this.setContentView(R.layout.tabletsplitview);
        // replace removes any fragment already in the listview container before adding the new
        // list.
        final Fragment listFrag = AroundRadiusList_Fragment.newInstance();

        this.getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.listview, listFrag)
            .commit();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));

                // Keeps the simple class name with its leading dot, e.g. ".StartActivityGrid" from
                // "com.wellatix.android.guide.StartActivityGrid", so it can be moved onto this
                // app's package.
                final String classNameforIntent =
                        aIntent.getComponent()
                            .getClassName()
                            .substring(aIntent.getComponent().getClassName().lastIndexOf("."));

                // In package com.wellatix.android.guide.dst this targets
                // com.wellatix.android.guide.dst.StartActivityGrid.
                aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
                // CLEAR_TOP finishes the activities stacked above an existing instance of the
                // target, so home returns to it instead of adding another copy.
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    this.startActivity(aIntent);
                } catch (final Exception e) {
                    try {
                        // If the rebased class cannot be started, the class exactly as MenuHelper
                        // returned it is tried.
                        aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(aIntent);
                    } catch (final Exception e1) {

                        // Last attempt uses the class in the sibling "ttg" package; an exception
                        // thrown here is only logged.
                        final String classNameforIntent1 =
                                aIntent.getComponent()
                                    .getClassName()
                                    .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        Log.e("Package", "classNameFor Intent: " + classNameforIntent1);
                        // Replaces the package's last segment with "ttg", e.g.
                        // com.wellatix.android.guide.dst becomes com.wellatix.android.guide.ttg,
                        // followed by the simple name.
                        aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent1);

                        try {
                            this.startActivity(aIntent);
                        } catch (Exception exc) {
                            Log.e(getClass().getName(), "failed", exc);
                        }
                    }
                }

                break;
            default:
                break;
        }

        // Every item, home included, is still passed on to the superclass, and its return value
        // becomes the result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hand results for RC_REQUEST on to the ad helper.
        if (requestCode == this.RC_REQUEST) {
            AdHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
