package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * <p>
 * This activity shows the {@link ImpressionGalleryActivity} in a scrollable Gallery
 * </p>
 * 
 */
public class ImpressionGalleryActivity extends Activity implements
		OnItemSelectedListener, ImageReceivedCallback {

	/**
	 * Built in initAdapter; onItemSelected reads its items by gallery position, so it must exist
	 * before initGallery attaches the listener.
	 */
	private ImpressionAdapter mAdapter;

	private TextView textCopyright;

	private TextView textBeschreibung;

	/**
	 * Base title captured once in onCreate; each selection appends its name to this base rather
	 * than to the current title, so names never pile up.
	 */
	private String mTitle = null;
	private TravelItem mTravelItem;
	List<TravelItem> aTravelItems = null;
	private boolean isSlideshow;
	private String slideshow;
	
	/**
	 * Reads the travel item and the slideshow settings from the extras and
	 * shows the gallery in fullscreen.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// getExtras can be null when the intent carries no extras, so each read below checks for
		// it.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("tlc.travelitem") != null)
			mTravelItem = (TravelItem) extras.get("tlc.travelitem");
		// A "slideshow" extra switches to slideshow mode: that string names the content list to
		// load, and initAdapter then ignores the travel item's content.
		if (extras != null && extras.getString("slideshow") != null){
			isSlideshow = true;
			slideshow = extras.getString("slideshow");
			if (extras.getString("title") != null)
				setTitle(extras.getString("title"));
		} else {
			// Without a slideshow, any "title" extra is ignored and the default impressions title
			// is used.
			setTitle(R.string.m_desc_impressions);
		}

		this.mTitle = String.valueOf(this.getTitle());

		// Set before init calls setContentView.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}

	void init() {
		setContentView(R.layout.impression_gallery);
		this.textCopyright = (TextView) findViewById(R.id.gallery_copyright);
		this.textBeschreibung = (TextView) findViewById(R.id.impressiondescription);

		// The adapter must be built first, because initGallery passes mAdapter to the Gallery.
		initAdapter();
		initGallery();
		
	}

	void initAdapter() {
		// Fallback list name, used when there is no slideshow and the travel item has no content
		// name.
		String nameOfTLC = "images";
		if (isSlideshow){
			aTravelItems = ImpressionOverviewActivity.createImages(
					getApplicationContext(), getResources(), slideshow, getPackageName());
		} else {
			if(mTravelItem != null && mTravelItem.getContent() != null) {
				nameOfTLC = mTravelItem.getContent();
			} 
			aTravelItems = ImpressionOverviewActivity.createImages(
					getApplicationContext(), getResources(), nameOfTLC, getPackageName());
		}
		
		// Every image view gets the full display size; for example, a 1080x1920 screen gives each
		// item 1080x1920 pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthOfImageView = metrics.widthPixels;
		int heightOfImageView = metrics.heightPixels;
		
		mAdapter = new ImpressionAdapter(getApplicationContext(), aTravelItems, R.layout.impression_gallery_item, this, getResources(), widthOfImageView, heightOfImageView, true);
	}

	void initGallery() {
		Gallery aGallery = (Gallery) findViewById(R.id.impressiongallery);

		aGallery.setAdapter(mAdapter);
		aGallery.setOnItemSelectedListener(this);
		// Position sent by the overview's onItemClick; without it the first image (0) is selected.
		aGallery.setSelection(getIntent().getIntExtra("imp.position", 0), true);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(final AdapterView<?> adapterView, final View view,
			final int position, final long id) {
		TravelItem aTravelItem = mAdapter.getItem(position);

		// Headline first, then category; with neither, the title falls back to the base. For
		// example, base "Impressions" and headline "Harbour" gives "Impressions / Harbour".
		String aImpressionName = aTravelItem.getHeadline();
		if (aImpressionName == null)
			aImpressionName = aTravelItem.getCat();

		if (aImpressionName == null)
			setTitle(mTitle);
		else
			setTitle(mTitle + " / " + aImpressionName);

		if(aTravelItem.getAuthor() != null)
			this.textCopyright.setText(aTravelItem.getAuthor());
		else
			this.textCopyright.setText("");
		
		if(aTravelItem.getImgbeschreibung() != null)
			this.textBeschreibung.setText(aTravelItem.getImgbeschreibung());
		else
			this.textBeschreibung.setText("");
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		// set title to default
		setTitle(R.string.m_desc_impressions);
	}

	/* (non-Javadoc)
	 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onImageReceived(com.wellatix.android.guide.helper.ImageDisplayer)
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		// The displayer is a Runnable; runOnUiThread runs it on the UI thread, where views may be
		// changed.
		this.runOnUiThread(displayer);		
	}
	
	
	/**
	 * Each getView call makes a new ImageView and decodes <content code>/<image>.jpg from the
	 * private files directory; if an exception is thrown, it logs the error and starts an
	 * ImageReceiver with a download link.
	 */
	public class ImageAdapter extends BaseAdapter implements ImageReceivedCallback {		
		
		List<TravelItem> aTravelItems = null;
		
		private Context myContext;

	    public ImageAdapter(final Context c) {
	        myContext = c;
	        
	        
	    }
	    
	    public ImageAdapter(final Context c, final List<TravelItem> aTravelItems) {
	        myContext = c;
	        
	        this.aTravelItems = aTravelItems; 
	    }	    

	    public int getCount() {
	        return 0;
	    }

	    public Object getItem(final int position) {
	        return position;
	    }

	    public long getItemId(final int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(myContext);
	        TravelItem mainTravelItem = null;

            try {
            	// The stored content code names the subfolder the images live in.
            	String currentContentCode = TTG_App.loadProp(myContext, TTG_App.PROP_CONTENTCODE);
            	
            	String pFileNameNew = currentContentCode + "/" + aTravelItems.get(position).getImage() + ".jpg";
            	
    	        Bitmap bMap = BitmapFactory.decodeFile(new File(myContext.getFilesDir(), pFileNameNew).getAbsolutePath());
    	        
    	        i.setImageBitmap(bMap);
            } catch (Exception e) {
                Log.d("Error", e.toString());
                Log.d("File I/O", "File " + aTravelItems.get(position).getImage() + ".jpg not found trying to download the file");
                
        		String imageLink = "http://install.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/" + aTravelItems.get(position).getImage() + ".jpg";
        		Log.d("Image", imageLink);
        		// The receiver gets the target ImageView and this adapter as its callback.
        		new ImageReceiver(imageLink, this, i, myContext);
            }
	        
	        return i;
	    }
	    
	    public float getScale(final boolean focused, final int offset) {
	        // Scale halves with each step away from the centre: offset 0 gives 1, ±1 gives 0.5 and
	        // ±2 gives 0.25.
	        return Math.max(0.0f, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	    }

		/* (non-Javadoc)
		 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onConnectionError(java.lang.Exception)
		 */
		@Override
		public void onConnectionError(Exception e) {
			
		}

		/* (non-Javadoc)
		 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onImageReceived(com.wellatix.android.guide.helper.ImageDisplayer)
		 */
		@Override
		public void onImageReceived(ImageDisplayer displayer) {
			
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onConnectionError(java.lang.Exception)
	 */
	@Override
	public void onConnectionError(Exception e) {
		// A Toast must be shown from the UI thread, so the callback posts a Runnable for it.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ImpressionGalleryActivity.this, "Connection Error",
						Toast.LENGTH_LONG).show();
			}
		});
		
	}
}
