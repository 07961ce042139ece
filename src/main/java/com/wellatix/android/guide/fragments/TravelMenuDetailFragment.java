/*
 * Builds the detail pane from the travel item in the detail intent: a list parsed from the
 * description, optional contact, hours and price sections, a header image with the headline, and a
 * footer whose buttons are shown only for data the item has. The factories store the intent,
 * display context and geo items in fields but put only the intent and the "around" flag in the
 * arguments, so after the system re-creates the fragment the display context and geo items are
 * null. Without an item the pane is an empty frame. The map button hands over to a map fragment
 * and sets isMapView on the list pane's fragment, which ties the two panes together.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ImpressionGalleryActivity;
import com.wellatix.android.guide.ImpressionViewActivity;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.DetailList;
import com.wellatix.android.guide.content.DetailListAdapter;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.LinearListView;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail pane of the tablet split screens: shows the travel item of a detail intent (extras
 * "tlc.travelitem" and "tlc.title") the way TravelDetailListActivity does on phones. The map button
 * replaces the pane with the list screen's map, or opens the map screen when reached from "around".
 */
public class TravelMenuDetailFragment extends Fragment implements ImageReceivedCallback {

	private Intent mDetailIntent;
	private DisplayContext mDisplayContext;
	/**
	 * True when opened from the "around" screens; the map button then starts a map activity
	 * instead of replacing the pane.
	 */
	private boolean mFromAround;
	/**
	 * Items handed to the map fragment; set only by the second factory.
	 */
	private List<TravelItem> mGeoItems;
	private TravelItem mTravelItem;
	/**
	 * Inflated root; every init method looks up its views here, so they run only after it is set.
	 */
	private View mView;

	public static TravelMenuDetailFragment newInstance(Intent pDetailIntent, DisplayContext pDisplayContext, boolean pFromAround) {
		TravelMenuDetailFragment aFragment = new TravelMenuDetailFragment();
		aFragment.mDetailIntent = pDetailIntent;
		aFragment.mDisplayContext = pDisplayContext;
		aFragment.mFromAround = pFromAround;
		Bundle aArgs = new Bundle();
		aArgs.putParcelable("detailIntent", pDetailIntent);
		aArgs.putBoolean("fromAround", pFromAround);
		aFragment.setArguments(aArgs);
		return aFragment;
	}

	/**
	 * pUnused is ignored and the display context is null, so showMap gives the map a null source
	 * item.
	 */
	public static TravelMenuDetailFragment newInstance(Intent pDetailIntent, String pUnused, boolean pFromAround, List<TravelItem> pGeoItems) {
		TravelMenuDetailFragment aFragment = newInstance(pDetailIntent, (DisplayContext) null, pFromAround);
		aFragment.mGeoItems = pGeoItems;
		return aFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are empty when the system re-created the fragment through its no-argument
		// constructor; the arguments restore the intent and the flag.
		if (mDetailIntent == null && getArguments() != null) {
			mDetailIntent = getArguments().getParcelable("detailIntent");
			mFromAround = getArguments().getBoolean("fromAround");
		}
		if (mDetailIntent != null && mDetailIntent.getExtras() != null)
			mTravelItem = (TravelItem) mDetailIntent.getExtras().getSerializable("tlc.travelitem");
		// A null intent, null extras or a missing item all end here, e.g. when showDetail passes
		// an unresolved intent.
		if (mTravelItem == null)
			return new FrameLayout(getActivity());
		mView = inflater.inflate(R.layout.main_list_detail, container, false);
		initList();
		initDetailHeader();
		initDetailFooter();
		return mView;
	}

	void initList() {
		List<DetailList> aDetails = new ArrayList<DetailList>();
		// A null description becomes " ", which has no "#B#" and no colon; " " is not "", so it
		// still adds one text row holding a space.
		String aDescription = mTravelItem.getDescription() == null ? " " : mTravelItem.getDescription();
		// Parts are separated by "#B#" and read as "label:value":
		// "Wifi:true#B#Parking:car.png#B#Note%3A cash only" gives ("Wifi", "prop_checkbox.png"),
		// ("Parking", "prop_car.png") and the text row "Note: cash only". Only the text up to a
		// second colon is kept as value, so "Open:10:00" gives the value "10".
		for (String aPart : aDescription.split("#B#")) {
			String[] aDetail = aPart.split(":");
			if (aDetail.length > 1) {
				String aValue = aDetail[1];
				// The suffix test is case-sensitive: "car.PNG" stays as written, while "Car.png"
				// becomes "prop_car.png".
				if (aValue.equals("true"))
					aValue = "prop_checkbox.png";
				else if (aValue.endsWith(".png") || aValue.endsWith(".gif") || aValue.endsWith(".jpg"))
					aValue = "prop_" + aValue.toLowerCase();
				aDetails.add(new DetailList(-1, aDetail[0], aValue));
			} else if (!aDetail[0].equals("")) {
				aDetails.add(new DetailList(-1, aDetail[0].replaceAll("%3A", ":"), null));
			}
		}
		addList(R.id.LinearList, aDetails);
		addSection(R.id.LinearListContact, R.string.d_head_contact, mTravelItem.getContactData());
		// Without contact data the contact block and its header are hidden, not just left empty.
		if (mTravelItem.getContactData() == null) {
			mView.findViewById(R.id.LinearListContact).setVisibility(View.GONE);
			mView.findViewById(R.id.menu_screen_detail_header_2).setVisibility(View.GONE);
		}
		addSection(R.id.LinearListHours, R.string.d_head_businesshours, mTravelItem.getBusinessHours());
		addSection(R.id.LinearListPrice, R.string.d_head_price, mTravelItem.getPrice());
	}

	/**
	 * Adds nothing for null content; otherwise one row whose first field is the header's string
	 * id.
	 */
	private void addSection(int pLayoutId, int pHeaderId, String pContent) {
		if (pContent != null) {
			List<DetailList> aList = new ArrayList<DetailList>();
			aList.add(new DetailList(pHeaderId, pContent, null));
			addList(pLayoutId, aList);
		}
	}

	/**
	 * pLayoutId must name a LinearLayout inside mView; the rows go into a new LinearListView
	 * appended to it.
	 */
	private void addList(int pLayoutId, List<DetailList> pDetails) {
		LinearListView aListView = new LinearListView(getActivity());
		aListView.setOrientation(LinearLayout.VERTICAL);
		aListView.setAdapter(new DetailListAdapter(getActivity(), R.layout.menu_screen_detail, pDetails));
		((LinearLayout) mView.findViewById(pLayoutId)).addView(aListView);
	}

	void initDetailHeader() {
		ImageView aImageView = (ImageView) mView.findViewById(R.id.contentdetailimage);
		// Hidden first and shown only when the item names an image.
		aImageView.setVisibility(View.GONE);
		if (mTravelItem.getImage() != null) {
			// The image is looked up as a drawable resource first, then as a downloaded file, then
			// fetched over the network. getIdentifier returns 0 when no resource has that name,
			// and that 0 is also what the single-image viewer gets below.
			final int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", getActivity().getPackageName());
			if (aIdentifier != 0) {
				aImageView.setImageResource(aIdentifier);
			} else {
				String aContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);
				Bitmap bMap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), aContentCode + "/" + mTravelItem.getImage() + ".jpg").getAbsolutePath());
				if (bMap != null) {
					// DENSITY_DEFAULT (160 dpi) makes the bitmap count as medium density, so it is
					// scaled up on denser screens.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} else {
					// Downloads into aImageView; this fragment is the callback, so the result
					// comes back through onImageReceived.
					new ImageReceiver("http://install.content-host.example/content/" + aContentCode + "/all/" + mTravelItem.getImage() + ".jpg", this, aImageView, getActivity());
				}
			}
			aImageView.setVisibility(View.VISIBLE);
			aImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent aIntent;
					// A slideshow opens the gallery; otherwise a single image view gets the
					// resource id and the image name.
					if (mTravelItem.getSlideshow() != null) {
						aIntent = new Intent(getActivity(), ImpressionGalleryActivity.class);
						aIntent.putExtra("title", mTravelItem.getHeadline());
						aIntent.putExtra("slideshow", mTravelItem.getSlideshow());
					} else {
						aIntent = new Intent(getActivity(), ImpressionViewActivity.class);
						aIntent.putExtra("imp.resourceid", aIdentifier);
						aIntent.putExtra("ImageName", mTravelItem.getImage());
					}
					startActivity(aIntent);
				}
			});
		}
		((TextView) mView.findViewById(R.id.contentdetailheader)).setText(mTravelItem.getHeadline() != null ? mTravelItem.getHeadline() : mTravelItem.getCat());
		TextView aCopyright = (TextView) mView.findViewById(R.id.contentdetailcopyright);
		if (mTravelItem.getAuthor() != null && aCopyright != null)
			aCopyright.setText(mTravelItem.getAuthor());
	}

	void initDetailFooter() {
		// Each footer button is made visible only for data the item has.
		if (mTravelItem.getPhone() != null)
			showButton(R.id.contentdetailfooterphone, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTravelItem.getPhone())));
		if (mTravelItem.getEmail() != null)
			showButton(R.id.contentdetailfooteremail, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mTravelItem.getEmail())));
		if (mTravelItem.getWebsite() != null)
			showButton(R.id.contentdetailfooterwebsite, new Intent(Intent.ACTION_VIEW, Uri.parse(mTravelItem.getWebsite())));
		if (mTravelItem.getBookingWebsite() != null) {
			String aBooking = mTravelItem.getBookingWebsite();
			Button aButton = showButton(R.id.contentdetailfooterbookingwebsite, null);
			// A "##" value holds a label and a target: "Book##x".split("#") gives ["Book", "",
			// "x"], so the button reads "Book" and the last part is opened. Without "##" the whole
			// value is the target and the label stays as laid out.
			if (aBooking.indexOf("##") != -1) {
				String[] aParts = aBooking.split("#");
				aButton.setText(aParts[0]);
				aBooking = aParts[aParts.length - 1];
			}
			aButton.setOnClickListener(startOnClick(new Intent(Intent.ACTION_VIEW, Uri.parse(aBooking))));
		}
		if (mTravelItem.hasLocation()) {
			// Navigation URI with the coordinates joined by a comma, e.g. "q=48.1,11.5".
			showButton(R.id.contentdetailfooternavigation, new Intent(Intent.ACTION_VIEW,
					Uri.parse("google.navigation:q=" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude())));
			showButton(R.id.contentdetailfootermap, null).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showMap();
				}
			});
		}
		final WatchlistRepository aWatchlist = new WatchlistRepository(getActivity());
		// Offered only for items not yet on the watchlist, with a category, and when the
		// use_watchlist string resource is "true".
		if (!aWatchlist.contains(mTravelItem) && mTravelItem.getCat() != null
				&& getResources().getString(R.string.use_watchlist).equals("true")) {
			showButton(R.id.contentdetailfooterwatchlistadd, null).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button hides only if the add succeeded, so a failed add can be tried
					// again.
					if (aWatchlist.addWatchItem(mTravelItem)) {
						v.setVisibility(View.GONE);
						Toast.makeText(getActivity(), R.string.watchlist_adddone, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Makes the button visible and returns it; a null intent leaves the click listener to the
	 * caller.
	 */
	private Button showButton(int pId, Intent pIntent) {
		Button aButton = (Button) mView.findViewById(pId);
		aButton.setVisibility(View.VISIBLE);
		if (pIntent != null)
			aButton.setOnClickListener(startOnClick(pIntent));
		return aButton;
	}

	private View.OnClickListener startOnClick(final Intent pIntent) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// A failed start, such as no app for the intent, shows a toast instead of ending
				// the app.
				try {
					startActivity(pIntent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Puts the list screen's map into the detail pane, centred on this item, and tells the list that
	 * a map is shown, so its next taps move the map. From the "around" screens the map screen opens.
	 */
	void showMap() {
		FragmentActivity aActivity = getActivity();
		if (mFromAround) {
			// The map screen matches the current offline setting.
			Intent aIntent = new Intent(aActivity, TabletHelper.isOffline(aActivity) ? PoiMapActivityOffline.class : PoiMapActivity.class);
			aIntent.putExtra("tlc.travelitem", mTravelItem);
			startActivity(aIntent);
			return;
		}
		// Null when the fragment came from the second factory or was re-created by the system.
		TravelItem aSource = mDisplayContext != null ? mDisplayContext.getmSourceTravelItem() : null;
		Fragment aMap = TabletHelper.isOffline(aActivity)
				? TravelMenuOfflineMap_Fragment.newInstance(aSource, mGeoItems, mTravelItem)
				: TravelMenuOnlineMap_Fragment.newInstance(aSource, mGeoItems, mTravelItem);
		// Sets the flag on whichever of the four list types sits in the list pane, so its next
		// taps move the map; any other fragment there is left as is.
		Fragment aList = aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		if (aList instanceof TravelMenuList_Fragment)
			((TravelMenuList_Fragment) aList).isMapView = true;
		else if (aList instanceof Watchlist_Fragment)
			((Watchlist_Fragment) aList).isMapView = true;
		else if (aList instanceof SearchResultList)
			((SearchResultList) aList).isMapView = true;
		else if (aList instanceof MyGuideListFragment)
			((MyGuideListFragment) aList).isMapView = true;
		aActivity.getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aMap).commit();
	}

	@Override
	public void onConnectionError(Exception pE) {
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		// Image callbacks may come off the UI thread; once the fragment is detached the image is
		// dropped.
		if (getActivity() != null)
			getActivity().runOnUiThread(pImageDisplayer);
	}
}
