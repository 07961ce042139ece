/*
 * Turns a travel detail screen into a starting point for loading a destination by code. The
 * footer's calendar button is relabelled and opens DestinationInputActivity, the watchlist-add
 * button is hidden, and the context and options menus are switched off.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

public class DestinationChangeInputActivity extends TravelDetailActivity {

    @Override
    public void initDetailFooter() {

        Button addWlButton = ((Button) findViewById(R.id.contentdetailfooterwatchlistadd));
        // INVISIBLE still keeps the button's layout space; onResume later sets it GONE so the
        // space is also given up.
        addWlButton.setVisibility(View.INVISIBLE);

        // The calendar footer button is reused as the code-entry button, so its text is replaced
        // and its click now starts the code screen.
        Button button = ((Button) findViewById(R.id.contentdetailfootercalendar));
        button.setVisibility(View.VISIBLE);

        button.setText(R.string.travel_content_select_by_code);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCodeInputActivity();
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs after super.onResume, so any visibility the parent sets while resuming is
        // overridden and the button ends up GONE.
        super.onResume();
        ((Button) findViewById(R.id.contentdetailfooterwatchlistadd)).setVisibility(View.GONE);
    }

    private void showCodeInputActivity() {
        Intent i = new Intent(DestinationChangeInputActivity.this, DestinationInputActivity.class);

        // The item carries a fixed content key, headline and screen type. It is wrapped in a
        // DisplayContext and passed as the serializable extra "tlc.displaycontext", beside the
        // title under "tlc.title", the same keys DestinationDataInputActivity's onCreate reads.
        TravelItem item = new TravelItem();
        item.setContent("otherDestinations");
        item.setHeadline("Reiseziel laden");
        item.setScreentype("menu_screen_more_destinations");

        DisplayContext dc = new DisplayContext(item);

        i.putExtra("tlc.title", getString(R.string.travel_content_select_by_code));
        i.putExtra("tlc.displaycontext", dc);
        startActivity(i);
    }

    private void showDataInputActivity() {
        Toast.makeText(this, "showDataInputActivity", Toast.LENGTH_SHORT);
        Intent i = new Intent(DestinationChangeInputActivity.this, DestinationDataInputActivity.class);

        TravelItem item = new TravelItem();
        item.setContent("otherDestinations");
        item.setHeadline("Reiseziel laden");
        item.setScreentype("menu_screen_more_destinations");

        DisplayContext dc = new DisplayContext(item);

        i.putExtra("tlc.title", getString(R.string.travel_content_select_by_data));
        i.putExtra("tlc.displaycontext", dc);
        startActivity(i);
    }

    /**
     * Left empty so no context menu entries are added for any view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here keeps Android from showing an options menu for this screen.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
