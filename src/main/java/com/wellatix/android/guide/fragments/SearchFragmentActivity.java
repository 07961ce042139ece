/*
 * Hosts search results in the split tablet layout. onCreate requests the window progress features,
 * sets up the action bar with up navigation and places one SearchResultList in the listview
 * container. That same fragment receives every later intent: it is reset first and then
 * re-initialised. The home item tries to restart the start activity in up to three ways, each time
 * with a different class name. Activity results with request code RC_REQUEST are passed on to
 * AdHelper.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;

public class SearchFragmentActivity extends FragmentActivity
{

	private static final int MENU_SEARCH = 1;
	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private Thread mSearchThread;
	private ProgressBar mSearchProgressBar;
	private TextView mSearchProgressText;
	SearchResultList resultList;
    /**
     * Request code that onActivityResult checks before handing a result to AdHelper.
     */
    final int RC_REQUEST = 10001;
	protected String mQuery;
	protected String mHeaderTemplate;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws. The
        // fragment's executeSearch shows both of these progress bars.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tabletsplitview);

            this.getActionBar().setHomeButtonEnabled(true);		        
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            
            this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
            
            // The fragment reads the search intent itself, from getActivity().getIntent(), once
            // its view has been created.
            resultList = SearchResultList.newInstance(getIntent(), null);
    		getSupportFragmentManager().beginTransaction().replace(R.id.listview,resultList).commit();
	}
	
	@Override
	protected void onNewIntent(Intent pIntent)
	{
		super.onNewIntent(pIntent);
		// setIntent makes getIntent return the new search. The fragment is reset before init runs,
		// so the old search thread is interrupted and its pending UI updates fail their thread
		// identity check.
		setIntent(pIntent);
		resultList.onActivitysNewIntent();
		resultList.init(pIntent);				
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			 Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
			 
			    // Keeps only the simple class name, starting at the last dot, so it can be
			    // re-rooted under this app's package. For example, "p.q.Home" becomes ".Home", and
			    // the class name becomes getPackageName() + ".Home".
			    String classNameforIntent =
			            aIntent.getComponent()
			                    .getClassName()
			                    .substring(

			                    		aIntent.getComponent().getClassName()
			                                    .lastIndexOf("."));

			    aIntent.
			            setClassName(
			                    getPackageName(),
			                    getPackageName()
			                            + classNameforIntent);

			    // CLEAR_TOP returns to an existing instance of the start activity and finishes the
			    // activities above it, instead of stacking a new one.
			    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    try
			    {
					startActivity(aIntent);
				} catch (Exception e)
				{
					try
					{
						 // Second attempt: the class exactly as MenuHelper returns it, without the
						 // re-rooting and without CLEAR_TOP.
						 aIntent = new Intent(this,MenuHelper.getStartActivity(this));
						 startActivity(aIntent);
					} catch (Exception f)
					{
						 String classNameforIntentB =
						            aIntent.getComponent()
						                    .getClassName()
						                    .substring(

						                    		aIntent.getComponent().getClassName()
						                                    .lastIndexOf("."));
						    
						    
							Log.e("Package", "classNameFor Intent: " + classNameforIntentB);
							 // Third attempt: the last segment of the package is swapped for
							 // "ttg". With package "a.b.c" and simple name ".Home", the class
							 // becomes "a.b.ttg.Home", while the package argument stays "a.b.c".
							 aIntent.
					            setClassName(
					                    getPackageName(),
					                    getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"
					                            + classNameforIntentB);

							try
							{
								startActivity(aIntent);
							} catch (Exception exc)
							{
								Log.e(getClass().getName(), "failed", exc);
							}
					}
				}
		}

		// Every item, home included, still reaches the framework's default handling.
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only RC_REQUEST results go to AdHelper. Any other code goes no further than the super
        // call.
        if(requestCode == RC_REQUEST ){
        	AdHelper.onResult(requestCode, resultCode, data);
        	
        }
    }
	
}
