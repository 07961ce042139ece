/*
 * Hosts the travel menu list in the split tablet layout. onCreate requests the indeterminate
 * progress feature, sets up the action bar with up navigation, and then sets the content view and
 * places a TravelMenuList_Fragment in the listview container. The home item tries to restart the
 * start activity in up to three ways, each time with a different class name. Activity results with
 * request code RC_REQUEST are passed on to AdHelper.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.MenuHelper;

public class TravelMenuFragmentActivity extends FragmentActivity
{
    /**
     * Request code that onActivityResult checks before handing a result to AdHelper.
     */
    final int RC_REQUEST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which init calls, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
       
		this.getActionBar().setHomeButtonEnabled(true);		        
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
        
		init();  //set up split layout and menu list
	}
	
	private void init(){
        setContentView(R.layout.tabletsplitview);
        
    	Fragment listFrag = TravelMenuList_Fragment.newInstance(); //creating new instance of list view
		// replace leaves a single list fragment in the container.
		getSupportFragmentManager().beginTransaction().replace( R.id.listview, listFrag).commit();

	}
	
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		if (item.getItemId() == android.R.id.home)
		{
			 Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
			 
			    // Keeps the simple class name from the last dot onward, so that it can be
			    // re-rooted under this app's package. For example, "p.q.Home" becomes
			    // getPackageName() + ".Home".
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
			    // activities above it.
			    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    
			    try
			    {
					startActivity(aIntent);
				} catch (Exception e)
				{
					try
					{
						 // Second attempt: MenuHelper's class unchanged, still with CLEAR_TOP.
						 aIntent = new Intent(this,MenuHelper.getStartActivity(this));
						 aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 
						 startActivity(aIntent);
					} catch (Exception f)
					{
						 // The class name is taken from the second intent, which is the one
						 // aIntent now holds.
						 String classNameforIntentB =
						            aIntent.getComponent()
						                    .getClassName()
						                    .substring(

						                    		aIntent.getComponent().getClassName()
						                                    .lastIndexOf("."));
						    
						    
							Log.e("Package", "classNameFor Intent: " + classNameforIntentB);
							 // Third attempt: the last package segment is swapped for "ttg". With
							 // package "a.b.c" and ".Home", the class becomes "a.b.ttg.Home".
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
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

  
}
