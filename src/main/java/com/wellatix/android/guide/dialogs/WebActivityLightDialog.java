/*
 * Shows WebActivityLight as a dialog by extending init to make the header bar visible once the
 * base setup has run.
 */
package com.wellatix.android.guide.dialogs;

import android.view.View;
import android.widget.RelativeLayout;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.WebActivityLight;

/* 
 * Dialog Mode of WebActivityLight with visible
 * header
 */
public class WebActivityLightDialog extends WebActivityLight 
{

    @Override
    protected void init()
    {        
        super.init();
        
        // Called after super.init so the layout containing the header is already in place.
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
    }      
    
}
