package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * Helps the one not so full data model when it comes to some hierarchical data is to place
 * them into section headers instead of 'real' items. Weird approach but heck, it works!
 */
public class MenuScreenTourAdapter extends AbstractLocationAwareAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Never set in this class; the download fallback reads its content codes, which fails while it
	 * is null.
	 */
	protected TravelItem mainTravelItem;
	protected String iconSource;
	protected int focusedItem = 0;
	/**
	 * Never assigned in this class, so the downloader gets a null callback.
	 */
	protected ImageReceivedCallback imageRenderCallback;

	public MenuScreenTourAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, final String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);

		this.iconSource = iconSource;
	}

	public int getFocusedItem() {
		return focusedItem;
	}

	/**
	 * Positions are list positions; only an even value can match a header row.
	 */
	public void setFocusedItem(int focusedItem) {
		this.focusedItem = focusedItem;
	}

	/**
	 * We basically do something straight forward: check if we have a section header and format it in a special way...
	 * Otherwise render the item properly.
	 *
	 * @param pPosition    position in the list; even positions are section headers
	 * @param pConvertView view to inflate or null
	 * @param pParent      parent viewgroup
	 * @return fancy formated listitem
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Position 0 is already even, so the first check changes nothing.
		boolean pIsSectionHeader = (pPosition == 0 || pPosition % 2 == 0);
		final TravelItem aTravelItem = getItem(pPosition);
		if (pIsSectionHeader) {
			// Rows are always freshly inflated and the recycled view is ignored, since headers and
			// items use different layouts.
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_tour_section, pParent, false);

			if (aTravelItem.getFilename() != null) {
				ImageView nImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_numbericon);
				ImageView nImageViewFocus = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_numbericon_focus);
				nImageView.setImageResource(getContext().getResources().getIdentifier("menu_icon_" + aTravelItem.getFilename(), "drawable", getContext().getPackageName()));
				nImageViewFocus.setImageResource(getContext().getResources().getIdentifier("f_menu_icon_" + aTravelItem.getFilename(), "drawable", getContext().getPackageName()));
				Log.d("Jonas", "View Pos angefragt: " + pPosition + " Fokus auf: " + focusedItem);

				// The two checks are exclusive, so exactly one of the plain and focused number
				// icons is visible.
				if (pPosition != focusedItem) {
					nImageView.setVisibility(View.VISIBLE);
					nImageViewFocus.setVisibility(View.GONE);
					pConvertView.setTag("Nofocus");

				}
				if (pPosition == focusedItem) {
					nImageView.setVisibility(View.GONE);
					nImageViewFocus.setVisibility(View.VISIBLE);
					pConvertView.setTag("Focus");
				}
			}

			((TextView) pConvertView.findViewById(R.id.menu_screen_tour_header)).setText(aTravelItem.getHeadline());

			if (mShowDistance) {
				TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_tour_distance);
				if (aTravelItem.getLatitude() != null) {    // we have a distance
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				} else {
					aTextView.setVisibility(View.GONE);
				}
			}
		}

		if (!pIsSectionHeader) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_tour, pParent, false);
			ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_icon);

			Log.d("Source", "MenuScreenTourAdapter " + iconSource);

			Log.d("Image", "MenuScreenTourAdapter " + aTravelItem.getImage());
			Log.d("Icon", "MenuScreenTourAdapter " + aTravelItem.getIcon());

			int aResourceId = findImageResource(aTravelItem);

			if (aImageView == null) {
				Log.d("Postition", "pos:" + pPosition);
			}

			// The image lookup repeats the thumbnail part of findImageResource, and the earlier
			// result is replaced.
			if (aTravelItem.getImage() != null) {
				aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
				Log.d("res-Id", " " + aResourceId);
				if (aTravelItem.getIcon() != null && aTravelItem.getImage() != null) {
					// Only when no bundled thumbnail exists is the file read from the content code
					// folder in app storage; tablets use the full image name without "tn_".
					if (aResourceId == 0) {    // maybe the image is in the downloaded content
						try {
							BitmapFactory.Options opt = new BitmapFactory.Options();

							String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);

							String pFileNameNew = currentContentCode + "/" + "tn_" + aTravelItem.getImage() + ".jpg";

							if (TabletHelper.isTablet(getContext())) {
								pFileNameNew = currentContentCode + "/" + aTravelItem.getImage() + ".jpg";
								opt.inSampleSize = 1;
							} else {
								opt.inSampleSize = 1;
							}

							Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);

							// A failed decode returns null, so setDensity throws and control falls
							// to the download branch.
							bMap.setDensity(160);
							aImageView.setImageBitmap(bMap);
						} catch (Exception e) {
							Log.d("File I/O", "File tn_" + aTravelItem.getImage() + ".jpg not found trying to download the file");
							String imageLink = "http://install.guide-content.example/content/" + TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE) + "/all/tn_" + aTravelItem.getImage() + ".jpg";
							Log.d("Image", imageLink);
							new ImageReceiver(imageLink, imageRenderCallback, aImageView, super.getContext());
						}
					}
				}
			}

			TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_tour_description);
			aTextView.setText(aTravelItem.getDescription());


			float textgroesse = ((TextView) pConvertView.findViewById(R.id.menu_screen_tour_description)).getTextSize();
			// The spacing is seven times the description text size; at 20 px text that is 140 px.
			int  abstand = (int)( 7 * textgroesse );
			// Only the last row gets a spacer of parent height minus that spacing, so the last
			// entry can scroll up to the top; at 1000 px parent and 140 px spacing the spacer is
			// 860 px.
			if (pPosition == getCount() - 1) {
				View lastspace = pConvertView.findViewById(R.id.menu_screen_tour_lastspace);
				ViewGroup.LayoutParams aLayoutParams =  lastspace.getLayoutParams();
				aLayoutParams.height = ( pParent.getMeasuredHeight() - abstand);
				lastspace.setLayoutParams(aLayoutParams);
				lastspace.setVisibility(View.VISIBLE);

			}

		}
		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Decode a string resource to a real resource like in {@link #getView(int, View, ViewGroup)} with type of the xml plist should be 'item' to fill this with life
	 *
	 * @param pTravelItem resources
	 * @return actual drawable id
	 */
	protected int findImageResource(final TravelItem pTravelItem) {
		int aIdentifier = 0;

		if (pTravelItem.getImage() != null)    // try the thumbnail first
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());

		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {    // if the image didn't delivered until here this is maybe a 'navigation' icon
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon(), "drawable", getContext().getPackageName());

			if (aIdentifier == 0)    // nothing so far? maybe a verbatim entry?
				aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
		}

		return aIdentifier;
	}

	protected int decodeDrawableName(final String pPrefix, final String pResourceName) {
		final int aIdentifier = getContext().getResources().
				getIdentifier(new StringBuilder().append(pPrefix == null ? "" : pPrefix).append(pResourceName).toString(),
						"drawable", getContext().getPackageName());

		if (aIdentifier == 0)
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);

		return aIdentifier;
	}

	public static final int ITEM = 0;

	public static final int SECTION = 1;

	@Override
	public int getItemViewType(int position) {
		// Must agree with the header test in getView, or pinned headers and inflated layouts
		// disagree.
		return (position == 0 || position % 2 == 0 ? SECTION : ITEM);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == SECTION;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


}
