/*
 * Wires a screen's footer buttons to navigation. The static adapt methods attach click listeners
 * to buttons found in a given view, and the show methods build and start each target activity,
 * passing a TravelItem under "tlc.travelitem". Footer entries come from the raw tabbar_menu
 * resource and are loaded once into a static list that getFooterItem, initAllInTLC and
 * showfromTravelItemContext share. initAllInTLC gives up to four entries to button_1 to button_4
 * by position, and a click passes that position back to showfromTravelItemContext, so the list
 * must be loaded first. Each start that throws is retried once with the same simple class name
 * under the running app's package.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class FooterHelper {

	/**
	 * Cached footer entries from the tabbar_menu resource, shared by every method here; it stays
	 * null until a read returns at least one item, so a failed or empty read is tried again on the
	 * next call.
	 */
	private static List<TravelItem> mFooterItems = null;

	public static void adaptHome(Activity pActivity, View pView) {
		initHome(pActivity, pView);
	}

	public static void adaptHomeFilter(Activity pActivity, View pView, View.OnClickListener clicklistener) {
		initHome(pActivity, pView);
	}
	
	/**
	 * Wires the around, impression, map and info buttons but leaves the home button untouched; the
	 * map button opens the default menu map, since no item is passed.
	 */
	public static void adaptAll(Activity pActivity, View pView) {
		initAround(pActivity, pView);
		initImpression(pActivity, pView);
		initPoiMap(pActivity, pView);
		initInfo(pActivity, pView);
	}

	public static void adaptMap(Activity pActivity, View pView) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView);
	}
	
	/**
	 * With an item that has no location the map button is hidden; otherwise a click opens the map
	 * for that item.
	 */
	public static void adaptMap(Activity pActivity, View pView, TravelItem pTravelItem) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView, pTravelItem);
	}
	
	
	private static void initHome(final Activity pActivity, View pView) {
		// button_home may be absent from the footer layout, in which case nothing is wired.
		View aHome = pView.findViewById(R.id.button_home);
		
		if (aHome != null) {
			View.OnClickListener aHomeListener = new View.OnClickListener() {
				public void onClick(View pV) {
					showHome(pActivity);
				}
			};	
			aHome.setOnClickListener(aHomeListener);
		}
	}

	private static void initAround(final Activity pActivity, View pView) {
		View aAround = pView.findViewById(R.id.button_around);
		aAround.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pV) {
				showAround(pActivity);
			}
		});

	}

	private static void initImpression(final Activity pActivity, View pView) {
		View aImpression = pView.findViewById(R.id.button_impression);
		aImpression.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pV) {
				showImpression(pActivity);
			}
		});

	}

	private static void initPoiMap(final Activity pActivity, View pView) {
		initPoiMap(pActivity, pView, null);
	}
	
	/**
	 * A null item keeps the button visible, and the click then lets showPoiMap fall back to the
	 * menu map entry.
	 */
	private static void initPoiMap(final Activity pActivity, View pView, final TravelItem pTravelItem) {
		View aPoiMap = pView.findViewById(R.id.button_maps);
		
		// don't show poimap if the given item has no location
		if (pTravelItem != null && !pTravelItem.hasLocation()) {
			aPoiMap.setVisibility(View.GONE);
		}
		else {
			aPoiMap.setVisibility(View.VISIBLE);
		}

		aPoiMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pV) {
				showPoiMap(pActivity, pTravelItem);
			}
		});
	}

	
	private static void initInfo(final Activity pActivity, View pView) {
		View aInfo = pView.findViewById(R.id.button_wellatix);
		aInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pV) {
				showWellatixInfo(pActivity);
			}
		});
	}


	public static void showHome(Activity pActivity) {
		// The target class comes from MenuHelper.getStartActivity; CLEAR_TOP brings an instance
		// already in the task forward and finishes the activities above it, instead of stacking a
		// new copy.
		Intent aIntent = new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
		// remove existing activities
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// start new activity
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			// retry with the same class name inside this app's package
		    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	
	public static void showAround(Activity pActivity) {
		// Looks up the tabbar entry whose screentype is menu_screen_nearme; when no entry matches
		// it is null, and that null goes into the extra unchanged.
		TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		
		Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	public static void showImpression(Activity pActivity) {
		Intent aIntent = new Intent(pActivity.getApplicationContext(), ImpressionOverviewActivity.class);
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	public static void showPoiMap(Activity pActivity, TravelItem pTravelItem) {
		TravelItem aTravelItem = pTravelItem;

		if (pTravelItem == null) {
			// use the menu map as default
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		
		// The offline map is chosen when map_type is offline, or when it is online and isOffmap
		// finds content; for example, map_type online with non-empty isOffmap content gives
		// PoiMapActivityOffline, while any other map_type value keeps PoiMapActivity.
		if (pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity))) {
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		}
			
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			// retry with the same class name inside this app's package
		    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	public static void showWellatixInfo(Activity pActivity) {
		try {
			// Only the first item of the author content is shown, under the m_desc_wellatix title;
			// empty content opens nothing, and a read failure or a second failed start is logged
			// rather than thrown.
			TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.author, null);
			
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
				TravelItem aTravelItem = aTravelContent.getTravelItems().get(0);
				Intent aIntent = new Intent(pActivity.getApplicationContext(), TravelDetailActivity.class);
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title",  pActivity.getResources().getString(R.string.m_desc_wellatix));
				try {
					pActivity.startActivity(aIntent);
				} catch (Exception e) {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				    aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
					pActivity.startActivity(aIntent);
				}
			}
		} catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.author, e);
		}
	}
	
	private static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
		TravelItem aTravelItem = null;
		
		// Lazy load of the shared cache; initAllInTLC repeats the same load, so whichever runs
		// first fills it for both.
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		
		for (TravelItem aItem : mFooterItems) {
			// Each entry's screentype string must be the exact name of a ScreenType constant,
			// since valueOf throws IllegalArgumentException for any other name; the first match
			// wins.
			ScreenType aScreenType = ScreenType.valueOf(aItem.getScreentype());
			
			if (pScreenType == aScreenType) {
				aTravelItem = aItem;
				break;
			}
		}				

		return aTravelItem;
	}	
	
	
	public static void initAllInTLC (final Activity pActivity, View pView) {
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu, null);
				
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		
	// i counts from 1, so items 1 to 4 map to button_1 to button_4 and to click indexes 0 to 3; a
	// fifth or later item matches no case and is skipped, and a list shorter than four leaves the
	// remaining buttons as they are.
	int i =1;
		for (TravelItem aTravelItem : mFooterItems) {
			switch (i) {
			case 1: final ImageButton aButton1 = (ImageButton) pView.findViewById(R.id.button_1);
			Log.d("icon"," "+ aTravelItem.getImage());

			// The icon field is a drawable resource name resolved at runtime in this app's
			// package; getIdentifier returns 0 when no drawable has that name.
			final int icon1 = pActivity.getApplicationContext().getResources()
			.getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
			
			aButton1.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(icon1));
			
			final Activity pActivity_1 = pActivity;

			
			View.OnClickListener aButtonListener = new View.OnClickListener() {
				public void onClick(View pV) {
					// The index is fixed when the button is wired, and the entry at that position
					// in mFooterItems is looked up only when the button is tapped.
					showfromTravelItemContext(pActivity_1, 0);
				}
			};	
			aButton1.setOnClickListener(aButtonListener);
			break;

			case 2: ImageButton aButton2 = (ImageButton) pView.findViewById(R.id.button_2);
			final int icon2 = pActivity.getApplicationContext().getResources()
			.getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
			
			aButton2.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(icon2));
			
			final Activity pActivity_2 = pActivity;

			
			View.OnClickListener aButtonListener2 = new View.OnClickListener() {
				public void onClick(View pV) {
					showfromTravelItemContext(pActivity_2, 1);
				}
			};	
			aButton2.setOnClickListener(aButtonListener2);
			break;

			case 3: ImageButton aButton3 = (ImageButton) pView.findViewById(R.id.button_3);
			final int icon3 = pActivity.getApplicationContext().getResources()
			.getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
			
			aButton3.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(icon3));
			
			final Activity pActivity_3 = pActivity;

			
			View.OnClickListener aButtonListener3 = new View.OnClickListener() {
				public void onClick(View pV) {
					showfromTravelItemContext(pActivity_3, 2);
				}
			};	
			aButton3.setOnClickListener(aButtonListener3);
			break;

			case 4: ImageButton aButton4 = (ImageButton) pView.findViewById(R.id.button_4);
			final int icon4 = pActivity.getApplicationContext().getResources()
			.getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
			
			aButton4.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(icon4));
			
			final Activity pActivity_4 = pActivity;

			
			View.OnClickListener aButtonListener4 = new View.OnClickListener() {
				public void onClick(View pV) {
					showfromTravelItemContext(pActivity_4, 3);
				}
			};	
			aButton4.setOnClickListener(aButtonListener4);
			break;

			
		}
		i++;

	}


	}

	/*
	 * Take the footer item at the given position and handle it like a click on a list item
	 */
	public static void showfromTravelItemContext(Activity pActivity, int i) {

		// The position must lie within mFooterItems, which initAllInTLC loads; a nearme entry
		// opens AroundRadiusActivity directly with the item, the same way showAround does.
		if(ScreenType.valueOf(mFooterItems.get(i).getScreentype()) == ScreenType.valueOf("menu_screen_nearme")){
			Intent mIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
			mIntent.putExtra("tlc.travelitem", mFooterItems.get(i));
			try {
				pActivity.startActivity(mIntent);
			}
			catch (Exception e) {
				// retry with the same class name inside this app's package
				String classNameforIntent = mIntent.getComponent().getClassName().substring(mIntent.getComponent().getClassName().lastIndexOf("."));
				mIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(mIntent);
			}
		}
		else{
			try {
				Intent mIntent;
				// All other screen types get their intent from DisplayController.handle; any
				// exception from building the intent or from the retried start is caught below and
				// printed.
				mIntent = DisplayController.handle(pActivity.getApplicationContext(), mFooterItems.get(i));

				try {
					pActivity.startActivity(mIntent);	
				}
				catch (Exception e) {
					// retry with the same class name inside this app's package
					String classNameforIntent = mIntent.getComponent().getClassName().substring(mIntent.getComponent().getClassName().lastIndexOf("."));
					mIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
					pActivity.startActivity(mIntent);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean isOffmap(Activity pActivity) {
		boolean toReturn = false;
		
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(pActivity, "isOffmap");
			
			// True only when content named isOffmap can be read and holds at least one item; a
			// null result, an empty list or any read exception gives false.
			if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0 ) {
				toReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	
}
