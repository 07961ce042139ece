/*
 * Rebuilds its list on every resume. Entries come from the repository file chosen by the host
 * activity, a placeholder item is appended for the button row, and the matching adapter is bound
 * with single choice. A tap turns the item into an intent through DisplayController; intents for
 * the detail screen stay on the tablet and swap the detail pane, and any other intent starts its
 * activity. The isMapView flag is shared with TravelMenuDetailFragment, which sets it when its map
 * button puts a map in the detail pane; while it is set, taps on located entries move that map
 * instead of replacing it.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.PublishAllCommentsDetailDialogActivity;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenUserImageAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet list of the user's own guide entries ("user_data") with a final "new entry" button row,
 * as MyGuideListActivity shows on phones; in UserImageFragmentActivity it lists "user_images" as
 * UserImageActivity does. A tap shows the entry in the detail pane, or moves the map shown there.
 */
public class MyGuideListFragment extends ListFragment implements ImageReceivedCallback, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private String mTitle;
	/**
	 * Comes from the activity intent; supplies the fallback items, the list icon and the context
	 * handed to each detail pane.
	 */
	private DisplayContext mDisplayContext;
	private AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Package-visible so TravelMenuDetailFragment.showMap can set it; every detail replacement
	 * clears it again.
	 */
	boolean isMapView = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Reads the host activity's intent, not fragment arguments, so the activity must carry
		// "tlc.title" and "tlc.displaycontext"; missing extras throw here.
		Bundle aBundle = getActivity().getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		getActivity().setTitle(mTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// ListFragment needs a ListView with id android.R.id.list in this layout, or getListView
		// fails in initList.
		return inflater.inflate(R.layout.main, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so an entry added or edited in the dialog shows on return.
		initList();
	}

	boolean isUserImages() {
		// The host activity's class alone selects the data file, the adapter and the button
		// target.
		return getActivity() instanceof UserImageFragmentActivity;
	}

	void initList() {
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
		try {
			List<TravelItem> aRead = TravelContentRepository.readContent(getActivity(), isUserImages() ? "user_images" : "user_data").getTravelItems();
			// A null list from the file falls back to the display context's items; a read error is
			// logged and leaves only the button row.
			aTravelItems.addAll(aRead != null ? aRead : mDisplayContext.getAllItems());
		} catch (Exception e) {
			Log.e(MyGuideListFragment.class.getName(), "failed to read my guide entries", e);
		}
		TravelItem btnItem = new TravelItem();
		btnItem.setDescription("-");
		btnItem.setCat("-");
		btnItem.setHeadline("-");
		// The placeholder is always last, so the size passed to the adapters counts it: three
		// entries give a size of four, with the button at position three.
		aTravelItems.add(btnItem);

		// The display context must have a source item; its icon goes to the adapter.
		String aIcon = mDisplayContext.getmSourceTravelItem().getIcon();
		if (isUserImages())
			mListAdapter = new MenuScreenUserImageAdapter(getActivity(), R.layout.menu_screen_2, aTravelItems, this, aIcon, aTravelItems.size(), this);
		else
			mListAdapter = new MenuScreenMyGuideAdapter(getActivity(), R.layout.menu_screen_2, aTravelItems, this, aIcon, aTravelItems.size(), this);

		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Hides the empty view of the activity layout, since the list always holds at least the
		// button row.
		getActivity().findViewById(android.R.id.empty).setVisibility(View.GONE);
	}

	/**
	 * The button row: a new entry, or in the image list the publishing of all images.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), isUserImages() ? PublishAllCommentsDetailDialogActivity.class : MyGuideNewActivity_Dialog.class));
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		try {
			// If lookupContext returns null, the next line throws and the catch below only logs
			// the tap.
			Intent aIntent = lookupContext(aTravelItem);
			// The ref lookup runs only when the resolved intent already carries a travel item and
			// the entry has both a ref id and a ref file; the point is read from "<refFile>.tlc".
			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null
					&& aTravelItem.getRefId() != null && aTravelItem.getRefFile() != null) {
				// An entry that refers to a point of interest opens that point.
				aTravelItem = TravelContentRepository.readContentItem(getActivity(), aTravelItem.getRefFile() + ".tlc", aTravelItem.getRefId());
				aIntent.putExtra("tlc.travelitem", aTravelItem);
			}
			aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
			// Only intents for TravelDetailActivity are shown in the split screen; any other
			// target starts its own activity.
			if (aIntent.getComponent() != null && aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
				// With a map shown, only located entries move it; others fall through to a detail
				// pane. The detail pane must then hold the map fragment type that matches the
				// current offline setting, or the cast throws.
				if (isMapView && aTravelItem.hasLocation()) {
					if (TabletHelper.isOffline(getActivity()))
						((TravelMenuOfflineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview)).showPoint(aTravelItem);
					else
						((TravelMenuOnlineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview)).showPoint(aTravelItem);
				} else {
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.detailview, TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext, false)).commit();
					// Back to detail mode, so the next tap replaces the pane again.
					isMapView = false;
				}
			} else {
				startActivity(aIntent);
			}
		} catch (Exception ex) {
			Log.e(MyGuideListFragment.class.getName(), "failed to show my guide entry", ex);
		}
	}

	/**
	 * Returns null when DisplayController cannot resolve the item.
	 */
	protected Intent lookupContext(TravelItem pTravelItem) {
		try {
			return DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
		} catch (Exception ex) {
			Log.e(MyGuideListFragment.class.getName(), "failed to show load travelitem context", ex);
			return null;
		}
	}

	/**
	 * Opens the detail pane without the ref lookup of onItemClick; if the item cannot be resolved,
	 * the null intent reaches the detail fragment, which then shows an empty frame.
	 */
	public void showDetail(TravelItem travelItem) {
		Intent aIntent = lookupContext(travelItem);
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext, false)).commit();
		isMapView = false;
	}

	public void clearListSelections() {
		// Drops the single-choice highlight and the list's focus.
		getListView().clearChoices();
		getListView().clearFocus();
	}

	/**
	 * Connection errors from image loading are ignored, so a failed image leaves its row as it is.
	 */
	@Override
	public void onConnectionError(Exception e) {
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		// Image callbacks may arrive off the UI thread, so the displayer is run there; once the
		// fragment is detached getActivity is null and the image is dropped.
		if (getActivity() != null)
			getActivity().runOnUiThread(pImageDisplayer);
	}
}
