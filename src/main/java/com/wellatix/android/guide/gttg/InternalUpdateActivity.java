/*
 * A TravelDetailActivity variant that reuses the detail footer's calendar button as an
 * update-check button. It hides the watchlist button and removes the options and context menus.
 * Pressing the button shows a modal progress dialog and passes it to an UpdateChecker.
 */
package com.wellatix.android.guide.gttg;

import android.app.ProgressDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.UpdateChecker;

public class InternalUpdateActivity extends TravelDetailActivity {

    private ProgressDialog dialog;
    UpdateChecker updateThread = null;


    /**
     * The map footer is inflated only when the application reports content, and shows the window
     * title plus map controls for mTravelItem.
     */
    @Override
    public void initFooter() {
        final TTG_App appState = ((TTG_App) getApplicationContext());
        if (appState.isContentAvilable()) {
            final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
            aViewStub.setLayoutResource(R.layout.footer_map);
            final View aView = aViewStub.inflate();

            final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
            aTextView.setText(getTitle());
            FooterHelper.adaptMap(this, aView, mTravelItem);
        }
    }

    @Override
    public void initDetailFooter() {
        // The watchlist button is only made invisible here; onResume sets it to GONE so it also
        // gives up its space.
        final Button aWatchlistAxtionButton = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
        aWatchlistAxtionButton.setVisibility(View.INVISIBLE);
        final Button aWebsite = (Button) findViewById(R.id.contentdetailfootercalendar);
        aWebsite.setVisibility(View.VISIBLE);
        aWebsite.setText(R.string.btn_update_check);
        aWebsite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                checkUpdate();
            }
        });

    }

    /**
     * Check if there is an update.
     *
     */
    private void checkUpdate()
    {
        // The dialog is handed to UpdateChecker both in the constructor and in checkForUpdates;
        // nothing here dismisses it.
        dialog = ProgressDialog.show(InternalUpdateActivity.this, "",
                getString(R.string.please_wait), true);
        updateThread = new UpdateChecker (this, dialog);
        updateThread.checkForUpdates (100, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Button aWatchlistAxtionButton = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
        aWatchlistAxtionButton.setVisibility(View.GONE);
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu pMenu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        return false;
    }

    /**
     * An empty body adds no context menu entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu pMenu, View pV, ContextMenu.ContextMenuInfo pMenuInfo) {
    }
}
