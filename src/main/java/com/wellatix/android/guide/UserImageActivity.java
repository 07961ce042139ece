/*
 * Lists stored user image entries, adds a placeholder row at the end, and opens a comments screen
 * on click. initAdapter reads the "user_images" content. If that has no list, it falls back to a
 * copy of the display context's items. It then builds the adapter with this activity as listener
 * and callback.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellatix.android.guide.menuadapter.MenuScreenUserImageAdapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class UserImageActivity extends MyGuideListActivity {
	
	@Override
	void initLocation() {
	}
	
	@Override
	public void initAdapter() {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(this, "user_images");
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

			// A null list is replaced by a new copy, so the placeholder below is always added to a
			// usable list.
			if (aTravelItems == null)
				aTravelItems = new ArrayList<TravelItem>(mDisplayContext.getAllItems());
				
			// The "-" item is added as the last row, and the count passed to the adapter includes
			// it.
			TravelItem btnItem = new TravelItem();
			btnItem.setDescription("-");
			btnItem.setCat("-");
			btnItem.setHeadline("-");
			aTravelItems.add(btnItem);

			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}

			mListAdapter = new MenuScreenUserImageAdapter(this, R.layout.menu_screen_2, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon(), aTravelItems.size() , this);
			((MenuScreenUserImageAdapter) mListAdapter).setCallback(this);

		} catch (Exception ex) {
			Log.e(MyGuideListActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}
	@Override
	public void onClick(View v) {
		try{
			// A click from a view that is not a Button fails this cast and ends in the empty
			// catch, so nothing opens.
			Button button = (Button) v;
			Intent aIntent = new Intent(this, PublishAllCommentsDetailActivity.class);
			aIntent.putExtra(BundleId.TLC_ITEM, mDisplayContext.getmSourceTravelItem());
			
			startActivity(aIntent);
		} catch (Exception e){
			
		}
		
	}
}
