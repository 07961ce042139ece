/*
 * Binds list rows for travel items. The row at position count - 1 is a button row instead of an
 * item row. Item rows show the item's drawable icon first. They then use a file in app storage for
 * the item's image, and as a last resort hand the image URL to an ImageReceiver together with the
 * callback given to the constructor. Each call inflates a fresh view and ignores the convert view.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreenUserImageAdapter extends MenuScreen2Adapter {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Position rule: the row at count - 1 becomes the button row, so count is expected to include
	 * that extra row; with count 0 no position ever becomes the button.
	 */
	private int count = 0;

	private TravelItem highlightItem;
	
	/**
	 * Listener attached to the button in the button row; the adapter itself never calls it.
	 */
	View.OnClickListener clickL;


	public MenuScreenUserImageAdapter(Context pContext,
			int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback,String iconSource, int count, View.OnClickListener clickL) {
		super(pContext, pTextViewResourceId, pObjects,imageRenderCallback, iconSource);
		this.clickL = clickL;
		this.count = count;
		Log.d("MenuScreenMyGuideAdapter", "MenuScreenMyGuideAdapter");

	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		
		View aItemView;
		// With count 4, positions 0 to 2 render items and position 3 renders the button; getItem
		// is never called for position 3, so the backing list need not hold an item there.
		if (count - 1 == pPosition )  {
			aItemView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.button_list, pParent, false);
			((Button)aItemView.findViewById(R.id.new_my_guide)).setText(getContext().getResources().getString(R.string.publish_all_comments));
			((Button)aItemView.findViewById(R.id.new_my_guide)).setOnClickListener(clickL);
			// The button is hidden when getCount() reports one row or fewer.
			if(this.getCount() <= 1)
				((Button)aItemView.findViewById(R.id.new_my_guide)).setVisibility(View.GONE);
		} else {
			aItemView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.menu_screen_2, pParent, false);

			TravelItem aTravelItem = this.getItem(pPosition);

			ImageView aImageView = (ImageView) aItemView
					.findViewById(R.id.menu_screen_2_icon);
			
			Log.d("Source",iconSource);
			Log.d("Image"," "+aTravelItem.getImage());
			Log.d("Icon"," "+aTravelItem.getIcon());
			Log.d("pConvertView",aItemView.toString());
			
			
			// The icon resource is set first so a row has a picture even when no image is found
			// below; a loaded bitmap replaces it.
			int aResourceId = this.findImageResource(aTravelItem);
			if (aResourceId != 0
					&& aImageView != null) {
				aImageView.setImageResource(aResourceId);
			} 
			if (aTravelItem.getImage() != null){
					// A packaged tn_ drawable for the image name is only used to decide whether to
					// read the file; it is never set on the view itself.
					aResourceId = this.decodeDrawableName("tn_", aTravelItem
						.getImage());
					Log.d("res-Id"," "+aResourceId);
				if (aTravelItem.getImage() != null
						&& aResourceId == 0) {
					try {
						String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
						String pFileNameNew = currentContentCode+"/"+"tn_"+
								aTravelItem.getImage() + ".jpg";
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 1;
						// The path is <files dir>/<content code>/tn_<image>.jpg. When the file is
						// missing, decodeFile returns null, so setDensity throws and control moves
						// into the catch branch, which starts the download.
						Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
						// Marking the bitmap as medium density makes it scale for the screen
						// density when drawn.
						bMap.setDensity(DisplayMetrics.DENSITY_MEDIUM );
						aImageView.setImageBitmap(bMap);
					} catch (Exception e) {
						Log.d("File I/O", "File tn_" + aTravelItem.getImage()
								+ ".jpg not found trying to download the file");
						String Image = "http://install.travelguide.example/content/"
								+ TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE) + "/all/" + "tn_"
								+ aTravelItem.getImage() + ".jpg";
						Log.d("Image", Image);
						// The receiver gets the target view and the render callback; the created
						// object is not kept by the adapter.
						new ImageReceiver(Image, imageRenderCallback, aImageView,
								super.getContext());
		
					}
				}
				
			}

			((TextView) aItemView.findViewById(R.id.menu_screen_2_header))
					.setText(aTravelItem.getHeadline());

			((TextView) aItemView.findViewById(R.id.menu_screen_2_cat))
					.setText(aTravelItem.getCat());
			// mShowDistance comes from the superclass; when it is off, the distance view is left
			// as the layout inflates it.
			if (mShowDistance) {
				TextView aTextView = (TextView) aItemView
						.findViewById(R.id.menu_screen_2_distance);
				if (aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				} else {
					aTextView.setVisibility(View.GONE);
				}
			}

		}
		return aItemView;
	}

	

	@Override
	public boolean isEmpty() {
		// Reports never empty, so a list holding only the button row still counts as having
		// content.
		return false;
	}

}
