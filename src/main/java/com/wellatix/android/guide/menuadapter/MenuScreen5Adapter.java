/*
 * Binds TravelItem rows to the menu_screen_5 layout with an icon, a headline and, when
 * mShowDistance is set, the formatted distance. Every getView call inflates a fresh row, so
 * nothing from a recycled view carries over. The icon comes from a bundled drawable when one
 * exists. If no "tn_" thumbnail is bundled, the image is read from the app's files directory, and
 * a failed read hands the thumbnail URL, the shared callback and the ImageView to a new
 * ImageReceiver.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreen5Adapter extends AbstractLocationAwareAdapter
{

	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;

	protected String iconSource;

	public MenuScreen5Adapter(final Context pContext,
			final int pTextViewResourceId, final List<TravelItem> pObjects,
			final ImageReceivedCallback imageRenderCallback,
			final String iconSource)
	{
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
	}

	@Override
	public View getView(final int pPosition,
			final View pConvertView,
			final ViewGroup pParent)
	{
		final View aView =
			LayoutInflater.from(getContext()).inflate(
					R.layout.menu_screen_5,
					pParent,
					false);

		// get the item itself and find its corresponding image
		final TravelItem aTravelItem = getItem(pPosition);
		final ImageView aImageView =
			(ImageView) aView.findViewById(R.id.menu_screen_5_icon);
		Log.d("Image", " " + aTravelItem.getImage());
		Log.d("Icon", " " + aTravelItem.getIcon());
		int aResourceId = findImageResource(aTravelItem);

		if (aImageView == null)
			Log.d("Postition", "pos:" + pPosition);
		// The bundled drawable is set first and is replaced if the file read below succeeds.
		if (aResourceId != 0)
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
					String pFileNameNew =
						currentContentCode + "/tn_" + aTravelItem.getImage()
								+ ".jpg";
					final BitmapFactory.Options opt =
						new BitmapFactory.Options();
					// Phones decode files/<code>/tn_<image>.jpg at full size. Tablets switch to
					// files/<code>/<image>.jpg with inSampleSize 4 without first checking that
					// this file exists; an 800x600 image decodes to 200x150.
					opt.inSampleSize = 1;
					if (TabletHelper.isTablet(getContext()))
					{
						pFileNameNew =
							currentContentCode + "/"
									+ aTravelItem.getImage() + ".jpg";
						opt.inSampleSize = 4;
					}
					final Bitmap bMap =
						BitmapFactory.decodeFile(
								new File(getContext().getFilesDir(),
										pFileNameNew).getAbsolutePath(), opt);
					// A missing file makes decodeFile return null, and the NullPointerException
					// thrown here sends control to the catch block.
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
					// The download always targets the "tn_" thumbnail in the content code's "all"
					// folder, also on tablets.
					final String imageLink =
						"http://install.content-host.example/content/"
								+ TTG_App.loadProp(getContext(),
										TTG_App.PROP_CONTENTCODE)
								+ "/all/tn_" + aTravelItem.getImage() + ".jpg";
					Log.d("Image", imageLink);
					new ImageReceiver(imageLink, this.imageRenderCallback,
							aImageView, super.getContext());
				}
			}

		}
		final TextView aTextView =
			(TextView) aView.findViewById(R.id.menu_screen_5_header);
		aTextView.setText(aTravelItem.getHeadline());

		if (mShowDistance)
		{
			// adjust location distance
			final TextView aTextView2 =
				(TextView) aView.findViewById(R.id.menu_screen_5_distance);
			// Only the latitude is tested: with one the distance text is shown, and without one
			// the view is set to GONE so it takes no space.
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

		return aView;
	}

	@Override
	public TravelItem getItem(final int pIndex)
	{
		return super.getItem(pIndex);
	}

	/**
	 * Returns the first non-zero id from "tn_" plus the image, then the icon name as it stands,
	 * with no "img_" prefix here. For image "castle" and icon "museum" it tries tn_castle, then
	 * museum, and returns 0 if neither exists.
	 */
	protected int findImageResource(final TravelItem pTravelItem)
	{
		int aIdentifier = 0;

		if (pTravelItem.getImage() != null)
		{

			final String aImageName = pTravelItem.getImage();
			aIdentifier = decodeDrawableName("tn_", aImageName);
		}

		if (aIdentifier == 0 && pTravelItem.getIcon() != null)
		{

			final String aImageName = pTravelItem.getIcon();

			aIdentifier =
				getContext().getResources().getIdentifier(
						aImageName,
						"drawable",
						getContext().getPackageName());

		}

		return aIdentifier;
	}

	/**
	 * Checks if the Application Contains the resource (drawable) with the given
	 * name
	 * 
	 * @param infix
	 *            an optional prefix
	 * @param drawableName
	 *            the name of the resource to be loaded without file ending
	 * @return the resource id if contained otherwise 0
	 */
	protected int decodeDrawableName(final String infix,
			final String drawableName)
	{
		// getIdentifier returns 0 when no drawable has this name; a null infix adds nothing, so
		// the name is drawableName alone.
		final int resID =
			getContext().getResources().getIdentifier(
					(infix == null ? "" : infix) + drawableName,
					"drawable",
					getContext().getPackageName());

		if (resID == 0)
		{
			Log.w(getClass().getName(),
					"failed to load drawable resource: " + drawableName);
		}

		return resID;
	}
}
