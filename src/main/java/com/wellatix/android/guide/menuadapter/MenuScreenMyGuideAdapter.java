/*
 * Lists the user's guides, reusing the MenuScreen2Adapter lookups and fields but building each row
 * itself. Position count - 1 becomes a row whose button is wired to the supplied click listener.
 * Every other position is bound from a freshly inflated menu_screen_2 layout with icon, headline,
 * category and optional distance. Thumbnails that are not bundled as drawables are read from the
 * files directory, and a failed read passes the thumbnail URL to a new ImageReceiver.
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

public class MenuScreenMyGuideAdapter extends MenuScreen2Adapter
{

	private static final long serialVersionUID = 1L;

	private TravelItem highlightItem;
	/**
	 * Row count given by the caller, and the button sits at index count - 1: with count 4, rows 0
	 * to 2 are guides and row 3 is the button.
	 */
	private int count = 0;

	/**
	 * Attached to the new_my_guide button each time the last row is built.
	 */
	View.OnClickListener clickL;



	public MenuScreenMyGuideAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,
			ImageReceivedCallback imageRenderCallback, String iconSource, int count, View.OnClickListener clickL)
	{
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource);
		this.clickL = clickL;
		this.count = count;
		Log.d("MenuScreenMyGuideAdapter","MenuScreenMyGuideAdapter");
	}

	@Override
	public View getView(final int pPosition,
			final View pConvertView,
			final ViewGroup pParent)
	{
		View v;
		// A count of 0 gives -1, which matches no position, so no button row is built.
		if (count - 1 == pPosition)
		{
			// last row holds the button for a new guide
			v = LayoutInflater.from(getContext()).inflate(R.layout.button_list, pParent, false);
			Button newGuideButton = (Button)v.findViewById(R.id.new_my_guide);
			newGuideButton.setOnClickListener(this.clickL);
		}
		else
		{
			// Always inflates menu_screen_2 and ignores pConvertView, so a recycled button row is
			// never bound as an item row.
			View aRowView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);

			// get the item itself and find its corresponding image
			TravelItem aTravelItem = getItem(pPosition);
			ImageView aImageView =
				(ImageView)aRowView.findViewById(R.id.menu_screen_2_icon);
			Log.d("Source", "" + iconSource);
			Log.d("Image", " " + aTravelItem.getImage());
			Log.d("Icon", " " + aTravelItem.getIcon());
			Log.d("pConvertView", aRowView.toString());

			// Uses the inherited lookup order: "tn_" plus the image, then "img_" plus the icon,
			// then the icon alone.
			int aResourceId = findImageResource(aTravelItem);

			if (aResourceId != 0 && aImageView != null)
			{
				// true: image can be loaded from local resources
				aImageView.setImageResource(aResourceId);
			}

			if (aTravelItem.getImage() != null)
			{
				aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
				Log.d("res-Id", " " + aResourceId);
				// Image is not included in APK, try to load it from external source
				if (aTravelItem.getImage() != null && aResourceId == 0)
				{

					try
					{
						final String currentContentCode =
							TTG_App.loadProp(
									getContext(),
									TTG_App.PROP_CONTENTCODE);
						// There is no tablet branch here: the thumbnail
						// files/<code>/tn_<image>.jpg is always decoded at full size.
						final String pFileNameNew =
							currentContentCode + "/tn_" + aTravelItem.getImage()
									+ ".jpg";
						final BitmapFactory.Options opt =
							new BitmapFactory.Options();
						opt.inSampleSize = 1;
						final Bitmap bMap =
							BitmapFactory.decodeFile(
									new File(getContext().getFilesDir(),
											pFileNameNew).getAbsolutePath(), opt);
						// A null bitmap from a missing file throws here and sends control to the
						// download in the catch block.
						bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						aImageView.setImageBitmap(bMap);
					}
					catch (final Exception ex)
					{
						// Image has not been downloaded yet, do it now
						Log.d(
								"File I/O",
								"File tn_" + aTravelItem.getImage()
										+ ".jpg not found trying to download the file");
						final String imageLink =
							"http://install.content-host.example/content/"
									+ TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE)
									+ "/all/tn_" + aTravelItem.getImage() + ".jpg";
						Log.d("Image", imageLink);
						new ImageReceiver(imageLink, this.imageRenderCallback,
								aImageView, super.getContext());
					}
				}

			}
			final TextView aTextView =
				(TextView)aRowView.findViewById(R.id.menu_screen_2_header);
			aTextView.setText(aTravelItem.getHeadline());

			// category info
			final TextView aCategoryView = (TextView)aRowView.findViewById(R.id.menu_screen_2_cat);
			aCategoryView.setText(aTravelItem.getCat());

			if (mShowDistance)
			{
				// adjust location distance
				final TextView aTextView2 =
					(TextView)aRowView.findViewById(R.id.menu_screen_2_distance);
				if (aTravelItem.getLatitude() != null)
				{
					aTextView2.setText(aTravelItem.getDistanceFormatted());
					aTextView2.setVisibility(View.VISIBLE);
				}
				else
				{
					aTextView2.setVisibility(View.GONE);
				}
			}
			v = aRowView;
		}
		return v;

	}



}
