/*
 * Shows the saved watchlist. Entries can be opened, removed one at a time through a context menu,
 * or removed in bulk through a multi-select dialog in the list header. init sets the layout, loads
 * the watchlist on a background thread in initAdapter, then binds it on the UI thread in initList.
 * Removing a single item calls init again to rebuild the screen. mWatchlistHandler is created in
 * initAdapter and shared by every later read and removal, so those paths rely on loading having
 * finished. Opening an item and going home both try several class names in turn until an activity
 * starts.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchlistActivity extends ImageActivity implements AdapterView.OnItemClickListener {
	private static final int MENU_CLEAR = 1;
	private static final int MENU_REMOVE = 2;

	private boolean mFastScrollEnabled;
	/**
	 * Built on the loading thread in initAdapter. It is read on the UI thread in initList and when
	 * a context item is selected.
	 */
	private ListAdapter mListAdapter;
	private boolean mEmpty = false;

	private WatchlistRepository mWatchlistHandler;

	Activity mActivity;
	/**
	 * A snapshot taken when the bulk-delete dialog opens. The dialog's indices point into this
	 * list.
	 */
	List<TravelItem> mWatchlistItems;

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before any content view is set, and init sets it only
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(icicle);

		mFastScrollEnabled = true;

		setTitle(R.string.m_desc_watchlist);

		getActionBar().setHomeButtonEnabled(true); 
		getActionBar().setDisplayHomeAsUpEnabled(true); 

		mActivity = this;

		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		// Shared menu actions take precedence. Only unhandled items reach the home handling below.
		if(MenuActionsHelper.onSelect(this, item)){
			toReturn = true;				
		} else {
			if (item.getItemId() == android.R.id.home) {
				Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				// The substring keeps the leading dot. A start class "a.b.Main" becomes ".Main",
				// so the intent targets "<this package>.Main".
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(aIntent);
				} catch (Exception e) {
					
					// If that class does not exist in this package, this retries with the start
					// activity class as returned.
					try {
						aIntent = new Intent(this, MenuHelper.getStartActivity(this));
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(aIntent);
					} catch (Exception e1) {
				
						// The last attempt rebuilds the package-relative name from the second
						// intent and starts it. Any exception from this start propagates.
						classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						Log.e("Package", "classNameFor Intent: " + classNameforIntent);
						aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(aIntent);
					}
				}
			}
			// super is called for every unhandled item, home included, and its result is returned.
			toReturn =  super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_REMOVE, 0, R.string.watchlist_remove);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REMOVE:
				// info.position counts the header view added in initList; the adapter index does not.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int index = info.position - getListView().getHeaderViewsCount();
				// A long-press on the header gives a negative index and is ignored.
				if (index >= 0)
					removeItem((TravelItem) mListAdapter.getItem(index));
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds the whole screen. It sets a fresh content view, reads the watchlist on a thread
	 * named "Loading", then binds it on the UI thread. The title-bar spinner shows in between.
	 */
	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapter();

				// initList touches views, so it is posted back to the UI thread after initAdapter
				// returns.
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading");
		thread.start();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_watchlist);

		FooterHelper.adaptHome(this, aView);
	}

	void initAdapter() {
		try {
			// A new repository is created on each load and replaces the one used by the removal
			// paths.
			mWatchlistHandler = new WatchlistRepository(this);

			List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
			
			// A null watchlist becomes an empty list, so the adapter and the empty-state branch in
			// initList still work.
			if (aTravelItems == null)
				aTravelItems = Collections.emptyList();

			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
		} catch (Exception ex) {
			Log.e(WatchlistActivity.class.getName(), "failed to init watchlist adapter", ex);
		}
	}

	void initList() {
		ListView aListView = getListView();
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;

	    // Inflated without a parent, because the ListView attaches it as a header.
	    View header = inflater.inflate(R.layout.favouriten_header, null, false);
	    
	    View deleteFavsButton = header.findViewById(R.id.del_favs);
	    deleteFavsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelFavs();
			}
		});
		
		// The header is added before setAdapter, which older ListView versions require. It shifts
		// every row position by one.
		aListView.addHeaderView(header);
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
		registerForContextMenu(aListView);

		// The adapter's count does not include the header. When it is zero, the spinner is hidden
		// and the no-entries text is shown.
		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.watchlist_none);
			mEmpty = true;
		} else {
			View aView = findViewById(android.R.id.empty);
			aView.setVisibility(View.GONE);
		}
	}
	
	private void showDelFavs(){

		// Reads the watchlist again so the dialog's labels and the indices collected below refer
		// to the same list.
		mWatchlistItems = mWatchlistHandler.getWatchlist();
		String[] items = new String[mWatchlistItems.size()];
		// Holds the indices of the currently checked rows, in the order they were checked.
		final ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		for(int i = 0; i< mWatchlistItems.size(); i++){
			items[i] = mWatchlistItems.get(i).getHeadline();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMultiChoiceItems( items, null, new DialogInterface.OnMultiChoiceClickListener() {
			       @Override
			   public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			           // Unchecking removes through Integer.valueOf, so List.remove(Object) drops
			           // the index value rather than the element at position which.
			           if (isChecked) {
			               // If the user checked the item, add it to the selected items
			               selectedItems.add(which);
			           } else if (selectedItems.contains(which)) {
			               // Else, if the item is already in the array, remove it 
			               selectedItems.remove(Integer.valueOf(which));
			           }
			       }
			   });

		  builder.setPositiveButton(getResources().getString(R.string.watchlist_del),new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
			         // Each selected index is removed through removeItem(int), which does not
			         // rebuild the screen.
			         for(int i : selectedItems){
			        	 removeItem(i);
			         }

			         // The activity starts a new copy of itself and finishes this one, so the new
			         // instance loads the shortened watchlist.
			         Intent intent = new Intent(mActivity,WatchlistActivity.class);			 
				      startActivity(intent);
				      mActivity.finish();
				     }
				   }).setNegativeButton(getResources().getString(R.string.watchlist_cancel), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int id) {
				      dialog.dismiss();
				     }
				    });
		  
		  builder.setTitle(getResources().getString(R.string.watchlist_clear));
				  
		  builder.create().show();
		
	}
	/**
	 * Looks the item up by dialog index in mWatchlistItems. Unlike removeItem(TravelItem), it does
	 * not call init.
	 */
	private void removeItem(int i){
		Log.d("mf_Watchlist","remove item : "+mWatchlistItems.get(i).getHeadline());
		mWatchlistHandler.removeWatchItem(mWatchlistItems.get(i));
		
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// getItemAtPosition goes through the list's own adapter, so the position already accounts
		// for the header row.
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		showTavelDetail(aTravelItem);
	}

	private void showTavelDetail(TravelItem pTravelItem) {
		// If DisplayController.handle throws, only the stack trace is printed and aIntent stays
		// null.
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(this, pTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		try{
			startActivity(aIntent);
		} catch (Exception e) {
			
			// First fallback uses the same simple class name under this app's package. For
			// example, ".Detail" becomes "<package>.Detail".
			try {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e1) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					// Second fallback swaps the package's last segment for "ttg". Package "a.b.c"
					// with ".Detail" gives "a.b.ttg.Detail".
					aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) +"ttg"+ classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3);
				}	
			}
						
		}
		
		
	}

	
	private void clearWatchlist() {
		mWatchlistHandler.clearWatchlist();
		init();
	}

	/**
	 * Used by the context menu. init reloads and rebuilds the list afterwards.
	 */
	private void removeItem(TravelItem pTravelItem) {
		mWatchlistHandler.removeWatchItem(pTravelItem);
		init();
	}
}
