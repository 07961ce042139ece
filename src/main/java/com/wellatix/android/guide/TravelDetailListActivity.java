/*
 * Shows one travel item, passed in the launching intent, as a detail screen: a header with image,
 * headline and author, a main list parsed from the item's description, optional contact, hours and
 * price lists, and footer buttons that hand off to the dialer, mail, browser, map, navigation and
 * watchlist. onCreate reads the intent extras, then init sets the layout, builds every adapter
 * (createDetails also fills the three optional lists), and only then lets initList attach the list
 * views, header and footer. So initAdapter must run before initList. Text size lives in a private
 * preferences file: it is read when the adapters are created, changed from the options menu, and
 * saved on pause from the main adapter. Header images come from a bundled drawable or from a file
 * under the app's files directory keyed by content code, and a download is started when that file
 * cannot be decoded.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.DetailList;
import com.wellatix.android.guide.content.DetailListAdapter;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.menuadapter.LinearListView;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TravelDetailListActivity extends ImageActivity {

	/**
	 * These three lists stay null unless createDetails finds contact data, business hours or a
	 * price on the item, and null means that section gets no adapter and no list view.
	 */
	private List<DetailList> listContact;
	private List<DetailList> listHours;
	private List<DetailList> listPrice;

	/**
	 * mListAdapter is always created and is the only adapter whose size is saved on pause. The
	 * other three exist only when their list is non-null.
	 */
	private DetailListAdapter mListAdapter;
	private DetailListAdapter mListAdapterContact;
	private DetailListAdapter mListAdapterHours;
	private DetailListAdapter mListAdapterPrice;

	protected TravelItem mTravelItem;
	protected DisplayContext mDisplayContext;
	/**
	 * init creates this with the application context, and onResume replaces it with one bound to
	 * the activity, so any later watchlist check uses the newer instance.
	 */
	protected WatchlistRepository mWatchlistHandler;

	/**
	 * Preferences file name; the stored key becomes "tlcdetail.textsize".
	 */
	private static final String DETAIL = "tlcdetail";
	private static final String DETAIL_TEXTSIZE = DETAIL + ".textsize";
    /**
     * Of these ids, only MENU_TEXTBIGGER and MENU_TEXTSMALLER are added to the menu in this class.
     */
    private static final int MENU_PHONE = Menu.FIRST;
    private static final int MENU_EMAIL = Menu.FIRST+1;
    private static final int MENU_WEBSITE = Menu.FIRST+2;
    private static final int MENU_ADDTOWATCHLIST = Menu.FIRST+3;
    private static final int MENU_TEXTBIGGER = Menu.FIRST+9;
    private static final int MENU_TEXTSMALLER = Menu.FIRST+10;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// The intent must carry a non-null "tlc.travelitem", because the title fallback and every
		// later step dereference mTravelItem.
		Bundle aBundle = getIntent().getExtras();
		mTravelItem = (TravelItem)aBundle.get("tlc.travelitem");
		mDisplayContext = (DisplayContext)aBundle.getSerializable("tlc.displaycontext");
		//Check if title
		if (aBundle.getString("tlc.title") != null && !aBundle.getString("tlc.title").equals(""))
			setTitle(aBundle.getString("tlc.title"));
		else
			setTitle(mTravelItem.getCat());

		//Check ActionBar
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// init runs after the extras are read, since building the lists and the header reads
		// mTravelItem.
		init();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause lets the next detail screen start at the size the user last chose.
		// loadTextSize reads the same key.
		updateTextSize();
	}


	@Override
	protected void onResume() {
		super.onResume();
		mWatchlistHandler = new WatchlistRepository(this);
        // Same three conditions as the last block of initDetailFooter: not yet on the watchlist, a
        // category present, and the use_watchlist resource equal to the string "true".
        if( ( mWatchlistHandler.contains(mTravelItem) == false) 
        		&& ( mTravelItem.getCat() != null)
        		&& ( getResources().getString(R.string.use_watchlist).equals("true") ) ){

    		Button aWatchlist = (Button)findViewById(R.id.contentdetailfooterwatchlistadd);
    		aWatchlist.setVisibility(View.VISIBLE);
    		aWatchlist.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						addToWatchlist();
					}
				});
		}
	}

	protected void init()
	{
		// The layout must be set before initList and initDetailHeader look up views by id.
		setContentView(R.layout.main_list_detail);
		// Must exist before initList, whose footer check calls contains on it. onResume only runs
		// later.
		mWatchlistHandler = new WatchlistRepository(getApplicationContext());
		initAdapter();
		initList();
	}


	/**
	 * A ViewStub can be inflated only once and then leaves the view tree, so this can run at most
	 * once per content view.
	 */
	protected void initFooter() {
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
	}

	protected void initAdapter()
	{
		// Besides returning the main rows, createDetails fills listContact, listHours and
		// listPrice, which the null checks below rely on.
		List<DetailList> aDetails = createDetails();
		mListAdapter = new DetailListAdapter(this, R.layout.menu_screen_detail, aDetails);

		// Every adapter starts at the stored size, which is 14 when nothing has been saved.
		mListAdapter.setTextSize(loadTextSize());
		if (listContact != null)
		{
			mListAdapterContact = new DetailListAdapter(this, R.layout.menu_screen_detail, listContact);
			mListAdapterContact.setTextSize(loadTextSize());
		} 
		if (listHours != null)
		{ 
			mListAdapterHours = new DetailListAdapter(this, R.layout.menu_screen_detail, listHours);
			mListAdapterHours.setTextSize(loadTextSize());
		}
		if (listPrice != null)
		{
			mListAdapterPrice = new DetailListAdapter(this, R.layout.menu_screen_detail, listPrice);
			mListAdapterPrice.setTextSize(loadTextSize());
		}
	}

	protected void initList()
	{
		LinearLayout aListViewL = (LinearLayout) findViewById(R.id.LinearList);
		LinearListView aListView = new LinearListView(this);
		aListView.setOrientation(android.widget.LinearLayout.VERTICAL);
		aListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Each section gets its own LinearListView, added into the matching container from the
		// layout.
		aListView.setAdapter(mListAdapter);
		aListViewL.addView(aListView);
		
		// A missing contact section hides both its container and its header. Missing hours or
		// price sections are only skipped, so their containers keep whatever the layout defines.
		if (listContact == null) {
			findViewById(R.id.LinearListContact).setVisibility(View.GONE);
			findViewById(R.id.menu_screen_detail_header_2).setVisibility(View.GONE);
		} else
		{
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListContact);
			LinearListView aListView1 = new LinearListView(this);
			aListView1.setOrientation(android.widget.LinearLayout.VERTICAL);
			aListView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			aListView1.setAdapter(mListAdapterContact);
			aListViewL1.addView(aListView1);
			
		}

		if (listHours != null)
		{
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListHours);
			LinearListView aListView1 = new LinearListView(this);
			aListView1.setOrientation(android.widget.LinearLayout.VERTICAL);
			aListView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			aListView1.setAdapter(mListAdapterHours);		
			aListViewL1.addView(aListView1);
		}

		if (listPrice != null)
		{
			
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListPrice);
			LinearListView aListView1 = new LinearListView(this);
			aListView1.setOrientation(android.widget.LinearLayout.VERTICAL);
			aListView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			aListView1.setAdapter(mListAdapterPrice);
			aListViewL1.addView(aListView1);
		}

		initDetailHeader();

		// This is true whenever the item is not on the watchlist, so the footer is usually set up
		// even with no phone, email or website.
		if (isDetailFooterNecessary() )
			initDetailFooter();


	}

	public void initDetailHeader()
	{
		// Stays false only when the item names no image. Both branches below set it to true.
		boolean aShowImage = false;

		ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimage);
		if (mTravelItem.getImage()!=null)
		{
			// getIdentifier returns 0 when no drawable has that name. For example, image "tower"
			// with no matching drawable gives 0, and the code then looks for a file.
			int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", getPackageName());
			Log.d("res-Id", " "+aIdentifier);
			if (aIdentifier == 0) 
			{
				//Try to read main and saved path + Filename to load
				TravelItem mainTravelItem = null;
				try {
					//Read main item
					mainTravelItem = TravelContentRepository.readContent(getResources(), R.raw.main, null).getTravelItems().get(0);

				} catch (Exception e ) {
					Log.d("Read Main Error","Unable to read main.tlc");
				}
				try {

					String currentContentCode = TTG_App.loadProp(TravelDetailListActivity.this, TTG_App.PROP_CONTENTCODE);
					// For content code "abc" and image "tower", this reads files/abc/tower.jpg
					// under the app's files directory.
					String pFileNameNew = currentContentCode + "/" + mTravelItem.getImage() + ".jpg";
					// decodeFile returns null for a missing or undecodable file, so setDensity
					// then throws. The catch below turns that into a download.
					Bitmap bMap = BitmapFactory.decodeFile(new File(getFilesDir(), pFileNameNew).getAbsolutePath());
					// A density of 160 marks the bitmap as medium density, so the view scales it
					// to the screen's density.
					bMap.setDensity(160);
					aImageView.setImageBitmap(bMap);
				}catch (Exception e) {
					Log.d("Error",e.toString());
					Log.d("File I/O","File " + mTravelItem.getImage() + ".jpg not found trying to download the file");
					//No file found, download it again from the server
					if (mainTravelItem != null) {
					// The address is built from the main item's first content code and the image
					// name plus ".jpg". ImageReceiver gets the image view to fill.
					String imageLink = "http://install.content-host.example/content/"+mainTravelItem.getContentcodes()[0]+"/all/"+mTravelItem.getImage() +".jpg";
					Log.d("Image",imageLink);
					//Call Image Download
					new ImageReceiver(imageLink, this, aImageView, this);
					}
				}
				aImageView.setTag("min");
				//Set OnClickListener to Impressionviews for PNG, GIF,...
				aImageView.setOnClickListener(new View.OnClickListener() {
					// A slideshow, when present, takes priority over showing the single image.
					public void onClick(View arg0) {
						// Local files are passed to the viewer as "<image>", which it reads
						// from "<content code>/<image>.jpg". Bundled drawables are passed by resource
						// id instead.
						String currentContentCode = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE);
						if (mTravelItem.getSlideshow() == null) {
							showImpressionView(mTravelItem.getImage());
						} else {
							startImpressionen();
						}
					}
				});
				aShowImage = true;
			} 
			else {
				aImageView.setTag("min");
				aImageView.setImageResource(aIdentifier);
				//Set OnClickListener
				aImageView.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View arg0) { 
								if (mTravelItem.getSlideshow() == null) {
									showImpressionView(aIdentifier);
								} else {
									startImpressionen();
								}

							}
						});

				aShowImage = true;
			}

			Button aSlideButton = null;
			// The button is offered only in portrait, and only when the current layout has a
			// slideshow view. The null check covers layouts without one.
			if ((mTravelItem.getSlideshow() != null) && !isLandscape()) {
				aSlideButton = (Button)findViewById(R.id.slideshow);
				if (aSlideButton!=null) {
					aSlideButton.setVisibility(View.VISIBLE);
					aSlideButton.setText(R.string.impressions_more);
					aSlideButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							startImpressionen();
						}
					});
				}
			}

		}

		if (aShowImage)
		{aImageView.setVisibility(View.VISIBLE);}
		else
		{aImageView.setVisibility(View.GONE);}

		TextView aTextView = (TextView)findViewById(R.id.contentdetailheader);
		// Falls back to the category, the same value used for the title when no "tlc.title" was
		// passed.
		if (mTravelItem.getHeadline()!=null)
			aTextView.setText(mTravelItem.getHeadline());
		else
			aTextView.setText(mTravelItem.getCat());

		TextView aTextView1 = (TextView)findViewById(R.id.contentdetailcopyright); 
		if ( (mTravelItem.getAuthor() != null) && (aTextView1 != null)) {
			aTextView1.setText(mTravelItem.getAuthor());
		}

	}

	/*
	 *  Slide show add
	 */
	public void startImpressionen(){
		// If starting the gallery fails, two retries keep the class's simple name (with its
		// leading dot) and swap the package. With package "a.b.city", the tries are the class as
		// compiled, then "a.b.city.ImpressionGalleryActivity", then
		// "a.b.ttg.ImpressionGalleryActivity". A failure on the last try is not caught.
		Intent aIntent = new Intent(getApplicationContext(), ImpressionGalleryActivity.class);
		aIntent.putExtra("title", mTravelItem.getHeadline());
		aIntent.putExtra("slideshow", mTravelItem.getSlideshow());

		try
		{startActivity(aIntent);}
		catch (Exception e)
		{
			try
			{
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} 
			catch (Exception e1)
			{
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf(".")) + ".ttg" + classNameforIntent);
				startActivity(aIntent);
			}

		}
	}	

	boolean isLandscape() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}


	public boolean isDetailFooterNecessary() {
		// The booking website and the location are not considered. An item that has only those,
		// and is already on the watchlist, gets no footer buttons even though initDetailFooter
		// would show them.
		return (
				(mTravelItem.getPhone() != null)
				||
                (mTravelItem.getEmail() != null)
				||
                (mTravelItem.getWebsite() != null)
				||
				(mWatchlistHandler.contains(mTravelItem) == false)
				);
	}

	public void initDetailFooter()
	{

    	if (mTravelItem.getPhone() != null)
    	{
    		Button aPhone = (Button)findViewById(R.id.contentdetailfooterphone);
    		aPhone.setVisibility(View.VISIBLE);
    		aPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showPhone();
				}
			});
    	}
    	if (mTravelItem.getEmail() != null)
    	{
    		Button aEmail = (Button)findViewById(R.id.contentdetailfooteremail);
    		aEmail.setVisibility(View.VISIBLE);
    		aEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showEmail();
				}
			});
    	}

    	if (mTravelItem.getWebsite() != null )
    	{
    		Button aWebsite = (Button)findViewById(R.id.contentdetailfooterwebsite);
    		aWebsite.setVisibility(View.VISIBLE);
    		aWebsite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showWebsite();
				}
			});
    	}

    	// The button appears whenever a booking value exists, whatever isDetailFooterNecessary
    	// decided for the rest of the footer.
    	if (mTravelItem.getBookingWebsite() != null )
    	{
    		Button aWebsite = (Button)findViewById(R.id.contentdetailfooterbookingwebsite);

    		// A booking value containing "##" is treated as a label and link pair joined by "##".
    		// The label goes on the button, and the stored booking website is replaced by the
    		// second part.
    		if (mTravelItem.getBookingWebsite().indexOf("##") != -1) {
    			// For "Book##booking-page", the button shows "Book" and the item's booking website
    			// becomes "booking-page". The item is changed in place, so a later call sees no
    			// "##" and keeps the layout's default label.
    			String[] tmpStr = mTravelItem.getBookingWebsite().split("##");
				mTravelItem.setBookingWebsite(tmpStr[1]);
        		aWebsite.setText(tmpStr[0]);
    		} 

    	    aWebsite.setVisibility(View.VISIBLE);
    		aWebsite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showBookingWebsite();
				}
			});
    	}

		// A location enables both the in-app map and the external navigation button.
		if (mTravelItem.hasLocation())
		{
    		Button aMap = (Button)findViewById(R.id.contentdetailfootermap);
    		aMap.setVisibility(View.VISIBLE);
    		aMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showMap();
				}

			});
    		Button aNavigation = (Button)findViewById(R.id.contentdetailfooternavigation);
    		aNavigation.setVisibility(View.VISIBLE);
    		aNavigation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showNavigation();
				}
			});
    	}

    	if(( mWatchlistHandler.contains(mTravelItem) == false)
    			&& ( mTravelItem.getCat() != null)
        		&& ( getResources().getString(R.string.use_watchlist).equals("true") ) ){

    		Button aWatchlist = (Button)findViewById(R.id.contentdetailfooterwatchlistadd);
    		aWatchlist.setVisibility(View.VISIBLE);
    		aWatchlist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					addToWatchlist();
				}
			});
		}

	}

	private List<DetailList> createDetails()
	{
		List<DetailList> aDetails = new ArrayList<DetailList>();

		// A null description becomes one space, which yields a single text row " " below instead
		// of failing on split.
		if (mTravelItem.getDescription() == null) mTravelItem.setDescription(" ");

		//Split
		String[] Description = mTravelItem.getDescription().split("#B#");
		Log.d("Length", new Integer(Description.length).toString());

		for (int i=0; i < Description.length; i++)
		{
			Log.d("Element",Description[i]);

			// Only the first two parts are used, so "a:b:c" keeps "a" and "b". A literal colon in
			// plain text must be written as "%3A". split drops trailing empty parts, so "A:"
			// counts as a plain text row "A".
			String[] desDetail = Description[i].split(":");

			for (int y=0; y < desDetail.length;y++)
			{ 
				Log.d("Subelement "+y,desDetail[y]);
			}
			//Cut Strings & put to DetailList 
			if ( desDetail.length > 1)
			{
				//Text:Bild
				Log.d("Text", desDetail[0]);
				Log.d("Bild", desDetail[1]);


				String aValueString = desDetail[1];
				
				if ( (desDetail[1] != null)
					 	&& desDetail[1].equals("true"))
				{
					// "true" is mapped to the name of a checkbox image.
					aValueString = "prop_checkbox.png"; 
				}
				else if( (desDetail[1] != null)
					 	&& (desDetail[1].endsWith(".png")
					 			|| desDetail[1].endsWith(".gif")
					 			|| desDetail[1].endsWith(".jpg")))
				{
					// The value must end in lowercase ".png", ".gif" or ".jpg" to match. It is
					// then lowercased and prefixed, so "Pool.png" becomes "prop_pool.png".
					aValueString = "prop_" + desDetail[1].toLowerCase();
				}
				aDetails.add( new DetailList(-1, desDetail[0], aValueString));
		
			}else { 
				// An empty segment, as between "#B##B#", adds a row whose text is null.
				if (!desDetail[0].equals("")) {
					//Split APIStrings
					String prozentsplitString[] = desDetail[0].split("%3A");
					//Check if APIString exist
					if (prozentsplitString.length > 1) {
						// Any "%3A" is decoded, so "Tel%3A 123" is shown as "Tel: 123".
						aDetails.add(new DetailList(-1, desDetail[0].replaceAll("%3A", ":"),null));
					} else {
						aDetails.add(new DetailList(-1, desDetail[0],null));
					}
				}
				else aDetails.add(new DetailList(-1, null,null));
			}
		}
		// Each optional section is a single row that carries a header string resource id, where
		// description rows pass -1.
		if (mTravelItem.getContactData() != null)
		{
			listContact = new ArrayList<DetailList>();
			listContact.add(new DetailList(R.string.d_head_contact, mTravelItem.getContactData(),null));
		}
		if (mTravelItem.getBusinessHours() != null)
		{
			listHours = new ArrayList<DetailList>();
			listHours.add(new DetailList(R.string.d_head_businesshours, mTravelItem.getBusinessHours(),null));
		}
		if (mTravelItem.getPrice() != null)
		{
			listPrice = new ArrayList<DetailList>();
			listPrice.add(new DetailList(R.string.d_head_price, mTravelItem.getPrice(),null));
		}
		return aDetails;
	}

	public void showPhone()
	{
		// ACTION_DIAL only opens the dialer with the number filled in. The user still places the
		// call.
		Intent aIntent =  new Intent(Intent.ACTION_DIAL);
		aIntent.setData(Uri.parse("tel:"+mTravelItem.getPhone()));
		startActivity(aIntent);
	}

	public void showEmail()
	{
		// SENDTO with a mailto URI restricts the choice to apps that handle email addresses.
		Intent aIntent =  new Intent(Intent.ACTION_SENDTO);
		aIntent.setData(Uri.parse("mailto:" + mTravelItem.getEmail()));
		startActivity(aIntent);
	}

	public void showWebsite() {
		Intent aIntent =  new Intent(Intent.ACTION_VIEW);
		// The stored website is parsed as is, so it needs a scheme for a browser to match the
		// intent.
		aIntent.setData(Uri.parse(mTravelItem.getWebsite()));
		startActivity(aIntent);
	}

	public void showBookingWebsite() {
		Intent aIntent =  new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse(mTravelItem.getBookingWebsite()));
		startActivity(aIntent);
	}


	public void showMap() {

		Intent aIntent = new Intent(getApplicationContext(), PoiMapActivity.class);
		// The offline map activity is chosen when isOffmap finds offline content. That content is
		// read again on every tap.
		if (isOffmap(this)) aIntent = new Intent(getApplicationContext(), PoiMapActivityOffline.class);
		aIntent.putExtra("tlc.travelitem", mTravelItem);
		startActivity(aIntent);
	}

	public void showNavigation() {
		Intent aIntent =  new Intent(Intent.ACTION_VIEW);
		// This URI scheme is handled by a navigation app. Without one installed, startActivity
		// throws, and nothing here catches it.
		aIntent.setData(Uri.parse("google.navigation:q="+mTravelItem.getLatitude()+","+mTravelItem.getLongitude()));
		startActivity(aIntent);
	}


	void showImpressionView(int pImageResourceId)
	{
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// Bundled drawables are passed by resource id. The string variant below passes 0 here,
		// plus the image name.
		aIntent.putExtra("imp.resourceid", pImageResourceId);
		try
		{startActivity(aIntent);}
		catch (Exception e)
		{
			// Same package-swap retry as the first fallback in startImpressionen, without the
			// "ttg" second try.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}

	}

	void showImpressionView(String ImageName)
	{
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName",ImageName);
		try
		{startActivity(aIntent);}
		catch (Exception e)
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}

	}

	void showWatchlist()
	{
		Intent aIntent = new Intent(this, WatchlistActivity.class);
		try
		{startActivity(aIntent);}
		catch (Exception e)
		{

			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}

	}


	public void addToWatchlist()
	{
		// The button is hidden only when addWatchItem reports success, so after a failure it stays
		// available for another try.
		boolean aDone = mWatchlistHandler.addWatchItem(mTravelItem);
		if (aDone)
		{
			((Button)findViewById(R.id.contentdetailfooterwatchlistadd)).setVisibility(View.GONE);
    		Toast.makeText(this, R.string.watchlist_adddone, 1000).show();
		}
	}

	int loadTextSize()
	{
		final SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
		// 14 is the default size before anything has been saved.
		return aDetailPreferences.getInt(DETAIL_TEXTSIZE, 14);    	
	}

	void updateTextSize()
	{
		final SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aDetailPreferences.edit();
		// Only the main adapter's size is stored. The other adapters start from this same value on
		// the next screen.
		aEditor.putInt(DETAIL_TEXTSIZE, mListAdapter.getTextSize());
		aEditor.commit(); 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.travel_menu_actionbar, menu);
		// Search, nearby and booking items from the shared menu do not apply to a single detail
		// screen.
		menu.findItem(R.id.action_bar_search).setVisible(false);
		menu.findItem(R.id.menu_in_der_naehe).setVisible(false);
		menu.findItem(R.id.menu_buchen).setVisible(false);
		//Set Map only visible if mTravelItem has location
		MenuItem mapItem = menu.findItem(R.id.action_bar_map);
		if(mTravelItem.hasLocation()) {
			mapItem.setVisible(true);			
		} else {
			mapItem.setVisible(false);
		}
		// The text size items are added after the inflated ones, using the ids that
		// onOptionsItemSelected checks.
		menu.add(0, MENU_TEXTBIGGER, 0, R.string.text_bigger);
		menu.add(0, MENU_TEXTSMALLER, 0, R.string.text_smaller);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each adapter changes only within its own min and max bounds, and null adapters for
		// missing sections are skipped. Every selection, including map or home, still goes to the
		// parent class.
		for (DetailListAdapter aAdapter : new DetailListAdapter[] {mListAdapter, mListAdapterContact, mListAdapterHours, mListAdapterPrice}) {
			if (aAdapter == null) continue;
			if (item.getItemId() == MENU_TEXTBIGGER && aAdapter.getTextSize() < aAdapter.getMaxTextSize())
				aAdapter.increaseTextSize();
			else if (item.getItemId() == MENU_TEXTSMALLER && aAdapter.getTextSize() > aAdapter.getMinTextSize())
				aAdapter.decreaseTextSize();
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Returns true only when the "isOffmap" content can be read and holds at least one travel
     * item. Any exception yields false, which means the online map.
     */
    private static boolean isOffmap(Context pContext) {
		// offline map is used if the "isOffmap" content has travel items
		boolean found = false;
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			if (mTravelContent != null && mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0) {
				found =  true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return found;
	}

 }
