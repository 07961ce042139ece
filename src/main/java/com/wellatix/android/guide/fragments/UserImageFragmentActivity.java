/*
 * Same tablet split screen as MyGuideListFragmentActivity, except that MyGuideListFragment tests
 * for this class: with this host the list reads "user_images", uses the image adapter, and its
 * button row publishes all images. onCreate styles the action bar, titles the screen from
 * "tlc.title" and puts the list fragment into the list pane. Up navigation restarts the start
 * activity, and results for request code 10001 go to AdHelper.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.MenuHelper;

/**
 * Tablet split screen with the user's comment images ("user_images") in the left pane; the list
 * fragment reads them instead of "user_data" when it sits in this activity.
 */
public class UserImageFragmentActivity extends FragmentActivity
{
	/**
	 * Request code whose results onActivityResult forwards to AdHelper.
	 */
	final int RC_REQUEST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to precede setContentView; a window feature requested after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		// The intent must carry extras, or getExtras() returns null and this line throws.
		setTitle(getIntent().getExtras().getString("tlc.title"));
		setContentView(R.layout.tabletsplitview);
		getSupportFragmentManager().beginTransaction().replace(R.id.listview, new MyGuideListFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Back to the start screen under this package's name, then as returned, then again renamed.
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			// Takes the class name from its last dot on, e.g. ".StartActivity", and joins it to
			// this package's name below.
			String aClassName = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + aClassName);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try
			{
				startActivity(aIntent);
			} catch (Exception e)
			{
				try
				{
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception f)
				{
					aIntent.setClassName(getPackageName(), getPackageName() + aClassName);
					startActivity(aIntent);
				}
			}
		}
		// Returns the base class result, so the home press is handled there as well.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_REQUEST) {
			AdHelper.onResult(requestCode, resultCode, data);
		}
	}
}
