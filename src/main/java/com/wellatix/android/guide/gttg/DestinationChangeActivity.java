/*
 * Reuses the travel detail screen as a destination picker. Its footer buttons are repurposed into
 * three entry points: choose by code, choose from the stored list, or choose by booking data. Each
 * starts an activity carrying a DisplayContext built around a new TravelItem for
 * "otherDestinations". Option and context menus are disabled, and back returns RESULT_OK with a
 * "force_finish" extra.
 */
package com.wellatix.android.guide.gttg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.DestinationInputActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class DestinationChangeActivity extends TravelDetailActivity {
	/**
	 * The map footer is inflated only when TTG_App reports content available, and
	 * FooterHelper.adaptMap is given the inherited mTravelItem.
	 */
	@Override
	protected void initFooter() {
		TTG_App appState = ((TTG_App) getApplicationContext());
		if (appState.isContentAvilable()) {
			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_map);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(getTitle());
			FooterHelper.adaptMap(this, aView, mTravelItem);
		}
	}

	@Override
	public void initDetailFooter() {
		// Hidden as INVISIBLE here; onResume sets it to GONE again after every resume.
		Button aBtn = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		aBtn.setVisibility(View.INVISIBLE);
		
		// Existing footer buttons of the detail layout are relabelled and rewired instead of
		// inflating new ones.
		Button aWebsite = (Button) findViewById(R.id.destinationchange_code);
		aWebsite.setVisibility(View.VISIBLE);
		aWebsite.setText(R.string.travel_content_select_by_code);
		aWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCodeInputActivity();
			}
		});

		Button aWatchlist = (Button) findViewById(R.id.destinationchange_list);
		aWatchlist.setText(R.string.travel_content_select_by_list);
		aWatchlist.setVisibility(View.VISIBLE);
		aWatchlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDestinationListActivity();
			}
		});

		Button aData = (Button) findViewById(R.id.contentdetailfootercalendar);
		aData.setVisibility(View.VISIBLE);
		aData.setText(R.string.travel_content_select_by_data);
		aData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataInputActivity();
			}
		});
	}
	
	@SuppressLint("ShowToast")
	private void showCodeInputActivity() {
		Intent aIntent = new Intent(this, DestinationInputActivity.class);
		// Tablets get the dialog variant of the code input screen.
		if (TabletHelper.isTablet(getApplicationContext())) {
			aIntent = new Intent(this, DestinationInputActivity_Dialog.class);
		}
		// The same synthetic TravelItem, with content "otherDestinations" and screen type
		// "menu_screen_more_destinations", is built in each of the three launch methods.
		TravelItem ti = new TravelItem();
		ti.setContent("otherDestinations");
		ti.setHeadline("Reiseziel laden");
		ti.setScreentype("menu_screen_more_destinations");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		aIntent.putExtra("tlc.title", getString(R.string.travel_content_select_by_code));
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		startActivity(aIntent);
	}

	@SuppressLint("ShowToast")
	private void showDataInputActivity() {
		Toast.makeText(this,
				"showDataInputActivity", Toast.LENGTH_SHORT);
		Intent aIntent = new Intent(this, DestinationDataInputActivity.class);
		TravelItem ti = new TravelItem();
		ti.setContent("otherDestinations");
		ti.setHeadline("Reiseziel laden");
		ti.setScreentype("menu_screen_more_destinations");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		aIntent.putExtra("tlc.title", getString(R.string.travel_content_select_by_data));
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		startActivity(aIntent);
	}
	

	
	
	
	private void showDestinationListActivity() {
	  TravelItem ti = new TravelItem();
	  ti.setContent("otherDestinations");
	  ti.setHeadline("Alle Reiseziele");
	  ti.setScreentype("menu_screen_more_destinations");
      DisplayContext aDisplayContext = new DisplayContext(ti);
      // Reads the "otherDestinations.tlc" file written by ContentFromDestinationInterface. If
      // reading fails, the stack trace is printed and the list screen still opens without items
      // set.
      try {
        aDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(),
            "otherDestinations.tlc", null));
      } catch (Exception e) {
        e.printStackTrace();
      }
		Intent aIntent = new Intent(this, OtherTravelGuidesActivity.class);
		if (TabletHelper.isTablet(getApplicationContext())) {
			aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
		}
		aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		// DISABLE_HOME is forwarded only when it is true in this activity's own extras.
		if(getIntent().getExtras().getBoolean("DISABLE_HOME")) {
	    aIntent.putExtra("DISABLE_HOME", true);
		}
		
		startActivity(aIntent);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// GONE, unlike the INVISIBLE set in initDetailFooter, also frees the button's space in the
		// layout.
		Button aBtn = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		aBtn.setVisibility(View.GONE);

	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
	  // Returning false means no options menu is ever displayed for this screen.
	  return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
	  return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {}

	 @Override
  public void onBackPressed() {
    // The activity's own intent is returned as the result with force_finish set to "true", so the
    // caller can tell that back was pressed.
    Intent i = getIntent();
    i.putExtra("force_finish", "true");
    this.setResult(Activity.RESULT_OK, i);
    finish();
  }
	
	
}
