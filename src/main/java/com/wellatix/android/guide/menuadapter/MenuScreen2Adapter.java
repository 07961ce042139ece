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
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.List;

/**
 * List adapter that renders each TravelItem as a large row with an image, headline, category,
 * watchlist marker and, when enabled, a distance.
 */
public class MenuScreen2Adapter extends AbstractLocationAwareAdapter
{

	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;

	public MenuScreen2Adapter(final Context pContext,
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
		View aRowView = pConvertView;
		// Recycled rows are reused only if they contain the large layout's image view; otherwise a
		// fresh large row is inflated.
		if (aRowView == null)
		{
			// new item, we use a large layout
			aRowView =
				LayoutInflater.from(getContext()).inflate(
						R.layout.menu_screen_2_large, pParent, false);

		}
		else
		{
			final View aHeaderView =
				aRowView.findViewById(R.id.menu_screen_2_image);
			if (aHeaderView == null)
			{
				// reused item had a small layout, this is why we have to reload
				aRowView =
					LayoutInflater.from(getContext()).inflate(
							R.layout.menu_screen_2_large, pParent, false);
			}
		}

		// get the item itself and find its corresponding image
		final TravelItem aTravelItem = getItem(pPosition);
		final ImageView aImageView =
			(ImageView) aRowView.findViewById(R.id.menu_screen_2_image);
		Log.d("Source", "MenuScreen2Adapter Source " + iconSource);
		Log.d("Image", "MenuScreen2Adapter Image " + aTravelItem.getImage());
		Log.d("Icon", "MenuScreen2Adapter Icon " + aTravelItem.getIcon());

		// Local drawables take priority: "tn_" plus the image name first, then "img_" plus the
		// icon name, then the bare icon name.
		int aResourceId = findImageResource(aTravelItem);

		if (aImageView == null)
		{
			Log.d("Postition", "pos:" + pPosition);
		}
		// If aImageView is null this call throws, so the large layout must contain
		// menu_screen_2_image.
		if (aResourceId != 0)
		{
			// true: image can be loaded from local resources
			aImageView.setImageResource(aResourceId);
		}
		else
		{
			aImageView.setImageDrawable(null);
		}

		// A downloaded file is tried only when the item has both an image and an icon and no "tn_"
		// drawable matched.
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
					pFileNameNew = currentContentCode + "/" + "tn_" + aTravelItem.getImage() + ".jpg"; //small image

					// On a tablet the full-size image is used only if its thumbnail already exists
					// on disk, and it is decoded at 1/4 size per side (inSampleSize 4, so 1/16 of
					// the pixels); otherwise the thumbnail is decoded at full size.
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
					// The URL always points at the thumbnail under the "all" folder of the current
					// content code, even on tablets.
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
			(TextView) aRowView.findViewById(R.id.menu_screen_2_header);
		aTextView.setText(aTravelItem.getHeadline());


		// category info
		final TextView aCategoryView =  (TextView) aRowView.findViewById(R.id.menu_screen_2_cat);
		aCategoryView.setText(aTravelItem.getCat());



		// show the marker if the item is on the watchlist
		final WatchlistRepository mWatchlistHandler = new WatchlistRepository(getContext());
		final ImageView aFavImage =  (ImageView) aRowView.findViewById(R.id.menu_screen_2_fav);
		if (mWatchlistHandler.contains(aTravelItem))
		{
			aFavImage.setVisibility(View.VISIBLE);
		}
		else
		{
			aFavImage.setVisibility(View.INVISIBLE);
		}

		// When mShowDistance is false the distance view keeps whatever visibility the layout or a
		// recycled row gave it.
		if (mShowDistance)
		{
			// adjust location distance
			final TextView aTextView2 =
				(TextView) aRowView.findViewById(R.id.menu_screen_2_distance);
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

		return aRowView;
	}

	@Override
	public TravelItem getItem(final int pIndex)
	{
		return super.getItem(pIndex);
	}

	/**
	 * Returns the first matching drawable id, or 0 if none of the three name forms exists in the
	 * package.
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
