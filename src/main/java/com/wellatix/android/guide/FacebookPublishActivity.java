/*
 * Shows one Facebook fragment for a travel item passed in the intent extra "tlc.travelitem".
 * onCreate first sets the orientation and window features, which must precede adding content, then
 * attaches the fragment to the content view. On first creation it adds a new fragment; after
 * recreation it looks up the one the fragment manager restored, so no second copy is added.
 */
package com.wellatix.android.guide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.FacebookFragment;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookPublishActivity extends FragmentActivity
{
	public static final String APP_ID = "";
	
	/**
	 * Read from the intent extras; a launch without extras makes getExtras return null and
	 * onCreate throw.
	 */
	protected TravelItem mTravelItem;

	private FacebookFragment facebookFragment;
	private String mTitle;
  
	public void initHeader()
	{
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
               
		// Tablets are locked to landscape orientation
		if (TabletHelper.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			
		}
			
		// Window features can only be requested before content is added, so both requests come
		// before the fragment transaction.
		if (getString(R.string.hide_title).equals("yes")) requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTravelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
    	mTitle = getString(R.string.myguide_facebook);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(mTitle);
        // A null state means first creation; otherwise the fragment manager has already re-added
        // the fragment to the content view.
        if (savedInstanceState == null) {
    		// Add the fragment on initial activity setup
        	facebookFragment = new FacebookFragment();
    		getSupportFragmentManager()
    				.beginTransaction()
    				.add(android.R.id.content, facebookFragment)
    				.commit();
    		} else {
    		// Or set the fragment from restored state info
    			facebookFragment = (FacebookFragment) getSupportFragmentManager().findFragmentById( android.R.id.content);
    	}
	
	}
		
	
	/**
	 * Inflates the footer <code>ViewStub</code> and shows the title in it.
	 */
	void initFooter()
	{
		// Needs a layout holding footer_stub; a ViewStub can be inflated only once, so this method
		// may run only once per view.
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);		
	}

	
	private void printHashKey()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().
					getPackageName(), PackageManager.GET_SIGNATURES);

			// Each signing certificate is fed to a fresh SHA digest; a missing package or
			// algorithm is caught and ignored.
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		}
		catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
		{
		}
	}
}
