package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebActivityLight extends Activity {

	// Web actions definition (clicktarget)
	private final String ACTION_LOGIN = "wellatix://?action=login"; // Login
																	// succeeded
	private final String ACTION_LOGOUT = "wellatix://?action=logout";
	/**
	 * The action constants are matched with startsWith, so a link may add parameters after the
	 * action, such as "&message=...".
	 */
	private final String ACTION_POPUP = "wellatix://?action=popup"; // Show popup
																	// with
																	// url
																	// parameter
	private final String ACTION_REGISTERED = "wellatix://?action=registered"; // Registration
																				// completed
	private final String ACTION_WEBBACK = "wellatix://?action=webback"; // Step
																		// back
																		// in
																		// WebView
	private final String ACTION_CLOSEVIEW = "wellatix://?action=closeview"; // Close
																			// the
																			// current
																			// WebView

	// Results to send to Intent
	public static final int RESULT_LOGOUT = 101;
	/**
	 * These are passed to setResult for the logout and registration actions; a successful login
	 * reports RESULT_OK instead.
	 */
	public static final int RESULT_REGISTERED = 102;

	WebView mMyWebView;
	MyWebClient mMyWebClient;
	MyWebChromeClient mMyWebChromeClient;
	public String mUrl;
	/**
	 * Assigned only on the header branch of onCreate, so it stays null when titles go to the
	 * action bar.
	 */
	TextView mTitle;

	/**
	 * Inner listeners and clients use this, because inside them "this" refers to the anonymous
	 * class rather than the activity.
	 */
	final Context mContext = this;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.web_view_light);

		// Display progress bar
		setProgressBarIndeterminateVisibility(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !TabletHelper.isTablet(this)) {
			findViewById(R.id.header).setVisibility(View.GONE);
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			mTitle = (TextView) findViewById(R.id.title);
		}

		// The launching intent must carry extras; mUrl stays null if "web_url" is absent.
		mUrl = getIntent().getExtras().getString("web_url");

		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Keeps only the simple class name with its dot, so "a.b.Main" yields ".Main", and the
			// next line re-targets it as getPackageName() + ".Main".
			String classNameforIntent = aIntent.getComponent().getClassName()
			        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Three attempts in order: the class rebuilt under this package, then the class
			// exactly as returned, then the rebuilt name again with a log entry.
			try {
				startActivity(aIntent);

			} catch (Exception e) {

				try {
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception e2) {
					classNameforIntent = aIntent.getComponent().getClassName()
					        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));

					Log.e("Package", "classNameFor Intent: " + classNameforIntent);

					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void init() {

		// When offline, mMyWebView is never assigned, which is why onBackPressed checks it for
		// null.
		if (!isOnline()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.no_connection));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Close the activity
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			// Load Website within Webview
			mMyWebView = (WebView) findViewById(R.id.webview);
			mMyWebClient = new MyWebClient();
			mMyWebView.setWebViewClient(mMyWebClient);
			mMyWebView.setWebChromeClient(new MyWebChromeClient());

			WebSettings webSettings = mMyWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				webSettings.setDisplayZoomControls(false);
			}

			webSettings.setUseWideViewPort(true);

			// The app-cache size limit and the password-saving switch are applied only below SDK
			// 18.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // Max. 8 MB
			                                                     // cache
				webSettings.setSavePassword(false);
			}

			String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
			webSettings.setAppCachePath(appCachePath);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);

			mMyWebView.loadUrl(mUrl);
		}

	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and leaves the activity only when no earlier page
		// exists.
		if (mMyWebView != null && mMyWebView.canGoBack()) {
			mMyWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The alert cannot be cancelled, so the page script stays blocked until OK calls
			// result.confirm(); returning true tells the WebView the alert was handled.
			new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(android.R.string.ok, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!TextUtils.isEmpty(title)) {
				// Uses the same condition as onCreate, so the title goes to the action bar or to
				// mTitle exactly where onCreate prepared one.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !TabletHelper.isTablet(getApplicationContext())) {
					setTitle(view.getTitle());
				} else {
					mTitle.setText(view.getTitle());
				}
			}
		}
	}

	public class MyWebClient extends WebViewClient {

		boolean stop = true;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error shows a message and closes the activity once OK is pressed.
			showPopup(mContext.getString(R.string.error_occurred) + " - ERC1", true);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Cancelling abandons the page that failed the certificate check; the popup then
			// closes the activity.
			handler.cancel();
			showPopup(mContext.getString(R.string.error_occurred) + " - SSL1", true);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Start progressbar
			setProgressBarIndeterminateVisibility(true);
			setProgressBarVisibility(true);

			// The WebView stays hidden until onPageFinished, so a half-loaded page is never shown.
			view.setVisibility(View.INVISIBLE);
		}

		/**
		 * Displays a message as Popup Window
		 */
		private void showPopup(String pMessage, final boolean pForceFinish) {
			try {
				// Messages arrive URL-encoded inside action links, so "Saved%21+now" becomes
				// "Saved! now"; if decoding throws, the raw text is shown.
				pMessage = URLDecoder.decode(pMessage, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			new AlertDialog.Builder(mContext).setMessage(pMessage).setPositiveButton(android.R.string.ok, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Only forced popups finish the activity, and only after OK, so any result set
					// earlier is delivered with it.
					if (pForceFinish) {
						finish();
					}
				}
			}).setCancelable(false).create().show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every branch returns true, so the WebView never follows a link on its own, and plain
			// http(s) links are reloaded explicitly below.
			if (url.startsWith(ACTION_LOGIN)) {
				// Save user url parameters to Properties
				int indexOf = url.indexOf("&");
				String userPara = url.substring(indexOf);
				TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN, "true");
				TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_COMMENTS_USER_URL_PARA, userPara);
				setResult(RESULT_OK);
				showPopup(getString(R.string.comments_login_success), true); // Close
			                                                                       // activity
			} else if (url.startsWith(ACTION_REGISTERED)) {
				int indexOf = url.indexOf("&message=");
				// Takes the text after "&message=", for example "Welcome%21" from
				// "...action=registered&message=Welcome%21".
				String userPara = indexOf < 0 ? "" : url.substring(indexOf + "&message=".length());
				setResult(RESULT_REGISTERED);
				showPopup(userPara, true); // Close activity
			} else if (url.startsWith(ACTION_LOGOUT)) {
				setResult(RESULT_LOGOUT);
				int indexOf = url.indexOf("&message=");
				String userPara = indexOf < 0 ? "" : url.substring(indexOf + "&message=".length());
				showPopup(userPara, true); // Close activity
			} else if (url.startsWith(ACTION_POPUP)) {
				int indexOf = url.indexOf("&message=");
				String userPara = indexOf < 0 ? "" : url.substring(indexOf + "&message=".length());
				showPopup(userPara, false); // Don't close activity
			} else if (url.startsWith(ACTION_WEBBACK)) {
				int indexOf = url.indexOf("&message=");
				String userPara = indexOf < 0 ? "" : url.substring(indexOf + "&message=".length());
				showPopup(userPara, false);
				// Navigates back right away while the popup is still showing.
				view.goBack();
			} else if (url.startsWith(ACTION_CLOSEVIEW)) {
				int indexOf = url.indexOf("&message=");
				String userPara = indexOf < 0 ? "" : url.substring(indexOf + "&message=".length());
				showPopup(userPara, true);
			} else if (!url.startsWith("http")) {
				// Any other non-http scheme is reported as an error and closes the activity.
				showPopup(mContext.getString(R.string.error_occurred) + " - ECM1", true);
			} else {
				// Don't open URL in default browser, but this Webview
				mMyWebView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Shows the WebView again and stops both progress indicators that onPageStarted turned
			// on.
			view.setVisibility(View.VISIBLE);

			// Stop progressbar
			setProgressBarIndeterminateVisibility(false);
			setProgressBarVisibility(false);

		}
	}

}
