/*
 * Shows a travel item's content URL in an embedded WebView, with back, stop/reload and forward
 * buttons and an option to open the page in an external browser. onCreate reads the item from the
 * "tlc.travelitem" extra, takes its content as mUrl and calls init. init wires the buttons,
 * configures the WebView and loads the URL. MyWebClient keeps every link inside the view and flips
 * the shared stop flag and the stop/reload icon as pages start and finish. That flag decides what
 * the middle button does. All three buttons reuse the same bounce animation object.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.TravelItem;

public class WebActivity extends Activity {

	WebView mMyWebView;
	MyWebClient mMyWebClient;

	/**
	 * Set from the travel item's content in onCreate. The open-in-browser actions also read it.
	 */
	public String mUrl;

	protected Animation mAnimation;
	
	private Intent mIntent;
	private TravelItem mTravelItem;
	
	boolean mReload = true;

	public void setURL(String url) {
		mUrl = url;
	}

	@Override
	public void setIntent(Intent intent) {
		mIntent = intent;
	}
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.web_view_dialog);

		// Above Honeycomb, the layout's own header is hidden and the action bar takes over. On
		// older versions, tapping the title text opens the URL in the browser instead.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			findViewById(R.id.header).setVisibility(View.GONE);

			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true); 
			getActionBar().setDisplayHomeAsUpEnabled(true); 

		}else{
			TextView textview = (TextView) findViewById(R.id.title);
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent aIntent = new Intent(Intent.ACTION_VIEW);
					aIntent.setData(Uri.parse(mUrl));
					startActivity(aIntent);
				}
			});
		}

		// The extra must hold a TravelItem. Its content is used as the URL to load.
		mTravelItem = (TravelItem)getIntent().getExtras().get("tlc.travelitem");
		mUrl = mTravelItem.getContent();

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_web, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the stored mUrl, not the page the user has navigated to inside the WebView.
		if(item.getItemId() == R.id.openInBrowser){
			Intent aIntent = new Intent(Intent.ACTION_VIEW);
			aIntent.setData(Uri.parse(mUrl));
			startActivity(aIntent);
		}else if(item.getItemId() == android.R.id.home){
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Keeps the leading dot of the start activity's simple name and moves it under this
			// app's package.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				
				// The second attempt uses the start activity class unchanged.
				try {
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception e1) {
			
					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent);
					// The third attempt replaces the package's last segment with "ttg". Package
					// "a.b.c" with ".Start" gives "a.b.ttg.Start". A failure here is only logged.
					aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(aIntent);
					} catch (Exception exc) {
						Log.e(getClass().getName(), "failed", exc);
					}
				}
			}
		} 
		// super runs for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	void init() {
		// The animation must exist before any button listener can run it.
		createAnimation();
		ImageButton back = (ImageButton) findViewById(R.id.back);
		ImageButton reload = (ImageButton) findViewById(R.id.stop_reload);
		ImageButton forward = (ImageButton) findViewById(R.id.forward);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyWebView.canGoBack()) {
					// initialize gets the button's own size, so the relative pivot is resolved
					// against it before each start.
					mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goBack();
				}
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(),
						v.getHeight());
				v.startAnimation(mAnimation);
				// stop is true while a page loads, so the same button cancels a load in progress
				// and reloads otherwise.
				if(mMyWebClient.stop){
					mMyWebView.stopLoading();
				}else{
					mMyWebView.reload();
				}
			}
		});

		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyWebView.canGoForward()) {
					mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(),
							v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goForward();
				}
			}
		});

		// The view and client are assigned after the listeners are set. The listeners only read
		// them when clicked, and by then init has finished.
		mMyWebView = (WebView) findViewById(R.id.webview);

		mMyWebClient = new MyWebClient();
		mMyWebView.setWebViewClient(mMyWebClient);
		WebSettings webSettings =mMyWebView.getSettings();
		// JavaScript, app cache, built-in zoom and wide-viewport overview settings are applied
		// before the first load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		mMyWebView.loadUrl(mUrl);

	}

	public class MyWebClient extends WebViewClient {
		/**
		 * Starts as true, so before the first page event the middle button stops loading.
		 */
		boolean stop = true;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			try{
				// findViewById here runs on the enclosing activity. A missing button throws
				// NullPointerException, which is ignored.
				ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
				stop_reaload.setImageResource(R.drawable.navigation_cancel);

				
				stop = true;
				setProgressBarIndeterminateVisibility(true); 
				setProgressBarVisibility(true); 
			} catch (NullPointerException ex) {
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded into this same WebView. Returning true tells the WebView the
			// load was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try{
				ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
				stop_reaload.setImageResource(R.drawable.navigation_refresh);
				stop = false;
				setProgressBarIndeterminateVisibility(false); 
				setProgressBarVisibility(false); 
			} catch (NullPointerException ex) {
			}
		}
	}
	protected void createAnimation() {
		// Scales from 110% to 100%, pivoting on the horizontal centre and bottom edge of the view.
		ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		anim.setInterpolator(new BounceInterpolator());
		// Runs for 300 ms and bounces as it settles.
		anim.setDuration(300);
		mAnimation = anim;
	}
}
