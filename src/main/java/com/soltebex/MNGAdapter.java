package com.soltebex;

import android.content.Context;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

/**
* This class is an abstract class
* All adapters extends this class.
* This class defines methods that adapters must implement.
*/
abstract class MNGAdapter {
	
	protected Context mContext;
	

	protected MNGInterstitialListener mInterstitialListener;
	protected MNGBannerListener mBannerListener;
	protected MNGClickListener mClickListener;
	protected MNGNativeListener mNativeListener;
	protected MNGNativeCollectionListener mNativeCollectionListener;

	
	int mTimeOut;
	/**
	 * Create an object
	 * @param context
	 * 				application context
	 */
	public MNGAdapter(Context context){
		// Subclasses cast this context to Activity where their ad classes need one, so an
		// application context there fails at run time.
		mContext = context;
	}
	
	/**
	 * Return true when this class is implemented and when the creation succeed.
	 * 
	 * @return true when the banner is loaded successfully.
	 */
	public boolean createBanner(){
		// All createBanner overloads end in the two-argument form, so a subclass needs to override
		// only that one.
		if(!createBanner(null, null))
			return false;
		return true;
	}
	
	/**
	 * @param preference
	 * @return true when the banner is loaded successfully.
	 */
	public boolean createBanner(MNGPreference preference){
		if(!createBanner(null, preference))
			return false;
		return true;
	}
	
	/**
	 * @param frame
	 * @return true when the banner is loaded successfully.
	 */
	public boolean createBanner(MNGFrame frame){
		if(!createBanner(frame, null))
			return false;
		return true;
	}
	
	/**
	 * @param frame
	 * @param preference
	 * @return true when the banner is loaded successfully.
	 */
	public boolean createBanner(MNGFrame frame, MNGPreference preference){
		// The default is false, meaning this network offers no banner; subclasses that support
		// banners override it.
		return false;
	}
	
	/**
	 * Return true when this class is implemented and when the creation succeed.
	 * This method loads an interstitial
	 * @return true when the interstitial is loaded properly
	 */
	public boolean createInterstitial(){
		// Defaults to no auto-loading and no preference; every overload ends in the two-argument
		// form.
		return createInterstitial(null, false);
	}
	/**
	 * This method loads an interstitial
	 * @param autoLoadInterstitial
	 * @return true when the interstitial is loaded properly
	 */
	protected boolean createInterstitial(boolean autoLoadInterstitial){
		return createInterstitial(null, autoLoadInterstitial);
	}
	/**
	 * This method loads an interstitial
	 * @param preference
	 * @return true when the interstitial is loaded properly
	 */
	public boolean createInterstitial(MNGPreference preference){
		return createInterstitial(preference, false);
	}
	
	/**
	 * This method loads an interstitial
	 * @param preference
	 * @param autoLoadInterstitial
	 * @return true when the interstitial is loaded properly
	 */
	protected boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial){
		// The default is false, so a network without interstitials reports failure instead of
		// silently doing nothing.
		return false;
	}
	
	/**
	 * This method load a native ad.
	 * @param preference
	 * @return true when the ad is loaded properly
	 */
	public boolean createNative(MNGPreference preference) {
		// The default is false; only adapters that support native ads override this.
		return false;
	}
	
	/**
	 * This method load a native ad.
	 * 
	 * @return true when the ad is loaded properly
	 */
	public boolean createNative() {
		// Passing null means no targeting preference; overriding adapters must accept a null
		// preference.
		return createNative(null);
	}
	
	/**
	 * This method loads a collection of native ads.
	 * @param requestedAdNumber the number of native ads we want to load
	 * @param preference
	 * @return true when the ads are loaded properly
	 */
	public boolean createNativeCollection( final int requestedAdNumber, MNGPreference preference) {
		// Both collection overloads return false here; the one-argument form does not forward to
		// this one, so each must be overridden on its own.
		return false;
	}
	
	/**
	 * This method loads a collection of native ads.
	 * @param requestedAdNumber the number of native ads we want to load
	 * @return true when the ads are loaded properly
	 */
	public boolean createNativeCollection( final int requestedAdNumber) {
		return false;
	}
	
	
	/**
	 * This method releases all listeners
	 */
	protected void releaseMemory(){
		// Clearing listeners stops late network callbacks from reaching callers that are gone.
		// Subclasses call this last, after releasing their own ad objects.
		mBannerListener = null;
		mInterstitialListener = null;
		mNativeListener = null;
		mNativeCollectionListener = null;
		mClickListener =null;
	}
	/**
	 * Add a listener for the banner
	 * @param bannerListener
	 * 				listener
	 */
	public void setBannerListener(MNGBannerListener bannerListener) {
		mBannerListener = bannerListener;
	}
	/**
	 * Add a listener for the interstitial
	 * @param interstitialListener
	 * 				listener
	 */
	public void setInterstitialListener(MNGInterstitialListener interstitialListener){
		mInterstitialListener = interstitialListener;
	}	
		
	/**
	 * Add a native listener
	 * @param nativeListener
	 * 				listener
	 */
	public void setNativeListener(MNGNativeListener nativeListener){
		mNativeListener = nativeListener;
	}
	
	/**
	 * Add a native collection listener
	 * @param nativeCollectionListener
	 * 				listener
	 */
	public void setNativeCollectionListener(MNGNativeCollectionListener nativeCollectionListener){
		mNativeCollectionListener = nativeCollectionListener;
	}	
	
	/**
	 * Display an {@link MNGInterstitial}
	 * @return true when the interstitial is ready and can be displayed
	 */
	protected boolean displayInterstitial(){
		return false;
	}
	
	/**
	 * Check whether the interstitial can be displayed
	 * @return true when the interstitial is ready
	 */
	protected boolean isInterstitialReady(){
		return false;
	}
	/**
	 * This method set the onClick listener 
	 * @param clickListener
	 * 			listener
	 */
	public void setClickListener(MNGClickListener clickListener) {
		mClickListener = clickListener;
	}

}
