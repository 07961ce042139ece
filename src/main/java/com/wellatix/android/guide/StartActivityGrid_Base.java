package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.UpdateChecker;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Start screen with a grid of start entries (up to 9 on the first page, 10 to 12 in the second
 * navigation) instead of the list; subclasses fill the entries. Search queries go to the search
 * screen.
 */
public abstract class StartActivityGrid_Base extends StartActivity implements SearchView.OnQueryTextListener {

	/** Update check of the content, run on demand by the subclasses. */
	protected UpdateChecker updateThread;

	@Override
	public void onCreate(final Bundle icicle) {
		updateThread = new UpdateChecker(this);
		super.onCreate(icicle);
	}

	@Override
	protected void onDestroy() {
		updateThread.stopCheck();
		super.onDestroy();
	}

	/**
	 * The grid replaces the start list.
	 */
	@Override
	public void init() {
		initGridView();
	}

	protected void initGridView() {
		initProjectDisplayController();
		setContentView(R.layout.main_grid);
		setGridLayoutBackground();
		initIconsAndActions();

		final Bundle aExtras = getIntent().getExtras();
		if (aExtras != null) {
			internetMessage = aExtras.getString("Internet");
		}
		if (internetMessage != null) {
			Toast.makeText(this, internetMessage, Toast.LENGTH_SHORT).show();
		}
		initFooter();
	}

	/**
	 * Puts the background drawable made for this display size (menu_background_<w>_<h>) behind the
	 * grid when there is one.
	 */
	protected void setGridLayoutBackground() {
		DisplayMetrics aMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(aMetrics);
		int aIdentifier = getResources().getIdentifier("menu_background_" + aMetrics.widthPixels + "_" + aMetrics.heightPixels,
				"drawable", getPackageName());
		if (aIdentifier != 0) {
			findViewById(R.id.start_grid).setBackgroundResource(aIdentifier);
		}
	}

	public abstract void initIconsAndActions();

	public abstract void initIconAndAction(int count, TravelItem pTravelItem);

	/**
	 * Entries 10 to 12 sit in the second navigation row of the grid (views start10 to start12)
	 * and behave like the others.
	 */
	void initIconAndActionSecondNavi(int count, TravelItem pTravelItem) {
		initIconAndAction(count, pTravelItem);
	}

	/**
	 * Explains the AR view before it opens; "don't show again" stores arInfo=no so the next tap
	 * opens it at once.
	 */
	void showArInfo(final TravelItem pTravelItem) {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setMessage(R.string.ar_info);
		aBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				startArActivity(pTravelItem);
			}
		});
		aBuilder.setNeutralButton(R.string.ar_info_hide, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_AR_INFO, "no");
				startArActivity(pTravelItem);
			}
		});
		aBuilder.show();
	}

	private void startArActivity(TravelItem pTravelItem) {
		Intent aIntent = lookupContext(pTravelItem);
		if (aIntent != null) {
			startActivity(aIntent);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String pQuery) {
		TravelMenuActivity.startSearch(pQuery, this);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String pNewText) {
		return true;
	}
}
