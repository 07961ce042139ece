/*
 * Turns a TravelItem into the Android Intent that opens its screen. handle first asks the optional
 * subController, and any non-null Intent it returns is used as is. Otherwise the item's screentype
 * string is parsed into a ScreenType and run through a long if/else chain. Each branch picks a
 * phone or tablet class through TabletHelper and attaches extras under "tlc.*" keys. Types with no
 * special branch fall through to analyze, which inspects the loaded DisplayContext and picks a
 * Rule that decides between a detail screen and a menu list. Tab bar items are read once by
 * getFooterItem and kept in the static mFooterItems for later calls.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.wellatix.android.guide.ArTmActivity;
import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.FeedbackActivity;
import com.wellatix.android.guide.FooterHelper;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.MessungActivityOffline;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.NewsletterActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.PlanActivity;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.RateThisApp;
import com.wellatix.android.guide.RecommendActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchFormularActivity;
import com.wellatix.android.guide.TourActivity;
import com.wellatix.android.guide.TourActivityOffline;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.UserImageActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.WebActivity;
import com.wellatix.android.guide.WetterActivity;
import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.dialogs.Feedback_Dialog;
import com.wellatix.android.guide.dialogs.InternalUpdateDialogActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.dialogs.Recommend_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.fragments.AroundRadiusFragmentActivity;
import com.wellatix.android.guide.fragments.MyGuideListFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentActivity;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
import com.wellatix.android.guide.fragments.UserImageFragmentActivity;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentSPActivity;
import com.wellatix.android.guide.gttg.DestinationChangeActivity;
import com.wellatix.android.guide.gttg.DestinationChangeInputActivity;
import com.wellatix.android.guide.gttg.DestinationDetailActivity;
import com.wellatix.android.guide.gttg.InternalUpdateActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.TabletHelper;

import java.io.Serializable;
import java.util.List;

import junit.framework.Assert;

public class DisplayController {

	/**
	 * Compared with TravelItem.getPresentAction(). On tablets, a match makes weather, destination
	 * change, hotel detail, detail and menu list screens open as their dialog classes instead of
	 * full screen activities.
	 */
	public static final String PRESENT_IN_MODAL = "present_in_modal";

	/**
	 * Result of analyze, used only in the final branch of handle. It decides which item goes into
	 * "tlc.travelitem" and whether a menu list is opened instead of TravelDetailActivity.
	 */
	private enum Rule {
		MENU_INTRO, MENU_ONE, MENU_MORE, DETAIL, MENU_INTRO_ONE_SKIP_LIST
	}

	/**
	 * Filled lazily by getFooterItem from R.raw.tabbar_menu. It stays null while reading fails or
	 * yields no items, so the next call tries again. Once set, it is never reloaded here.
	 */
	public static List<TravelItem> mFooterItems;

	/**
	 * Passes a null Activity, so when an item of type premium_popup reaches the built-in chain,
	 * AdHelper.showPremiumDialog receives null.
	 */
	public static Intent handle(Context pContext, TravelItem pTravelItem)
			throws Exception {
		Log.e("xxxxx", "DisplayController handle lib");
		return handle(null, pContext, pTravelItem);
	}

	/**
	 * Optional hook consulted before the built-in mapping. A non-null Intent from it ends handle
	 * at once, while null lets the default chain run. Being static, one controller serves the
	 * whole process.
	 */
	public static ProjectDisplayController subController = null;

	/**
	 * Returns the Intent for the caller to start, or null for premium_popup, which shows a dialog
	 * instead. Every other branch of the chain assigns an Intent. ScreenType.valueOf throws
	 * IllegalArgumentException for a screentype string that names no constant, and that exception
	 * leaves this method unhandled.
	 */
	public static Intent handle(Activity pActivity, Context pContext,
			TravelItem pTravelItem) throws Exception {

		Intent aIntent = null;
		Log.e("xxxxx",
				"SubController == null  " + (subController == null ? "true" : "false" ) );
		if (subController != null) {
			Intent subIntent = subController.handle(pContext, pTravelItem);
			if (subIntent != null) {
				Log.d("subIntent", "found valid intend from subController " + subController.getClass().getPackage());
				return subIntent;
			}
		}

		// Runs after the subController check, so the subController can receive a null item. A
		// failed assertion is a junit AssertionFailedError, which is an Error rather than an
		// Exception.
		Assert.assertNotNull("traveitem must not be null", pTravelItem);

		// Built for every branch but only loaded in the search form branch and the final else
		// block. The favorites branch passes it along as constructed.
		DisplayContext aDisplayContext = new DisplayContext(pTravelItem);

		// The null check short-circuits before valueOf, so an item with a null screentype skips
		// every special branch. It then reaches the final else block and is routed by analyze.
		if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_rate) {
			
			aIntent = new Intent(pContext, RateThisApp.class);
			
		} else if (pTravelItem.getScreentype() != null
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorit || ScreenType
						.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorite)) {
			aIntent = new Intent(pContext, WatchlistActivity.class); // FavoritList Activity
			if( TabletHelper.isTablet(pContext)){
				aIntent = new Intent(pContext, WatchlistFragmentActivity.class); // FavoritList Activity
			}
			
			aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			
		}else if( pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.premium_popup){
			// aIntent stays null here, so null is returned and the caller must tolerate it.
			AdHelper.showPremiumDialog(pActivity);
		}else if (pTravelItem.getScreentype() != null&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_language) {
			
			aIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
			
			
		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search) {
			// Implicit search intent with no component or query attached, so resolution is left to
			// the system.
			aIntent = new Intent(Intent.ACTION_SEARCH);

		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search_formular) {
			aIntent = new Intent(pContext, SearchFormularActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
			// A failed load is ignored here. The context is attached in whatever state loadContent
			// left it.
			try {
				aDisplayContext.loadContent(pContext);
			} catch (Exception e) {
			}
			aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		}

		else if ((pTravelItem.getScreentype() != null && ScreenType
				.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web)
				|| (pTravelItem.getScreentype() != null && ScreenType
						.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_extern)) {
			// Both web and web_extern open in an external viewer, with the item's content string
			// parsed as the URI.
			aIntent = new Intent(Intent.ACTION_VIEW);
			aIntent.setData(Uri.parse(pTravelItem.getContent()));
		} else if ((pTravelItem.getScreentype() != null && ScreenType
				.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_intern)
				|| (pTravelItem.getScreentype() != null && ScreenType
						.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_rb)) {
			// web_intern and web_rb stay inside the app and receive the whole item.
			aIntent = new Intent(pContext, WebActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);

		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nl) {
			aIntent = new Intent(pContext, NewsletterActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
		}

		else if (pTravelItem.getScreentype() != null
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.tabbar_screen_2 )) {
			
			new Intent(pContext, PoiMapActivity.class);
			
			Log.d("DisplayController", "DisplayController, menu_screen_map map_type: "+ pContext.getString(R.string.map_type));
			
			// Only logs when the map_type resource is "offline", or "online" with offline map
			// content present. isOffmap is evaluated only for "online" because of the
			// short-circuit.
			if( pContext.getString(R.string.map_type).equals("offline") || (pContext.getString(R.string.map_type).equals("online") && isOffmap(pContext))){
				Log.d("DisplayController", "OfflineMaps DisplayController: map_type: "+ pContext.getString(R.string.map_type));
				new Intent(pContext, PoiMapActivityOffline.class);
			}
		
		// The class actually used depends only on the device: PoiMapFragmentActivity on tablets
		// and PoiMapFragmentSPActivity otherwise. menu_screen_map and tabbar_screen_2 share this
		// path.
		if (TabletHelper.isTablet(pContext)) {
			aIntent = new Intent(pContext, PoiMapFragmentActivity.class);
		}
		else
		{
			aIntent = new Intent(pContext, PoiMapFragmentSPActivity.class);
			
		}
		
			aIntent.putExtra("tlc.travelitem", pTravelItem);
			aIntent.putExtra( "show_filter", true);
		
		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nearme) {
			// Built from the application context. Tablets get the fragment variant and both
			// receive the item.
			aIntent = new Intent(pContext.getApplicationContext(),
				AroundRadiusActivity.class);
			
			if( TabletHelper.isTablet(pContext)){
				aIntent = new Intent(pContext.getApplicationContext(),
						AroundRadiusFragmentActivity.class);
			}
			aIntent.putExtra("tlc.travelitem", pTravelItem);

		} else if ((pTravelItem.getScreentype() != null && ScreenType
				.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_impressionen)
				|| (pTravelItem.getScreentype() != null && ScreenType
						.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_slideshow)) {
			aIntent = new Intent(pContext, ImpressionOverviewActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_recommend) {
			// On tablets recommend, and likewise feedback below, always uses the dialog class
			// regardless of present action. No extras are attached.
			aIntent = new Intent(pContext, RecommendActivity.class);
			
			if( TabletHelper.isTablet(pContext)){
				aIntent = new Intent(pContext, Recommend_Dialog.class);
			}
		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_feedback) {

			aIntent = new Intent(pContext, FeedbackActivity.class);
			
			if( TabletHelper.isTablet(pContext)){
				aIntent = new Intent(pContext, Feedback_Dialog.class);
			}
		} else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_ar) {
			// the AR view is fed with the "near me" tab bar item
			TravelItem transferItem = DisplayController.getFooterItem(
					pContext.getResources(), ScreenType.menu_screen_nearme);
			aIntent = new Intent(pContext.getApplicationContext(),
					ArTmActivity.class);
			// transferItem is null when the tab bar has no menu_screen_nearme item or reading it
			// failed, and the extra is then null.
			aIntent.putExtra("tlc.travelitem", transferItem);

		}
		
		else if (pTravelItem.getScreentype() != null
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_plan
				&& pTravelItem.getContent() == null && pTravelItem.getImage() != null) {
			// Plan items go here only with no content and an image. Other plan items fall into the
			// else block, where no inner branch matches them, so analyze routes them.
			aIntent = new Intent(pContext, PlanActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
		}
		else
		{
			try {
				// Every remaining screen type has content loaded first. A failure is only logged,
				// so the branches below and analyze see whatever loadContent left behind.
				aDisplayContext.loadContent(pContext);
			} catch (Exception e) {
				Log.d("GTTG", "DisplayController Error "+e);	
			}
			
			if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_wetter) {

				TravelContentRepository.readContent(pContext, "hotel.tlc");
				Log.d("DisplayController TDS",
						"GTTG hotel exists, show weather");
				aIntent = new Intent(pContext, WetterActivity.class);

				// A tablet without the modal present action, like a phone, keeps WetterActivity.
				if (TabletHelper.isTablet(pContext)) {

					if ((pTravelItem.getPresentAction() != null&& pTravelItem.getPresentAction().equals(
							PRESENT_IN_MODAL))) {
						aIntent = new Intent(pContext,
								WetterActivity_Dialog.class);
					}
				}

				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());

				aIntent.putExtra("tlc.displaycontext", aDisplayContext);

			}else if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_tour) {
				aIntent = new Intent(pContext, TourActivity.class);
				
				// The tour uses its offline class when map_type is "offline", or "online" while
				// isOffmap finds offline content.
				if( pContext.getString(R.string.map_type).equals("offline") || (pContext.getString(R.string.map_type).equals("online") && isOffmap(pContext))){
				Log.d("DisplayController", "TourActivityOffline DisplayController: map_type: "+ pContext.getString(R.string.map_type));
				aIntent = new Intent(pContext, TourActivityOffline.class);
				}
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			
			}else if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_detail) {

				Log.d("DisplayController TDS", "menu_screen_destination_detail");

				aIntent = new Intent(pContext, DestinationDetailActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.travelitem", pTravelItem);
			}else if( pTravelItem.getScreentype() != null
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_change || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_change_exists) ){  
				
				Log.d("DisplayController TDS", "menu_screen_destination_change");
				
				aIntent = new Intent(pContext, DestinationChangeActivity.class );
				
				if( TabletHelper.isTablet(pContext)){

					if( pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals( PRESENT_IN_MODAL  ) ){
						aIntent = new Intent(pContext, DestinationChangeActivity_Dialog.class );
						}
				}
				
				aIntent.putExtra( "tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
				// The travel item sent is the context's single loaded item, not the tapped one.
				aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
				
			}else if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_hotel) {
				
				Log.d("DisplayController TDS", "menu_screen_destination_hotel");	
				
				// hotel data counts as present unless it is missing or a placeholder text
				if(aDisplayContext.getOneItem() != null && aDisplayContext.getOneItem().getDescription() != null && !aDisplayContext.getOneItem().getDescription().equals("NA")
						&& aDisplayContext.getOneItem().getDescription().indexOf("Keine Daten") == -1  ){							
						
						Log.d("DisplayController TDS","hotel exists");
						// Example: a description of "NA" or one containing "Keine Daten" fails the
						// check above and goes to the input screen instead.
						aIntent = new Intent(pContext, TravelDetailActivity.class);
						
						if( TabletHelper.isTablet(pContext)){

							if( pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals( PRESENT_IN_MODAL  ) ){
								aIntent = new Intent(pContext, TravelDetail_Dialog.class );
								}
						}
						
						aIntent.putExtra( "tlc.title", pTravelItem.getHeadline());
						
						aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem() );
				}else{
					
					Log.d("DisplayController TDS", "hotel does NOT exists");
					
					// Reads the bundled destination change input resource. Its first item is
					// retitled and sent below, so the resource must hold at least one item or
					// get(0) throws.
					TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.destination_change_input, null);
					
					aIntent = new Intent( pContext, DestinationChangeInputActivity.class );
					
					if( TabletHelper.isTablet(pContext)){

						// Unlike the found-hotel case, tablets here always use the dialog,
						// whatever the present action.
						aIntent = new Intent(pContext, DestinationChangeActivity_Dialog.class );
							
					}
					
					aIntent.putExtra( "tlc.title", pContext.getString(R.string.load_hotel_info));
					
					aIntent.putExtra("tlc.displaycontext", aDisplayContext);
					// The headline is set on the item before it is put into the Intent, so the
					// screen sees the load_hotel_info title.
					aTravelContent.getTravelItems().get(0).setHeadline(pContext.getString(R.string.load_hotel_info));
					aIntent.putExtra( "tlc.travelitem", (Serializable) aTravelContent.getTravelItems().get(0));
					
				}	
			
			}else if( pTravelItem.getScreentype() != null &&  ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_more_destinations){
				aIntent = new Intent(pContext, OtherTravelGuidesActivity.class );
				
				if( TabletHelper.isTablet(pContext)){
					
					aIntent = new Intent(pContext, OtherTravelGuidesActivity_Dialog.class );
					
				}
				
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}
			else if( pTravelItem.getScreentype() != null
					&&  ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.detaillistscreen) {
				aIntent = new Intent(pContext, TravelDetailListActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.travelitem", pTravelItem);
			}else if( pTravelItem.getScreentype() != null
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_my_guide || ScreenType
					.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_new_item )) {
				aIntent = new Intent(pContext, MyGuideListActivity.class);
				if( TabletHelper.isTablet(pContext)){
					aIntent = new Intent(pContext, MyGuideListFragmentActivity.class);
				}
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			
			}
			else if( pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_new_myguide)
			{
				aIntent = new Intent(pContext, MyGuideNewActivity.class);
				if( TabletHelper.isTablet(pContext)){
					aIntent = new Intent(pContext, MyGuideNewActivity_Dialog.class);
				}
			}
				else if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_user_image) {
				aIntent = new Intent(pContext, UserImageActivity.class);
				if( TabletHelper.isTablet(pContext)){
					aIntent = new Intent(pContext, UserImageFragmentActivity.class);
				}
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				// This load is not wrapped in try, so an exception here, unlike the one in the
				// block above, propagates out of handle.
				aDisplayContext.loadContent(pContext);
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}
			else if (pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map_distance) {
				// Always the offline measurement activity, regardless of map_type.
				aIntent = new Intent(pContext, MessungActivityOffline.class);

			}else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_date) {
				aIntent = new Intent(pContext, TravelMenuDateActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_update ) {

				// The first item of the bundled update resource is sent below, so that resource
				// must not be empty.
				TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.update, null);
				
				aIntent = new Intent(pContext, InternalUpdateActivity.class);
				if( TabletHelper.isTablet(pContext)){
					
					aIntent = new Intent(pContext, InternalUpdateDialogActivity.class);
					
					}
				
				aIntent.putExtra( "tlc.title", pContext.getString(R.string.title_update_check ) );
				
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
				
				aIntent.putExtra("tlc.travelitem", (Serializable) aTravelContent.getTravelItems().get(0) );
				
			}else if (pTravelItem.getScreentype() != null && ( ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_routeme_off || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_scout_off) ) {
				// routeme_off and scout_off share one offline settings screen.
				aIntent = new Intent(pContext, OfflineSettingsActivity.class);	
				aIntent.putExtra( "tlc.title", pTravelItem.getHeadline() );
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}
					
			else {
				// Default target is TravelDetailActivity. Tablets with the modal present action
				// use TravelDetail_Dialog, and MENU_MORE may replace the class below.
				Rule aRule = analyze(aDisplayContext);
				aIntent = new Intent(pContext, TravelDetailActivity.class);
				if( TabletHelper.isTablet(pContext)){

						if( pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals( PRESENT_IN_MODAL  ) ){
							aIntent = new Intent(pContext, TravelDetail_Dialog.class );
							}
						
					}	
				
				Log.d("RULE", "rule: " + aRule + " "	+ pTravelItem.getHeadline());
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
			
					// All five Rule constants have a case, so default is never taken. Example: a
					// single loaded item plus an intro whose description is set gives MENU_MORE
					// and opens the list.
					switch (aRule) {
					case DETAIL:		
						
						aIntent.putExtra("tlc.travelitem", pTravelItem);
						break;
					case MENU_INTRO:
						// Only the intro item is shown, because analyze found an intro and not
						// exactly one item.
						aIntent.putExtra("tlc.travelitem",aDisplayContext.getIntroItem());				
						break;
					case MENU_INTRO_ONE_SKIP_LIST:
						// The single item inherits the intro's header image before it is shown in
						// place of the one-entry list.
						changeHeaderImageToTravelItem(aDisplayContext);
						aIntent.putExtra( "tlc.travelitem", aDisplayContext.getOneItem());
						break;
					case MENU_ONE:
						aIntent.putExtra( "tlc.travelitem", aDisplayContext.getOneItem());
						break;
					case MENU_MORE:
						// On tablets the intent is replaced by a new one. Extras put before the
						// replacement are not carried into it, so the title and the display
						// context are added afterwards.
						aIntent.setClass(pContext, TravelMenuActivity.class);
						if( TabletHelper.isTablet(pContext)){
							
							if( pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals( PRESENT_IN_MODAL  ) ){
								aIntent = new Intent(pContext, TravelMenuList_Dialog.class );
								}
							else
							{
								aIntent = new Intent( pContext, TravelMenuFragmentActivity.class);
							}
							
						}
						
						aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
						aIntent.putExtra("tlc.displaycontext", aDisplayContext);
						
						break;
					default:
						break;
				}
			}
		}
			
				return aIntent;
	}

	/**
	 * Copies the intro image onto the single item only when the intro has one and the item lacks
	 * one. This changes the item object held by the context. Both items are non-null here, because
	 * analyze dereferenced them before returning MENU_INTRO_ONE_SKIP_LIST.
	 */
	private static void changeHeaderImageToTravelItem(
			DisplayContext aDisplayContext) {
		if (aDisplayContext.getIntroItem().getImage() != null
				&& aDisplayContext.getOneItem().getImage() == null) {
			aDisplayContext.getOneItem().setImage(
					aDisplayContext.getIntroItem().getImage());
		}
	}

	/**
	 * Checks run in order and the first match wins. Example: one item whose content is null plus
	 * an intro with a null description gives MENU_INTRO_ONE_SKIP_LIST. The same case with an intro
	 * description gives MENU_MORE through the third check. One item and no intro gives MENU_ONE.
	 * An intro without exactly one item gives MENU_INTRO. Content that is not available, or
	 * matches nothing, gives DETAIL.
	 */
	private static Rule analyze(DisplayContext pDisplayContext) {
		if (pDisplayContext.isContentAvailable()) {
			if (pDisplayContext.isOnlyOneItemAvailable()
					&& pDisplayContext.isIntroItemAvailable()
					&& pDisplayContext.getOneItem().getContent() == null
					&& pDisplayContext.getIntroItem().getDescription() == null) {
				return Rule.MENU_INTRO_ONE_SKIP_LIST;
			}

			if (pDisplayContext.isMoreThanOneItemAvailable()) {
				return Rule.MENU_MORE;
			}

			if (pDisplayContext.isOnlyOneItemAvailable()
					&& pDisplayContext.isIntroItemAvailable()) {
				return Rule.MENU_MORE;
			}

			if (pDisplayContext.isOnlyOneItemAvailable()
					&& !pDisplayContext.isIntroItemAvailable()) {
				return Rule.MENU_ONE;
			}

			if (!pDisplayContext.isOnlyOneItemAvailable()
					&& pDisplayContext.isIntroItemAvailable()) {
				return Rule.MENU_INTRO;
			}

		}

		return Rule.DETAIL;
	}

	/**
	 * Loads the tab bar items on first use, then returns the first whose parsed screentype equals
	 * pScreenType. Returns null when loading failed or nothing matches. A footer screentype naming
	 * no ScreenType constant makes valueOf throw.
	 */
	public static TravelItem getFooterItem(Resources pResources,ScreenType pScreenType) {
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository
						.readContent(pResources,
								R.raw.tabbar_menu, null);
				if (aTravelContent != null
						&& aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				// Logs under the FooterHelper class name. The message shows the numeric resource
				// id, not a file name.
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: "
						+ R.raw.tabbar_menu, e);
			}
		}
		if (mFooterItems == null) {
			return null;
		}
		ScreenType aScreenType;
		for (TravelItem aTravelItem : mFooterItems) {
			aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			if (pScreenType == aScreenType) {
				return aTravelItem;
			}
		}
		return null;
	}
	
	// offline maps are available when the "isOffmap" content contains items
	private static boolean isOffmap(Context pContext){
		boolean offM = false;
		try{
			TravelContent mTravelContent = TravelContentRepository.readContent(pContext, "isOffmap" );
			if( mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0 ){
				offM = true;
				}
			
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		return offM;
	}
	
}
