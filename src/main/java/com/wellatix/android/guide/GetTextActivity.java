/*
 * Asks the user for a single text and returns it. The starting intent supplies an optional initial
 * text under tlc.edit.text and a headline under tlc.edit.headline, and init shows both. The
 * confirm button sends the edited field back as the text extra with RESULT_OK, while back either
 * finishes directly or asks before discarding a change.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatix.android.guide.helper.TabletHelper;

public class GetTextActivity extends Activity implements android.view.View.OnClickListener {
	
	private static final int MENU_SEARCH = Menu.NONE;
	private static final int MENU_LOCATION_CONFIG = Menu.NONE;
	
	private boolean mFastScrollEnabled;
	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	private String mTitle;
	private String mEditText;
	

	private String mEditHeadline;
	
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// The starting intent must carry extras, since getExtras is used without a null check;
		// either key may be missing, and its field then stays null.
		Bundle aBundle = getIntent().getExtras();
		mEditText = (String) aBundle.get("tlc.edit.text");
		mEditHeadline = (String) aBundle.get("tlc.edit.headline");

		mTitle = getString(R.string.new_my_guide);
		
		// Window features have to be requested before init calls setContentView, otherwise the
		// framework throws, which fixes the order of these calls.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		
			init();
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
	    // Search and location items appear only when their flags are true, and they go into groups
	    // 0 and 1.
	    if (mSearchEnabled) {
	    	menu.add(0, MENU_SEARCH, Menu.NONE, R.string.search_menu)
			.setIcon(android.R.drawable.ic_search_category_default)
			.setAlphabeticShortcut('s');
	    }
	    
	    if (mLocationEnabled) {
	    	menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location)
	    	.setIcon(android.R.drawable.ic_menu_manage);
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	

	@Override
	public boolean onSearchRequested() {
		// do not use search when search is not activated
		return (mSearchEnabled) ? super.onSearchRequested() : false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// edit_text is the input field the user types into; text_edit only shows the headline.
		TextView aTextView =  (TextView) findViewById(R.id.edit_text);
		
		// The text is compared with the value it was opened with. Any change, or any text typed
		// when there was none, asks before discarding. An empty start left empty finishes
		// directly.
		if (((mEditText == null || mEditText.length() == 0) && (aTextView.getText() == null || aTextView.getText().length() == 0)) || (mEditText != null && mEditText.equals(aTextView.getText().toString()))) {
			finish();
		}
		else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(R.string.dialog_discard);
			alertbox.setMessage(R.string.dialog_discard_message);

			alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});

			alertbox.setNeutralButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			alertbox.show();
		}
		
	}
	
	void init() {
		
		setContentView(R.layout.main_get_text);
		
		
		// The title text is set on the layout's title view only on tablets.
		if (TabletHelper.isTablet(this)) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(mTitle);
		}
		
		Button aButton = (Button) findViewById(R.id.confirm_text);
		aButton.setOnClickListener(this);
		
		TextView aTextView =  (TextView) findViewById(R.id.text_edit);
		aTextView.setText(mEditHeadline);
		
		// With no initial text the field keeps its layout default, and onBackPressed treats that
		// as an empty start.
		if(mEditText != null) {
			EditText aEditText =  (EditText) findViewById(R.id.edit_text);
			aEditText.setText(mEditText);
		}
		
		
		// show the progress bar
		setProgressBarIndeterminateVisibility(true);
		
		// hide the progress bar again from a background thread
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});

			}
		},"Loading and calculate");
		thread.start();

		
	}

    void initFooter() {
        // inflate replaces the stub in the hierarchy, so this can run only once per content view;
        // a second call finds no stub.
        ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTitle);

        FooterHelper.adaptHome(this, aView);

    }



	@Override
	public void onClick(View v) {
		final EditText aEditText;
		aEditText= (EditText) findViewById(R.id.edit_text);

		String text= aEditText.getText().toString();

		Intent intent = getIntent();
		// The result reuses the starting intent, so its original extras travel back along with
		// text.
		intent.putExtra("text",text);
		
		setResult(RESULT_OK, intent);
		
		finish();
	}

}
