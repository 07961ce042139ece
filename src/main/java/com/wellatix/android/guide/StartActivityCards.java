/*
 * Implements a card-list start screen on top of StartActivityGrid_Base. The overridden
 * initGridView sets the card_list layout, reads the cards content into a RecyclerView and wires
 * the search view, the download and refresh buttons and the footer. onResume then clears search
 * focus, redraws the cards and sends a screen-view hit. On tablets in portrait no adapter is
 * created, and the other steps check for that.
 */
package com.wellatix.android.guide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.CardListAdapter;
import com.wellatix.android.guide.menuadapter.PreCachingLayoutManager;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivityCards extends StartActivityGrid_Base {
	
	/**
	 * Progress dialog shown while updateThread checks for updates; it is handed to that check.
	 */
	private ProgressDialog dialog;
	/**
	 * Card list assigned in initGridView and read later by the Timer task that scrolls it back.
	 */
	RecyclerView recList;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
	}
	
	 @Override
	    protected void onResume() {
		 
		 // This lookup shadows the field, but it finds the same cardList view. The adapter is null
		 // on a portrait tablet, so notifyDataSetChanged only runs when cards were built.
		 SearchView aSearchView = (SearchView) findViewById(R.id.cardList_searchview);
		 aSearchView.clearFocus();
		 RecyclerView recList = (RecyclerView)findViewById(R.id.cardList);
		 if(recList.getAdapter() != null)
		 {
			 recList.getAdapter().notifyDataSetChanged();	 
		 }
		
		 
		 // The screen view is reported under the same condition that decides whether the card
		 // adapter exists: on any phone, or on a tablet that is not in portrait. Dimension 1
		 // carries the device id and dimension 2 the language.
		 if (!TabletHelper.isTablet(getApplicationContext()) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
		 {
		 		Tracker t = ((TTG_App)getApplication()).getTracker(this);
		        t.setScreenName("CardsMainMenu");
		        t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, TTG_App.getDID(this)).setCustomDimension(2, TTG_App.getLanguage()).build());
		 }
		 
		// super.onResume runs last, after the refresh and tracking above.
		super.onResume();
	 }
	 
	//Überprüfe auf Update klick auf Action
		private void checkUpdate()
		{
			// Indeterminate wait dialog built with ProgressDialog.show. The checkForUpdates call
			// that follows receives it along with 100.
			dialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);
			updateThread.checkForUpdates(100, dialog);
		}

	@Override
	protected void initGridView() {
		initProjectDisplayController();
		setContentView(R.layout.card_list);
		
		if (TabletHelper.isTablet(this))
		{
			// Tablets get a full-size background image, and the first item's cat from author.tlc
			// as its title. If that read fails, the title keeps its layout text.
			ImageView cardList_background = (ImageView)this.findViewById(R.id.cardList_background);
			Bitmap background = ResourceLoader.getBitmap("tablet_img_main_menu.jpg", this);
			cardList_background.setImageBitmap(background);
			
			TextView cardList_background_title = (TextView)this.findViewById(R.id.cardList_background_title);
			try
			{
				TravelContent aContent = TravelContentRepository.readContent(this, "author.tlc");
				String aRZName = aContent.getTravelItems().get(0).getCat();
				cardList_background_title.setText(aRZName);
			} catch (Exception e){
				e.printStackTrace();
			}

			
			
			
		}
			
		SearchView aSearchView = (SearchView) findViewById(R.id.cardList_searchview);
		// The activity itself receives query text changes.
		aSearchView.setOnQueryTextListener(this);


		ImageView aDownloadView = (ImageView)this.findViewById(R.id.card_list_btn_download);
		aDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StartActivityCards.this.showOtherTravelGuidesActivity();	
			}
		});
		
		ImageView aUpdateView = (ImageView)this.findViewById(R.id.card_list_btn_refresh);
		aUpdateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					StartActivityCards.this.checkUpdate();	
			}
		});

		 recList = (RecyclerView) findViewById(R.id.cardList);
		 recList.setHasFixedSize(false);		    
		 PreCachingLayoutManager llm = new PreCachingLayoutManager(this);  
		 llm.setOrientation(LinearLayoutManager.VERTICAL);
		 recList.setLayoutManager(llm);

		 try
		 {			
			 // cards_list_default.tlc is used when the v2 file is missing or has no item list.
			 TravelContent aStartContent = TravelContentRepository.readContent(this, "cards_list_v2.tlc");
			 
			 if(aStartContent == null || aStartContent.getTravelItems() == null)
			 {
				 aStartContent = TravelContentRepository.readContent(this, "cards_list_default.tlc");
			 }
			
			 // A tablet is only given an adapter in landscape; in portrait recList stays empty.
			 if (!TabletHelper.isTablet(getApplicationContext()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				 CardListAdapter clAdapter = new CardListAdapter(aStartContent.getTravelItems(), this);		    
				 recList.setAdapter(clAdapter);
			 }else{
				 Log.e("Wellatix", "Orientation bei Tablet falsch, Adapter noch nicht erstellen");
			 }
			    
			}
			catch(final Exception pEx)
			{
				pEx.printStackTrace();
			}

		 

		 
		 // Scrolling to row 3 makes the first rows lay out and size their images early. The Timer
		 // then returns the list to row 0 after 1500 ms.
		 recList.smoothScrollToPosition(3);
		 
		 //Add this to gain performance. It takes time to calc new image sizes, when there are rendered some rows.
		 new Timer().schedule( 
			        new TimerTask() {
			            // This runs on a Timer thread, so the scroll is posted to the UI thread.
			            @Override
			            public void run() {
			                // scroll back to the top after 1.5 seconds
			            	recList.post(new Runnable() {
			            		@Override
			            		public void run() {
			            			recList.smoothScrollToPosition(0);
			            		}
			            	});
			            }
			        }, 
			        1500 
			);
		 
		 

        // Read the Internetstate
        final Bundle extras = getIntent().getExtras();
        // The "Internet" extra is read and shown as a toast, as in StartActivity.init.
        if (extras != null)
        {
            internetMessage = extras.getString("Internet");
        }

        if (internetMessage != null)
        {
        	Toast.makeText(this, internetMessage, Toast.LENGTH_SHORT).show();
        }
        
       // The footer stub comes from card_list, so this must follow setContentView above and run
       // only once.
       initFooter();
		
	}
 
	
	void showOtherTravelGuidesActivity()
	{   
		// A synthetic item of screentype menu_screen_destination_change describes the destination
		// list. If loading its content fails, the screen still opens with whatever the context
		// holds.
		TravelItem ti = new TravelItem();
		ti.setContent("destination_change");
		ti.setHeadline(this.getString(R.string.load_travel_content));
		ti.setScreentype("menu_screen_destination_change");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		try {
			aDisplayContext.loadContent(getApplicationContext());
		} catch (Exception e) { }
		Intent aIntent = new Intent(this, OtherTravelGuidesActivity.class);
		if(TabletHelper.isTablet(getApplicationContext())){
			// Tablets get the dialog-styled variant of the same screen.
			aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
		}
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
		// The title is passed as an int string-resource id, not as text.
		aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
		startActivity(aIntent);
	}
	
	/**
	 * Empty overrides: the card layout has no icon grid, so the base class's icon setup is
	 * switched off.
	 */
	@Override
	public void initIconsAndActions() {
		//do nothing
		
	}

	@Override
	public void initIconAndAction(int count, TravelItem pTravelItem) {
		//do nothing
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	private void cleanImage(ImageView pImageView)
    {
        // The bitmap is recycled and then the drawable is cleared, so the view no longer draws a
        // recycled bitmap. Other views that share the same bitmap would be affected.
        if(pImageView != null)
        {
            final Drawable aDrawable = pImageView.getDrawable();
            if(aDrawable != null && aDrawable instanceof BitmapDrawable)
            {
                final BitmapDrawable aBitmapDrawable = (BitmapDrawable) aDrawable;
                final Bitmap aBitmap = aBitmapDrawable.getBitmap();
                if(aBitmap != null)
                {
                    Log.d("TOC", "Splash Recycle image");
                    aBitmap.recycle();
                }
            }
            pImageView.setImageDrawable(null);
        }
    }


	@Override
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_home_all_dynamic);
        View aView = aViewStub.inflate();
        
        com.wellatix.android.guide.helper.FooterHelper.initAllInTLC(this, aView);
		
	}


}
