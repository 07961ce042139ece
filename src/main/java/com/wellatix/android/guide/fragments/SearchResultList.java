/*
 * Searches the headline, category and description of every item in the searchable content files,
 * and lists the matches in a MenuScreenSearchAdapter. The detail pane is the host activity's
 * detailview container. init dispatches on the intent's action. VIEW opens one item in a dialog
 * activity and finishes the host. SEARCH prepares the list, the progress views and the title, then
 * starts a background thread. After each file, that thread posts that file's matches to the UI
 * thread. Every posted block first checks that its thread is still mSearchThread, so a cancelled
 * or replaced search changes nothing. When the search ends, the first result is shown in the
 * detail pane, or an Empty_Fragment if nothing matched. Clicking a row opens either a map point or
 * a new detail fragment.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultList extends ListFragment implements AdapterView.OnItemClickListener
{

	private static final int MENU_SEARCH = 1;
	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private Thread mSearchThread;
	private ProgressBar mSearchProgressBar;
	private TextView mSearchProgressText;
	protected String mQuery;
	protected String mHeaderTemplate;
	/**
	 * When true, clicks on items that have a location go to the map fragment in detailview.
	 * Showing any detail sets it back to false.
	 */
	public boolean isMapView = false;
	
	/**
	 * Set only when the first result was highlighted automatically. While it is non-null, each
	 * click resets the background of the list's first child view.
	 */
	TravelItem firstListItem;

	public static SearchResultList newInstance(Intent aIntent, TravelItem clickedItem) {
		return new SearchResultList();
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
            // getActionBar needs API level 11, hence the NewApi lint suppression.
            this.getActivity().getActionBar().setHomeButtonEnabled(true);		        
            this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	

    @Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.main,container,false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// init runs here, not in onCreate, because initList calls getListView, which needs the
    	// view inflated in onCreateView.
    	this.init(this.getActivity().getIntent());
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Interrupts a running search. The thread itself only checks the flag between files.
		this.cancelSearch();
	}
    
	void init(Intent pIntent)
	{
		// Set as a placeholder. For a search, updateHeader soon replaces it with the header text
		// and the result count.
		this.getActivity().setTitle(R.string.search_label);

		
		// Intents with any other action leave the list empty.
		if (Intent.ACTION_VIEW.equals(pIntent.getAction()))
		{
			view(pIntent);
		} else if (Intent.ACTION_SEARCH.equals(pIntent.getAction()))
		{
			search(pIntent);
		}

	}

	void view(Intent pIntent)
	{
		// Items must be loaded before getSelection, which looks an item up by the intent's data
		// string.
		SearchItems.getInstance().ensureLoaded(this.getResources(),pIntent.getPackage(),this.getActivity());
		String aSelection = pIntent.getDataString();
		TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
		launchDetail(aTravelItem);
		// The host finishes right after starting the dialog activity, so only the dialog remains
		// on screen.
		getActivity().finish();
	}

	void search(Intent pIntent)
	{
		mQuery = pIntent.getStringExtra(SearchManager.QUERY);
		mHeaderTemplate = getString(R.string.search_results, mQuery);

		// The order matters. initList creates the adapter whose count updateHeader reads, and
		// initProgress looks up the views that findMatches and the completion block use. Only then
		// may executeSearch start.
		initList();
		initProgress();
		updateHeader(false);

		executeSearch();
	}

	void initFooter()
	{
		ViewStub aViewStub = (ViewStub) this.getActivity().findViewById(R.id.footer_stub);
		// Replaces the footer stub with the footer_text layout, labels it and lets FooterHelper
		// adapt it for the host activity.
		aViewStub.setLayoutResource(R.layout.footer_text);

		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.search_label);

		FooterHelper.adaptHome(getActivity(), aView);
		
	}

	void initList()
	{
		mSearchResultsAdapter = new MenuScreenSearchAdapter(this.getActivity());
		ListView aListView = this.getListView();
		setListAdapter(mSearchResultsAdapter);

		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		// Single choice mode keeps the clicked row checked, and clearListSelections clears that
		// check again.
		aListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	void initProgress()
	{
		// Looked up in the host activity's layout, not in this fragment's view.
		mSearchProgressBar = (ProgressBar) this.getActivity().findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) this.getActivity().findViewById(R.id.progresstext);
		mSearchProgressText.setText(R.string.p_data_search);
	}

	protected void executeSearch()
	{
		Log.d("im searchactivity", "searchactivity executeSearch");
		// These window progress bars depend on features that the host requested before calling
		// setContentView.
		this.getActivity().setProgressBarVisibility(true);
		this.getActivity().setProgressBarIndeterminateVisibility(true);
		mSearchThread = new Thread(new Runnable()
		{

			public void run()
			{
				findMatches(getResources(), mQuery);
				// This thread reference is kept so the UI block can compare it with mSearchThread.
				// A reset or a newer search replaces that field, which turns this block into a
				// no-op.
				final Thread aThread = Thread.currentThread();
				final Activity aActivity = getActivity();
				// Stops if cancelSearch interrupted the thread or the fragment has been detached
				// (no activity).
				if (aThread.isInterrupted() || aActivity == null)
				{
					return;
				}
				aActivity.runOnUiThread(new Runnable()
				{

					public void run()
					{
						if (aThread != mSearchThread || getActivity() == null)
						{
							return;
						}
						// Just update the empty text since the list is now
						// initialized for sure
						
						if (mSearchResultsAdapter.getCount() == 0)
						{
							mSearchProgressBar.setVisibility(ProgressBar.GONE);
							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
							mSearchProgressText.setText(R.string.search_notfound);
							mSearchProgressText.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									Log.d("im searchactivity", "searchactivity onSearchRequested");
									getActivity().onSearchRequested();
								}
							});
						}
						// The final header has no trailing "...".
						updateHeader(true);

						getActivity().setProgressBarIndeterminateVisibility(false);
						getActivity().setProgressBarVisibility(false);

						
						//highlight first list item
						if (mSearchResultsAdapter != null && mSearchResultsAdapter.getTravelItems() != null && mSearchResultsAdapter.getTravelItems().size() > 0) {
							
							showDetail(mSearchResultsAdapter.getTravelItems().get(0));
							mSearchResultsAdapter.highlightFirstItem(true);
							firstListItem = mSearchResultsAdapter.getTravelItems().get(0);
						} else{
							// No results: the detail pane is cleared with an Empty_Fragment.
							Empty_Fragment frag = Empty_Fragment.newInstance(); 	
					         getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.detailview,frag).commit();
					         
						}

					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	
	@Override
	public void onItemClick(@SuppressWarnings("rawtypes") AdapterView adapterView, View view, int position, long id) {
		final TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		
		if(firstListItem != null) this.getListView().getChildAt(0).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.list_bg));
		
		// The map path is taken only in map mode and only for items with a location. The offline
		// flag decides which map fragment type is looked up in detailview.
		if (this.isMapView && aTravelItem.hasLocation()){
			if(!TabletHelper.isOffline(this.getActivity())){
			    TravelMenuOnlineMap_Fragment map = (TravelMenuOnlineMap_Fragment)
			    		 this.getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);

			     // With no map fragment in detailview, map mode is left and the item's detail is
			     // shown instead.
			     if (map != null) {
			      map.showPoint(aTravelItem);
			     }else{
			 		this.isMapView = false;
			 		launchDetailOnClick(aTravelItem);

			     }
			}else{
			    TravelMenuOfflineMap_Fragment map = (TravelMenuOfflineMap_Fragment)
			    		 this.getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
			     if (map != null) {
			      map.showPoint(aTravelItem);
			     }else{
			 		this.isMapView = false;
			 		launchDetailOnClick(aTravelItem);

			     }
				
			}
		}else{
		this.isMapView = false;
		launchDetailOnClick(aTravelItem);
		}
	}
	
	private void launchDetailOnClick(TravelItem pTravelItem)
	{
		Intent aIntent = null;
		
		try
		{
			// If DisplayController throws, aIntent stays null, and the detail fragment is still
			// created with it.
			aIntent = DisplayController.handle(this.getActivity(), pTravelItem);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The adapter's geo items are handed to the detail fragment together with the clicked
		// item's intent.
		List<TravelItem> items = mSearchResultsAdapter.getGeoTravelItems();
		
		TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(aIntent,null,false,items);
		getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.detailview,detailFrag).commit();
	}
	
	
	private void launchDetail(TravelItem pTravelItem)
	{
		Intent aIntent = null;

		aIntent =  new Intent(this.getActivity(),TravelDetail_Dialog.class);
		// The item and its category are passed as the "tlc.travelitem" and "tlc.title" extras.
		aIntent.putExtra("tlc.travelitem", pTravelItem);
		aIntent.putExtra("tlc.title", pTravelItem.getCat());
		
		this.getActivity().startActivity(aIntent);		
		
	}

	private void findMatches(Resources pResources, String pQuery)
	{
		// The query is lowercased once here, and doesMatch lowercases each field, so matching is a
		// case-insensitive substring test.
		final String s = pQuery.toLowerCase();
		final Thread aThread = Thread.currentThread();
		
		try
		{
			// Each searchable name N is read from the file "N.tlc".
			String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
			final int aSearchResourceSize = aSearchableResource.length;

			// The bar's maximum is the number of files. Its progress is set to the loop index i
			// after each file.
			mSearchProgressBar.setMax(aSearchResourceSize);
			for (int i = 0; i < aSearchableResource.length; i++)
			{
				String aResourceName = aSearchableResource[i];
				// Each file gets its own list, so every UI post carries its own batch of matches.
				final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
				
				Log.d("Search", "GTTG Search"+aResourceName);
				
				TravelContent aTravelContent = TravelContentRepository.readContent(this.getActivity().getApplicationContext(),
						aResourceName + ".tlc", aResourceName);
				// Missing content, or content without an item list, adds no matches.
				if (aTravelContent != null && aTravelContent.getTravelItems()!=null)
				{
					

						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						
						for (TravelItem aTravelItem : aTravelItems)
						{
							// An item matches if any of its three fields contains the query; |=
							// keeps an earlier true. For example, query "Museum" becomes "museum"
							// and matches the headline "City Museum Tour".
							boolean aMatch = doesMatch(aTravelItem.getHeadline(),s);
							
							aMatch |= doesMatch(aTravelItem.getCat(),s);

							aMatch |= doesMatch(aTravelItem.getDescription(),s);
							
							if (aMatch)
							{
								aMatchingItems.add(aTravelItem);
							}
						}
							
					
				}
					
					// Checked once per file, after that file has been scanned, so cancelling takes
					// effect at file boundaries.
					if (aThread.isInterrupted())
					{
						return;
					}
					if (!aMatchingItems.isEmpty())
					{
						this.getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								// The same staleness check as the completion block: batches from
								// an old search are dropped.
								if (aThread != mSearchThread || getActivity() == null)
								{
									return;
								}
								mSearchResultsAdapter.addItems(aMatchingItems);
								updateHeader(false);
							}
						});
					}
					
				// Window progress runs from 0 to 10000. With 3 files the step is 10000/3 = 3333,
				// giving 0, 3333 and 6666 for i = 0 to 2.
				this.getActivity().setProgress((10000 / aSearchResourceSize) * i);
					mSearchProgressBar.setProgress(i);
			}
		} catch (Exception ex)
		{
			// An exception stops the search at the current file but returns normally, so the
			// caller's completion block still runs with the matches added so far.
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}
	}

	private boolean doesMatch(String pSource, String pQuery)
	{
		// A null field never matches. An empty query matches every non-null field, because
		// indexOf("") is 0.
		return (pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1);
	}

	private void cancelSearch()
	{
		
		
		if (mSearchThread != null && mSearchThread.isAlive())
		{
			Log.e("thread working", "destroy activity");
			mSearchThread.interrupt();		}
	}

	protected void updateHeader(boolean pFinished)
	{
		// With template "Results for x", 5 items and pFinished false, the title becomes " Results
		// for x 5...".
		StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount());

		if (!pFinished)
		{
			aBuilder.append("...");
		}
			
		this.getActivity().setTitle(aBuilder);
	}

	protected void onActivitysNewIntent()
	{
		// Cancels while mSearchThread still points at the running thread. Nulling the field
		// afterwards makes any pending posts from that thread fail their identity check.
		cancelSearch();
		mQuery = null;
		mHeaderTemplate = null;
		mSearchResultsAdapter = null;
		mSearchThread = null;
		mSearchProgressBar = null;
		mSearchProgressText = null;
	}
	
	public void showDetail(TravelItem travelItem)
	{
		// lookupContext returns null when DisplayController fails, and the detail fragment is
		// created with that null intent.
		Intent intent = lookupContext(travelItem);
		String aTravelItems = null;
		
		List<TravelItem> items = mSearchResultsAdapter.getGeoTravelItems();
		
		TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(intent,aTravelItems,false,items);
		getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.detailview,detailFrag).commit();
 		// Showing a detail always leaves map mode.
 		this.isMapView = false;
	}
	
	  protected  synchronized Intent lookupContext(TravelItem pTravelItem)
	    {
	        Intent anIntent = null;
	        
	        if (true)
	        {
	            try
	            {
	            	Log.d("package name", this.getActivity().getPackageName());
		            // Uses the variant of DisplayController.handle that takes both the activity
		            // and the application context. On failure the exception is logged and null is
		            // returned.
		            anIntent = DisplayController.handle(this.getActivity(),this.getActivity().getApplicationContext(),pTravelItem);
	            } catch (Exception ex)
	            {
	                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
	            }
	        }
	        return anIntent;
	    }
	  
	  public void clearListSelections(){
		  // Removes the checked state that single choice mode keeps on the clicked row.
		  this.getListView().clearChoices();
		  this.getListView().clearFocus();
	  }
	  
	 
}
