package com.wellatix.android.guide.helper;

import android.content.Context;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

/**
 * Device and map-mode questions asked by many screens.
 */
public class TabletHelper {

	/**
	 * True when SplashActivity has stored "true" in the isTablet property (its layout variant has
	 * the tabletLayout view). Before the first splash the property reads "0", which is a phone.
	 */
	public static boolean isTablet(Context pContext) {
		return TTG_App.loadProp(pContext, TTG_App.PROP_ISTablet).equals("true");
	}

	/**
	 * True when the offline map is used: map_type is "offline", or it is "online" and the
	 * "isOffmap" content holds at least one item (the same rule as the near-me map).
	 */
	public static boolean isOffline(Context pContext) {
		String aMapType = pContext.getString(R.string.map_type);
		return aMapType.equals("offline") || (aMapType.equals("online") && isOffmap(pContext));
	}

	private static boolean isOffmap(Context pContext) {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			return aTravelContent != null && aTravelContent.getTravelItems() != null
					&& aTravelContent.getTravelItems().size() != 0;
		} catch (Exception e) {
			return false;
		}
	}
}
