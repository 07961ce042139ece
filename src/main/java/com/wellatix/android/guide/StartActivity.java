/*
 * Implements the app's list-based start screen and the menu actions it shares with its subclasses.
 * onCreate builds the screen through init, which resets the display controller, sets the layout,
 * loads the start links into an adapter and wires the list. It then forces SearchItems to reload;
 * onResume repeats that reload only when SearchItems.hasToBeUpdated is set. A tap resolves an
 * Intent for the item through DisplayController.handle and launches it. If launching fails, the
 * same class name is retried under this app's own package.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.wellatix.android.guide.content.StartAdapter;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Menu-driven start screen whose list rows are TravelItems from the main menu content; it is also
 * the click listener for that list.
 */
public class StartActivity extends ImageActivity implements AdapterView.OnItemClickListener
{
    /**
     * Intents resolved by lookupContext, keyed by TravelItem; an entry is replaced each time the
     * same item is resolved again.
     */
    public final Map<TravelItem, Intent> mContextMap         = new HashMap<TravelItem, Intent>();
    /**
     * Static, so the tabbar_menu items are read once and then shared by every instance and by
     * static callers of getFooterItem.
     */
    public static List<TravelItem> mFooterItems;
	/**
	 * Message passed in the "Internet" extra; when present it is shown as a short toast after the
	 * list is set up.
	 */
	public String internetMessage;
	public ListAdapter mListAdapter;
	/**
	 * Passed to the Play Services error dialog. onActivityResult here only acts on request code
	 * 10001, so results for this code reach only the superclass.
	 */
	private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;
	
	
	public void onBackPressed() {
		// Marks the Intent that started this screen with force_finish = "true" and returns it as
		// an OK result, so the caller can tell this screen was left with Back.
		Intent i = getIntent();
		i.putExtra("force_finish","true");
		setResult(RESULT_OK, i);
		finish();
	}

    @Override
    public void onCreate(final Bundle icicle)
    {
        // init sets the content view and adapter before the search index is rebuilt. Deleting the
        // map and clearing the loaded flag first forces ensureLoaded to read again instead of
        // reusing data already in memory.
        super.onCreate(icicle);
        setTitle(getMenuTitle());
        init();
        SearchItems.getInstance().delmTravelItemMap();
        SearchItems.getInstance().setmLoaded(false);
        SearchItems.getInstance().ensureLoaded(getResources(),getPackageName(),this);       
        // Cleared so the onResume that follows creation does not reload the search items a second
        // time.
        SearchItems.hasToBeUpdated = false;
    }
    
 
    @Override
    protected void onResume() {
    	super.onResume();
    	// Another screen can set this flag to request a fresh search index; the reload order
    	// matches onCreate.
    	if (SearchItems.hasToBeUpdated){
        	SearchItems.getInstance().delmTravelItemMap();
        	SearchItems.getInstance().setmLoaded(false);
        	SearchItems.getInstance().ensureLoaded(getResources(),getPackageName(),this);       
        	SearchItems.hasToBeUpdated = false;
    	}
    	
    	// The Play Services check runs only on tablets.
    	if (TabletHelper.isTablet(this))
    	{
    		checkGooglePlayServicesVersion();
    	}
    }

    public String getMenuTitle(){
    	// Uses the app name unless author.tlc can be read and has at least one item; then the
    	// first item's cat becomes the title. Any read error keeps the app name.
    	String title = this.getString(R.string.app_name);
    	try
    	{
    		TravelContent mainTlc = TravelContentRepository.readContent(getApplicationContext(), "author.tlc");
    		Log.d("getMenuTitle","OR "+mainTlc);
    		if (mainTlc != null && mainTlc.getTravelItems() != null && mainTlc.getTravelItems().size()>0){
    			TravelItem mainTi = mainTlc.getTravelItems().get(0);
    				title = mainTi.getCat();
    			}
    	}catch(Exception e){e.printStackTrace();};
    	return title;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar, menu);

        // make sure searchbox is visible
        MenuItem item = menu.findItem(R.id.action_bar_search);
        // No null check here, so the actionbar menu must contain action_bar_search. The map and
        // around entries are optional and are shown only if they are present.
        item.setVisible(true);
        item = menu.findItem(R.id.menu_map);
        if (item != null)
    		  {
        	 	item.setVisible(true);
    		  }
        item = menu.findItem(R.id.menu_around);
        if (item != null)
	  		 {
        	 	item.setVisible(true);
	  		 }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each known menu id starts its own screen and counts as handled. Any other id is left to
        // the superclass.
        boolean  isConsumed;
        
        if(item.getItemId() == R.id.menu_around)
        		  {
                    this.showAround();
                    isConsumed = true;
        		  }
        	else if(item.getItemId() == R.id.menu_impressions)
        		  {
                    this.showImpressions();
                    isConsumed = true;        	
        		  }
        	else if(item.getItemId() == R.id.menu_watchlist)
    		  {
                this.showWatchlist();
                isConsumed = true;        	
    		  }
        	else if(item.getItemId() == R.id.action_bar_search)
	        		{
                  //Go to search screen
                  this.onSearchRequested();
                  isConsumed = true;
	        		}
        	else if(item.getItemId() == R.id.menu_language)
	    		  {
                  this.showLocaleSettings();
                  isConsumed = true;        	
	    		  }
        	else if(item.getItemId() == R.id.menu_legal)
    		  		{
                    this.showTravelDialog("impressum.tlc", "m_desc_legal");
                    isConsumed = true;        	
    		  		}
        	else if(item.getItemId() == R.id.menu_map)
		  			{
                    this.showMap();
                    isConsumed = true;        	
		  			}
        	else
        	{
        			isConsumed = super.onOptionsItemSelected(item);	
        	}
        return isConsumed;
    }

    
    private void showMap()
    {
    	// The tabbar item whose screentype is menu_screen_map is handed to the map; it is null if
    	// no such entry exists.
    	TravelItem aTravelItem = getFooterItem(this.getResources(), ScreenType.menu_screen_map);
        com.wellatix.android.guide.helper.FooterHelper.showPoiMap(this, aTravelItem);
    }

    /**
     * Initialize View
     */
    public void init()
    {   
    	//Set default to master. must be overwritten in subclass
    	initProjectDisplayController();
    	
        // Read the Internetstate
        final Bundle extras = getIntent().getExtras();
        // Called from onCreate. The order matters: setContentView must come before initAdapter and
        // initList, because initList looks up the list view in that layout.
        if (extras != null)
        {
            internetMessage = extras.getString("Internet");
        }

        // Set the view
        setContentView(R.layout.main);
        
        // Set ListAdapter
        initAdapter();
        
        // Initialize List
        initList();
    }
    
    /**
     * Clears the static subController so the master display rules apply; subclasses replace this
     * to install their own controller.
     */
    public void initProjectDisplayController()
    {
    	DisplayController.subController = null;
    }

    void initFooter()
    {
		// A ViewStub leaves the view tree once it is inflated, so this must run only once per
		// content view, and only after a layout that contains footer_stub has been set.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_home_all_dynamic);
        View aView = aViewStub.inflate();
        
        com.wellatix.android.guide.helper.FooterHelper.initAllInTLC(this, aView);

    }
    
    void initAdapter()
    {
  	 	// Stays empty if reading fails. In that case mListAdapter is not assigned here and
  	 	// initList attaches whatever it holds.
  	 	List<TravelItem> aStartLinks = Collections.emptyList();    	 
    	try
        {
			// The content file is read through the application context first. The raw resource
			// main_menu_travel is the fallback when that returns null.
			TravelContent aStartContent = TravelContentRepository.readContent(getApplicationContext(), 
																						"main_menu_travel.tlc", null);
			
			// Fallback
			if (aStartContent == null) 
			{				
				aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
			}            

			aStartLinks = aStartContent.getTravelItems();
            
            // Entferne Suche aus der Mainmenuliste
            for(final TravelItem aTravelItem : aStartLinks)
            {
                if(aTravelItem.getScreentype() != null)
                {
                    ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());                
                    if(ScreenType.menu_screen_search == aScreenType)
                    {
                    	// The search entry is taken out of the list that the adapter will show.
                    	// The break is needed because removing from a list during a for-each loop
                    	// would make the next iteration throw. Items after it are not
                    	// pre-resolved.
                    	aStartLinks.remove(aTravelItem);
                    	break;
                    }
                }
                
                // Lade TravelItem im Kontext
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lookupContext(aTravelItem);
                    }
                });
            }  
            

            
            mListAdapter = new StartAdapter(this, R.layout.menu_screen_main, aStartLinks);
 
        }
        catch(final Exception pEx)
        {
            Log.e(getClass().getName(), "failed to load start links", pEx);
        }

    }

    

    public void initList()
    {
    	 // The header gets a throwaway TravelItem that only carries the fixed image name
    	 // img_main_menu.
    	 TravelItem aTravelItem = new TravelItem();
    	 aTravelItem.setImage("img_main_menu");
         new HeaderHelper(this).setupHeader(aTravelItem);
       
        
        
        final ListView aListView = getListView();
        aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);

        if (internetMessage != null)
        {
        	Toast.makeText(this, internetMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always calls DisplayController.handle; the map is written but not read here. Returns null if
     * handle throws, and onItemClick then ignores the tap.
     */
    protected synchronized Intent lookupContext(final TravelItem pTravelItem)
    {
        Intent aIntent = null;
        if(aIntent == null)
        {
            try
            {
                aIntent = DisplayController.handle(this.getApplicationContext(), pTravelItem);                
                mContextMap.put(pTravelItem, aIntent);
            }
            catch(final Exception pEx)
            {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", pEx);
            }
        }
        return aIntent;
    }

    @Override
    public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId)
    {
        // lookupContext runs again on every tap rather than reading mContextMap. A null result
        // means DisplayController.handle threw, and the tap is ignored.
        final TravelItem aTravelItem = (TravelItem) pParent.getItemAtPosition(pPosition);
        Intent aIntent = lookupContext(aTravelItem);
        if (aIntent == null)
        {
            return;
        }
        // The item's headline travels as the title of the screen being opened.
        aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
       
        try
        {
        	startActivity(aIntent);
        }
        catch(final Exception pEx)
        {
        	try
            {
      	      // The class's simple-name suffix is kept and re-rooted under this app's package.
      	      // Example: component x.y.ListScreen in package p.q.app gives suffix ".ListScreen",
      	      // and the retry starts p.q.app.ListScreen.
      	      String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
      	      aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
      	      startActivity(aIntent);
            }
            catch(final Exception pExBase)
          	{    
        		String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
          	  	// Last attempt: the package's final segment is swapped for "ttg". For p.q.app this
          	  	// starts p.q.ttg.ListScreen. An exception thrown here is not caught.
          	  	aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf(".")) + ".ttg" + classNameforIntent);
      	      	startActivity(aIntent);
          	}
        }
    }


    public void showTravelDialog(String pFilename, String pDescription)
    {
        try
        {
            // The first item of the named content file is shown in TravelDetailDialog, with
            // pDescription as its title. If the file is missing or empty, the error is only
            // logged.
            TravelContent aContent = TravelContentRepository.readContent(this, pFilename);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            
            Intent aIntent = new Intent(this, TravelDetailDialog.class);
            aIntent.putExtra("tlc.title", pDescription);
            aIntent.putExtra("tlc.travelitem", aTravelItem);
            try
            {
            		startActivity(aIntent);
            }
            catch(final Exception pEx)
            {
            	try
                {
          	      // Same three launch attempts as onItemClick. Here the final failure is logged
          	      // instead of thrown.
          	      String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
          	      aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
          	      startActivity(aIntent);
                }
                catch(final Exception pExBase)
              	{
            		try
                    {
              	      String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
              	      // As in onItemClick, the last package segment is replaced by "ttg". For
              	      // package a.b.c, this yields a.b.ttg.Foo.
              	      aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf(".")) + ".ttg" + classNameforIntent);
              	      startActivity(aIntent);
                    }
                    catch(final Exception pExBase1)
                  	{
                		Log.e(StartActivity.class.getName(), "failed to load detail screen", pExBase1);
        	        }
              	}
            }
            
        }
        catch(final Exception pEx)
        {
            Log.e(StartActivity.class.getName(), "failed to load detail screen", pEx);
        }

    }
  
    public void showAround()
    {
    	// Starts AroundRadiusActivity with the tabbar item for menu_screen_nearme. There is only
    	// one package-based retry, and it can throw.
    	TravelItem aTravelItem = getFooterItem(this.getResources(), ScreenType.menu_screen_nearme);
    	Intent aIntent = new Intent(this, AroundRadiusActivity.class);
        aIntent.putExtra("tlc.travelitem", aTravelItem);
        try
        {
        	startActivity(aIntent);
        }
        catch(final Exception pExBase)
      	{        	
        	  String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
        	  aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
        	  startActivity(aIntent);
      	}
    }
    
    public void showImpressions()
    {  
    	 // One package-based retry, as in showAround.
    	 Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
    	 try
         {
         	startActivity(aIntent);
         }
         catch(final Exception pExBase)
       	  {        	
         	  String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
         	  aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);         	
         	  startActivity(aIntent);
       	  }

    }
    
    public void showWatchlist()
    {  
    	 Intent aIntent = new Intent(this, WatchlistActivity.class);
    	 try
         {
         	startActivity(aIntent);
         }
         catch(final Exception pExBase)
       	  {        	
         	  String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 	    
         	  aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);         	
         	  startActivity(aIntent);
       	  }

    }
    

    public void showLocaleSettings()
    { 
           // Opens the system language settings; nothing is returned to this screen.
           startActivity(new android.content.Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS));    
    }

    public static TravelItem getFooterItem(final Resources pResources, ScreenType pScreenType)
    {

        // Lazy load; the field stays null if the raw resource can't be read or holds no items.
        if(mFooterItems == null)
        {
            // Read the tlc file
            try
            {
                final TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if(aTravelContent != null && aTravelContent.getTravelItems().size() > 0)
                {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            }
            catch(final Exception aException)
            {
                Log.e(com.wellatix.android.guide.helper.FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, aException);
            }
        }

        ScreenType aScreenType;
        TravelItem aItem;
        final Iterator<TravelItem> it = mFooterItems.iterator();
        while(it.hasNext())
        {
            aItem = it.next();
            // Every footer item's screentype must name a ScreenType constant, since valueOf throws
            // on anything else. The first match is returned, or null if there is none.
            aScreenType = ScreenType.valueOf(aItem.getScreentype());
            if(pScreenType == aScreenType)
            {
                return(aItem);
            }
        }
        return(null);
    }
    
    
    /**
     * Checks if the device's PlayServices Version is new enough. Otherwise will open a dialog which
     * leads the user to the Play Store to download an update
     */
    private void checkGooglePlayServicesVersion()
    {
    	// A missing or outdated Play Services that the user can fix gets the platform dialog. Any
    	// other failure ends this screen after a long toast.
    	final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	if (result != ConnectionResult.SUCCESS)
    	{
    		if(GooglePlayServicesUtil.isUserRecoverableError(result))
    		{
    			GooglePlayServicesUtil.getErrorDialog(result, this,REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    		}
    		else
    		{
    			Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
    			finish();
    		}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only request code 10001 is forwarded to AdHelper. Every result still goes to the
    	// superclass first.
    	if (requestCode == 10001){
    		AdHelper.onResult(requestCode, resultCode, data);
    	}
    }
}
