package com.wellatix.android.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * <p>
 * This Activity shows an Impression with the given Name or resource ID of the
 * Image in the intent.
 * </p>
 *
 */
public class ImpressionViewActivity extends Activity implements OnClickListener {

	/**
	 * If the view is clicked, for example in the background, finish this
	 * activity
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View arg0) {
		finish();
	}

	/**
	 * Shows the activity in fullscreen without a title and loads the image
	 * given in the extras.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// The title must be removed before the content view is set in init().
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}

	void init() {
		setContentView(R.layout.impression_view);

		TextView atextView = (TextView) findViewById(R.id.impressiondescription);


		TravelItem aTravelItem = (TravelItem) getIntent().getExtras().getSerializable("tlc.travelitem");
		if (aTravelItem != null && aTravelItem.getImgbeschreibung() != null) {
			atextView.setText(aTravelItem.getImgbeschreibung());
			atextView.setVisibility(View.VISIBLE);
		}

		// A resource id takes priority over an image name; 0 means no id was passed.
		int aResourceId = getIntent().getIntExtra("imp.resourceid", 0);
		if (aResourceId != 0) {
			ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
			aImageView.setImageResource(aResourceId);
			aImageView.setOnClickListener(this);
		} else {
			if (getIntent().getStringExtra("ImageName") != null) {
				try {
					String currentContentCode = TTG_App.loadProp(this,TTG_App.PROP_CONTENTCODE);
					// The image is read from <content code>/<name>.jpg in the app's private files
					// directory, else from <name>.jpg there (the feedback and recommend pictures).
					String pFileNameNew = currentContentCode + "/" + getIntent().getStringExtra("ImageName") + ".jpg";
					Bitmap bMap = BitmapFactory.decodeFile(new File(getFilesDir(), pFileNameNew).getAbsolutePath());
					if (bMap == null)
						bMap = BitmapFactory.decodeFile(new File(getFilesDir(), getIntent().getStringExtra("ImageName") + ".jpg").getAbsolutePath());
			        ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
			        aImageView.setImageBitmap(bMap);
			        aImageView.setOnClickListener(this);
				} catch (Exception e) {
					
				}	        
			} else {
				// Without an id or an image name there is nothing to show, so the activity closes
				// at once.
				finish();
			}
		}
	}
}
