/*
 * Builds a list of travel items whose event window includes the current time. initAdapter takes
 * the display context's items and keeps those whose event date string gives a start and end around
 * now. It runs lookupContext on each kept item and wraps them in a MenuScreen3Adapter. initList
 * then binds that adapter, wires the intro header when it has contact data, and replaces the
 * progress indicator with a "no dates" message when nothing matches. initAdapter must run before
 * initList, because initList reads mListAdapter.
 */
package com.wellatix.android.guide;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelMenuDateActivity extends TravelMenuActivity {
	
	@Override
	protected void onResume(){
		super.onResume();
		new Handler().post(new Runnable() {
	        public void run() { }
	     });
	}

	@Override
	public void initAdapter() {
		// Any exception here is only logged and leaves mListAdapter unchanged. This includes a
		// date part that is not a number.
		try {
			List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();

			List<TravelItem> aDateTravelItems = filterListByDate(aTravelItems);
			Log.d("event-date","EVENT COUNT: "+aDateTravelItems.size());
			for (TravelItem aTravelItem : aDateTravelItems) {
				lookupContext(aTravelItem);
			}

			// The adapter calls back into this activity through setCallback.
			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aDateTravelItems);
			((MenuScreen3Adapter) mListAdapter).setCallback(this);
			
		} catch (Exception ex) {
			Log.e(TravelMenuDateActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}

	private List<TravelItem> filterListByDate(List<TravelItem> pTravelItems) {
		List<TravelItem> aDateTravelItems = new ArrayList<TravelItem>();
		
		long now =  new Date().getTime();
		for (TravelItem aTravelItem : pTravelItems) {
			
			// An item without an event date is never shown.
			if (aTravelItem.getEventdate() != null) {
				// The event date is expected as two epoch-second values joined by "#", start
				// first. Any other number of parts skips the item.
				String[] dates = aTravelItem.getEventdate().split("#");
				if (dates.length == 2){
					long aStartDate = new Date(Long.parseLong(dates[0]) * 1000).getTime();
					long aEndDate = new Date(Long.parseLong(dates[1]) * 1000).getTime();

					// Both bounds are moved earlier by one hour plus 15 minutes (3600000 + 900000
					// ms). Example: "1000#4600" gives 1000000 and 4600000 ms, which shift to
					// -3500000 and 100000.
					long timeZoneOffset = 3600000;
					aStartDate = aStartDate - timeZoneOffset - 900000;
					aEndDate = aEndDate - timeZoneOffset - 900000;

					Log.d("event:now",aTravelItem.getHeadline()+" : "+printDateStr(new Date(now)));
					Log.d("event-start",printDateStr(new Date(aStartDate)));
					Log.d("event-ende",printDateStr(new Date(aEndDate)));
					// Keeps the item when start <= now < end, so an item whose window ends exactly
					// now is dropped.
					if (!(now < aStartDate) && (now < aEndDate)) {
						aDateTravelItems.add(aTravelItem);
					}
				}
			}
		}
		return aDateTravelItems;
	}
	
	private String printDateStr(Date date){
		return formatDate(date, "dd.MM.yyyy HH:mm", Locale.GERMAN);
	}
	
	private String formatDate(Date date, String format, Locale locale) {
	    String s;
	    // A null date returns null instead of throwing.
	    if (date != null) {
	        StringBuffer strBuffer = new StringBuffer();
	        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
	        // The FieldPosition only receives the month field's bounds, which are never read. The
	        // formatted text lands in strBuffer.
	        formatter.format(date, strBuffer, new FieldPosition(DateFormat.MONTH_FIELD));
	        s = strBuffer.toString();
	    } else {
	        s = null;
	    }
	    return s;
	}

	@Override
	void initList() {
		if (mIntroItem != null) {
			HeaderHelper aHeaderHelper = new HeaderHelper(this);
			aHeaderHelper.setupHeader(mIntroItem);
			
			// The header text and expand view become clickable only when the intro item has at
			// least one contact or location field.
			if (mIntroItem.getPhone() != null
					|| mIntroItem.getEmail() != null
					|| mIntroItem.getContactData() != null
					|| mIntroItem.getWebsite() != null
					|| mIntroItem.getLatitude() != null
					|| mIntroItem.getLongitude() != null) {
				View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);

				aView = findViewById(R.id.contentmainexpand);
				aView.setOnClickListener(this);
			}	
		}

		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(false);

		// With no matching events, the spinner is hidden and its text view is restyled to show the
		// no-dates message.
		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_date_none);	
		}

	}
}
