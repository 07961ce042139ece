/*
 * Binds TravelItem rows to the menu_screen_4 layout as an icon and a headline, with row 0
 * highlighted when highlightFirstItem is set. getView inflates a fresh row on every call and looks
 * for a bundled drawable through findImageResource and decodeDrawableName. If the item's "tn_"
 * thumbnail is not bundled, it reads a JPEG from the app's files directory under the current
 * content code folder. When that read fails, the thumbnail URL, the shared imageRenderCallback and
 * the row's ImageView go to a new ImageReceiver.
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

public class MenuScreen4Adapter extends AbstractLocationAwareAdapter
{

	protected TravelItem mainTravelItem;
	/**
	 * Passed unchanged to every ImageReceiver created in getView.
	 */
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;

	public MenuScreen4Adapter(final Context pContext,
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
		final View aView;
		// pConvertView is ignored, so each row starts from a fresh layout; this is why the
		// highlight below is only set and never cleared.
		aView =
			LayoutInflater.from(getContext()).inflate(
					R.layout.menu_screen_4,
					pParent,
					false);
		if (pPosition == 0 && highlightFirstItem)
		{
			aView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}

		// get the item itself and find its corresponding image
		final TravelItem aTravelItem = getItem(pPosition);
		final ImageView aImageView =
			(ImageView) aView.findViewById(R.id.menu_screen_4_icon);
		Log.d("Source", "iconSource " + iconSource);
		Log.d("Image", " " + aTravelItem.getImage());
		Log.d("Icon", " " + aTravelItem.getIcon());
		// A bundled drawable is shown first; the file read below can replace it when the item has
		// both an image and an icon but no "tn_" drawable.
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
			if (aTravelItem.getIcon() != null && aTravelItem.getImage() != null
					&& aResourceId == 0)
			{

				try
				{
					final BitmapFactory.Options opt =
						new BitmapFactory.Options();
					final String currentContentCode =
						TTG_App.loadProp(
								getContext(),
								TTG_App.PROP_CONTENTCODE);
					String pFileNameNew;
					// The path is relative to getFilesDir(): content code "abc" and image "castle"
					// give files/abc/tn_castle.jpg.
					pFileNameNew = currentContentCode + "/" + "tn_" + aTravelItem.getImage() + ".jpg"; //small image

					// On a tablet the full-size files/abc/castle.jpg is used only if the thumbnail
					// file exists, and it is decoded with inSampleSize 4, a quarter of its width
					// and height (800x600 becomes 200x150). If the thumbnail is absent, the path
					// and the default sample size stay. Phones decode the thumbnail at full size.
					if (TabletHelper.isTablet(getContext()))
					{
						final File aFile = new File(getContext().getFilesDir(), pFileNameNew);
						if (aFile.exists())
						{
							// take big image instead of small if we find this
							// file
							pFileNameNew =
								currentContentCode
									+ "/"
									+ aTravelItem.getImage()
									+ ".jpg";
							opt.inSampleSize = 4;
						}
					}
					else
					{
						opt.inSampleSize = 1;
					}

					// finds image only if it was downloaded before
					final Bitmap bMap =
						BitmapFactory.decodeFile(
								new File(getContext().getFilesDir(),
										pFileNameNew).getAbsolutePath(), opt);
					// decodeFile returns null when the file is missing or cannot be decoded, so
					// this call then throws a NullPointerException that leads into the catch block
					// and the download.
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
					// The URL always names the "tn_" thumbnail in the content code's "all" folder,
					// also on tablets that would read the full-size file.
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
			(TextView) aView.findViewById(R.id.menu_screen_4_text);
		Log.d("menuadap4", "Pos: " + pPosition + " Head: "
				+ aTravelItem.getHeadline() + " =NULL: "
				+ (aView == null));
		aTextView.setText(aTravelItem.getHeadline());

		return aView;
	}

	@Override
	public TravelItem getItem(final int pIndex)
	{
		return super.getItem(pIndex);
	}

	/**
	 * Returns the first non-zero id from three drawable names, tried in order: "tn_" plus the
	 * image, "img_" plus the icon, then the icon alone. For image "castle" and icon "museum" it
	 * tries tn_castle, img_museum, museum. A null image or icon skips its lookups, and 0 means
	 * none matched.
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

 {
				String aImageName = pTravelItem.getIcon();
				aIdentifier =
					getContext().getResources().getIdentifier(
							"img_" + aImageName,
							"drawable",
							getContext().getPackageName());

				if (aIdentifier == 0)
				{
					aImageName =
						pTravelItem.getIcon();

					aIdentifier =
						getContext().getResources().getIdentifier(
								aImageName,
								"drawable",
								getContext().getPackageName());
				}
			}
	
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
