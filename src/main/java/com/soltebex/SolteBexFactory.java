/*
 * Runs the ad mediation for one placement at a time. initialize stores the app id, applies the
 * cached config and, if needed, fetches a new one on a single background thread. A create call
 * checks the placement's capping and the shared lock, then sorts the placement's ad networks by
 * priority. startNextAdapter builds and starts them one after another. Each adapter reports back
 * through this factory's private listeners. A failure moves on to the next network, and only the
 * last failure reaches the app. A load keeps that adapter, ends the request and passes the ad on.
 * Every request is logged as an MNGEvent with one MNGStack per network it tried.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGCappingManager;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGParameter;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGStack;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGWebClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the ad mediation. {@link #initialize} fetches the app's mediation config (cached
 * until its Expires date); a factory then serves one placement: it walks the placement's ad
 * networks by priority, each through its adapter and with its timeout, until one loads, and logs
 * each request for the analytics. Results reach the listeners on the main thread.
 */
public class SolteBexFactory extends MNGAdapter {

    private static final String TAG = SolteBexFactory.class.getSimpleName();
    /** Status of one ad network in the event log (MNGStack's "7" stands for not ended). */
    private static final String STATUS_LOADED = "0";
    /**
     * Failure reported by the network itself, as opposed to the timer firing.
     */
    private static final String STATUS_FAILED = "1";
    private static final String STATUS_TIMEOUT = "2";
    /**
     * The adapter was built but its create method returned false or threw.
     */
    private static final String STATUS_NOT_STARTED = "3";

    /**
     * Static, so capping counts and the lock belong to the placement id and are shared by every
     * factory in the process.
     */
    private static final MNGCappingManager sCappingManager = new MNGCappingManager();
    /**
     * Increased once per constructor and decreased once per first releaseMemory.
     * getNumberOfRunningFactory reads it. All access is under the class lock.
     */
    private static int sRunningFactories;
    /**
     * Only one config fetch runs at a time. Calls made while it runs return without starting
     * another.
     */
    private static Thread sConfigThread;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPlacementId;
    private boolean mRefreshableBanner = true;
    private boolean mBusy;
    /**
     * Set by the first releaseMemory. From then on request refuses to start.
     */
    private boolean mReleased;
    private boolean mAutoDisplayInterstitial;

    private SolteBexAdapter.SolteBexAdsType mAdsType;
    private MNGFrame mFrame;
    private MNGPreference mPreference;
    private int mRefreshRate;
    private List<JSONObject> mAdServers;
    /**
     * Index of the next entry in mAdServers to try. It only grows during a request, so each
     * network is tried at most once per request.
     */
    private int mNextAdServer;
    private SolteBexAdapter mCurrentAdapter;
    /**
     * The adapter whose ad was delivered. It stays alive after the request ends so that the
     * interstitial can still be checked and shown, and it is replaced when another load succeeds.
     */
    private SolteBexAdapter mLoadedAdapter;
    private MNGEvent mEvent;
    private MNGStack mStack;

    public SolteBexFactory(Context context) {
        super(context);
        synchronized (SolteBexFactory.class) {
            sRunningFactories++;
        }
    }

    /**
     * Keeps the app id and fetches its mediation config on a thread, unless the cached one is
     * still valid.
     */
    public static void initialize(Context context, final String appId) {
        // Prefers the application context, since the thread and preferences outlive any one
        // activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final MNGSharedPreferences preferences = new MNGSharedPreferences(appContext);
        if (appId != null && !appId.equals(preferences.getAppId())) {
            // A different app id drops the cached config and its expiry, so the check below forces
            // a new fetch instead of serving another app's placements.
            preferences.setDispatcher(null);
            preferences.setExpiresDate(null);
        }
        preferences.setAppId(appId);
        // the analytics managers lock on their instance, so it must exist before a send
        MNGRequestAnalyticsManager.getInstance();
        MNGEventAnalyticsManager.getInstance();
        // Applies the debug flag from the cached config right away. Without a cached config this
        // does nothing.
        applyConfig(preferences.getDispatcher());
        if (preferences.getDispatcher() != null && !isExpired(preferences.getExpiresDate())) {
            return;
        }
        synchronized (SolteBexFactory.class) {
            if (sConfigThread != null && sConfigThread.isAlive()) {
                return;
            }
            sConfigThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because the config is fetched over the network.
                    fetchConfig(appContext, appId, preferences);
                }
            });
            sConfigThread.start();
        }
    }

    private static void fetchConfig(Context context, String appId, MNGSharedPreferences preferences) {
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("android-id", MNGUtils.getAdvertisingId(context));
            MNGWebClient.ResponseObject response = MNGWebClient.executeHttpGet(
                    MNGConstants.WebService.configUrl(appId), headers);
            if (response.getResponseCode() == 200 && !response.getResponseBody().isEmpty()) {
                // The body is parsed before anything is stored. Invalid JSON throws here, so a
                // broken config never replaces the cached one.
                JSONObject config = new JSONObject(response.getResponseBody());
                preferences.setDispatcher(response.getResponseBody());
                // The response's Expires value is stored as-is. isExpired reads it back at the
                // next initialize.
                preferences.setExpiresDate(response.getExpires());
                preferences.setAppName(config.optString(MNGParameter.MNGName, null));
                applyConfig(response.getResponseBody());
                MNGDebugLog.d(TAG, "config of " + appId + " stored");
            } else {
                MNGDebugLog.e(TAG, "config of " + appId + " not loaded: " + response.getResponseCode());
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, "config of " + appId + " not loaded: " + e);
        }
    }

    private static void applyConfig(String dispatcher) {
        if (dispatcher != null) {
            try {
                MNGDebugLog.setDebug(new JSONObject(dispatcher).optBoolean(MNGParameter.MNGDebug, false));
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, "invalid config: " + e);
            }
        }
    }

    /** An Expires header (HTTP date) in the past, or none that can be read, means expired. */
    private static boolean isExpired(String expires) {
        // No stored date counts as expired, so a config saved without an Expires header is fetched
        // again at every initialize.
        if (expires == null || expires.isEmpty()) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // A date equal to now counts as expired, because after() is strict. The US locale
            // makes day and month names parse whatever the device language.
            return !format.parse(expires).after(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    public static int getNumberOfRunningFactory() {
        synchronized (SolteBexFactory.class) {
            return sRunningFactories;
        }
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    /** Whether a loaded banner refreshes itself at the placement's refresh rate (default true). */
    public void setRefreshableBanner(boolean refreshableBanner) {
        mRefreshableBanner = refreshableBanner;
    }

    /** True while a request walks its ad networks. */
    public boolean isBusy() {
        return mBusy;
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // a request without a frame gets the standard banner size
        mFrame = frame != null ? frame : new MNGFrame(MNGAdSize.MNG_BANNER.getWidth(), MNGAdSize.MNG_BANNER.getHeight());
        // The standard banner size is passed on as the frame; the copy for each network is made in
        // startNextAdapter.
        return request(SolteBexAdapter.SolteBexAdsType.SolteBexTypeBanner, preference, "banner");
    }

    @Override
    public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
        mAutoDisplayInterstitial = autoLoadInterstitial;
        return request(SolteBexAdapter.SolteBexAdsType.SolteBexTypeInterstitial, preference, "interstitial");
    }

    @Override
    public boolean createNative(MNGPreference preference) {
        return request(SolteBexAdapter.SolteBexAdsType.SolteBexTypeNative, preference, "native");
    }

    @Override
    public boolean isInterstitialReady() {
        // The type check keeps a banner or native adapter kept in mLoadedAdapter from being asked
        // about interstitials.
        return mLoadedAdapter != null && mAdsType == SolteBexAdapter.SolteBexAdsType.SolteBexTypeInterstitial
                && mLoadedAdapter.isInterstitialReady();
    }

    @Override
    public boolean displayInterstitial() {
        return isInterstitialReady() && mLoadedAdapter.displayInterstitial();
    }

    /**
     * Starts a request; false when nothing was started (no config or placement, capped, locked,
     * busy, or no ad network could start), and then no listener is called.
     */
    private boolean request(SolteBexAdapter.SolteBexAdsType adsType, MNGPreference preference, String method) {
        // A request already running, a released factory or an unset placement refuses without
        // logging an event.
        if (mBusy || mReleased || mPlacementId == null) {
            return false;
        }
        JSONObject placement = findPlacement(mContext, mPlacementId);
        if (placement == null) {
            MNGDebugLog.e(TAG, "no config for placement " + mPlacementId);
            return false;
        }
        // A missing capping value reads as -1, which turns capping off in the check below.
        int maxCapping = placement.optInt(MNGParameter.MNGCapping, -1);
        sCappingManager.setMaxCapping(mPlacementId, maxCapping, placement.optInt(MNGParameter.MNGCappingShift, 0));
        // The lock is checked before the capping count, so a request refused for the lock does not
        // use up a capped turn.
        if (sCappingManager.isLock(mPlacementId, this)) {
            MNGDebugLog.d(TAG, "placement " + mPlacementId + " is busy");
            return false;
        }
        int cappingIndex = sCappingManager.getCurrentCappingIndex(mPlacementId);
        if (maxCapping >= 0) {
            // one request in maxCapping + 1 is served: the index counts the skipped ones down
            if (cappingIndex > 0) {
                sCappingManager.decreaseCurrentCappingIndex(mPlacementId);
                MNGDebugLog.d(TAG, "placement " + mPlacementId + " capped");
                return false;
            }
            sCappingManager.setCurrentCappingIndex(mPlacementId, maxCapping);
        }
        // The placement is locked to this factory before any network starts, so other factories
        // refuse it while this request runs.
        sCappingManager.Lock(mPlacementId, this);

        if (mCurrentAdapter != null) {
            // An adapter still trying from an earlier request is released before the new request
            // reuses the fields.
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
        mAdsType = adsType;
        mPreference = preference;
        mRefreshRate = placement.optInt(MNGParameter.MNGRefreshRate, 0);
        mAdServers = sortedAdServers(placement.optJSONArray(MNGParameter.MNGAdservers));
        mNextAdServer = 0;
        // The event takes the capping index from before the reset above, so the log shows the
        // count the request saw.
        mEvent = new MNGEvent(mContext, mPlacementId, method, cappingIndex, maxCapping, preference);
        MNGRequestAnalyticsManager.getInstance().printRequest(mPlacementId, mContext);
        // Set before the first network starts, so a callback that arrives during startNextAdapter
        // finds the request busy.
        mBusy = true;
        if (!startNextAdapter()) {
            // Logs the event with this message even though the caller only sees false.
            endRequest("no ad network started");
            return false;
        }
        return true;
    }

    private static JSONObject findPlacement(Context context, String placementId) {
        String dispatcher = new MNGSharedPreferences(context).getDispatcher();
        if (dispatcher == null) {
            return null;
        }
        try {
            JSONArray placements = new JSONObject(dispatcher).optJSONArray(MNGParameter.MNGPlacements);
            for (int i = 0; placements != null && i < placements.length(); i++) {
                JSONObject placement = placements.optJSONObject(i);
                // optString gives an empty string for a missing id, so a placement entry without
                // an id never matches.
                if (placement != null && placementId.equals(placement.optString(MNGParameter.MNGPlacementsId))) {
                    return placement;
                }
            }
        } catch (JSONException e) {
            MNGDebugLog.e(TAG, "invalid config: " + e);
        }
        return null;
    }

    private static List<JSONObject> sortedAdServers(JSONArray adServers) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Entries that are not JSON objects are skipped.
        for (int i = 0; adServers != null && i < adServers.length(); i++) {
            if (adServers.optJSONObject(i) != null) {
                list.add(adServers.optJSONObject(i));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Ascending order: the lowest priority number is tried first. A missing priority
                // counts as 0. Collections.sort is stable, so entries with the same priority keep
                // their order in the config.
                return Integer.compare(a.optInt(MNGParameter.MNGPriority), b.optInt(MNGParameter.MNGPriority));
            }
        });
        return list;
    }

    /** Starts the next ad network that accepts the request; false when none is left. */
    private boolean startNextAdapter() {
        while (mNextAdServer < mAdServers.size()) {
            // The index moves forward before the build, so an entry that cannot be built or
            // started is not tried again in this request.
            JSONObject adServer = mAdServers.get(mNextAdServer++);
            String name = adServer.optString(MNGParameter.MNGAdapter);
            int timeOutSeconds = adServer.optInt(MNGParameter.MNGTimeOut, 0);
            SolteBexAdapter adapter = buildAdapter(name, adServer.optJSONObject(MNGParameter.MNGParams),
                    timeOutSeconds * 1000);
            if (adapter == null) {
                // An unknown or unbuildable network is skipped without adding a stack entry to the
                // event.
                continue;
            }
            mStack = new MNGStack(name, String.valueOf(adServer.optInt(MNGParameter.MNGPriority)));
            mStack.setTimeOut(String.valueOf(timeOutSeconds));
            mStack.onStart();
            mEvent.addStack(mStack);
            // The type and listeners are set, and the adapter is stored in mCurrentAdapter, before
            // its create method runs. A callback fired during that call is then routed to this
            // request and releases the right adapter.
            adapter.mAdsType = mAdsType;
            adapter.setBannerListener(mAdapterBannerListener);
            adapter.setInterstitialListener(mAdapterInterstitialListener);
            adapter.setNativeListener(mAdapterNativeListener);
            adapter.setClickListener(mAdapterClickListener);
            mCurrentAdapter = adapter;
            boolean started;
            try {
                switch (mAdsType) {
                    case SolteBexTypeInterstitial:
                        started = adapter.createInterstitial(mPreference, mAutoDisplayInterstitial);
                        break;
                    case SolteBexTypeNative:
                        started = adapter.createNative(mPreference);
                        break;
                    default:
                        // each network gets its own copy: some adapters change the frame
                        started = adapter.createBanner(new MNGFrame(mFrame.getWidth(), mFrame.getHeight()), mPreference);
                        break;
                }
            } catch (RuntimeException e) {
                MNGDebugLog.e(TAG, name + " failed to start: " + e);
                started = false;
            }
            if (started) {
                MNGDebugLog.d(TAG, "placement " + mPlacementId + ": trying " + name);
                return true;
            }
            mStack.onEnd(STATUS_NOT_STARTED);
            mCurrentAdapter = null;
            // The next loop pass tries the following network. If none is left, the method returns
            // false.
            adapter.releaseMemory();
        }
        return false;
    }

    private SolteBexAdapter buildAdapter(String name, JSONObject params, int timeOut) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value becomes a string: a number 5 becomes "5", true becomes "true", and a
                // nested object becomes its JSON text.
                parameters.put(key, String.valueOf(params.opt(key)));
            }
        }
        try {
            if (MNGParameter.MNGAmazon.equals(name)) {
                // Every adapter gets this factory's main-looper handler, so its timer and
                // callbacks run on the main thread.
                return new MNGAmazonAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGDFP.equals(name)) {
                return new MNGDFPAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGSmartAdServer.equals(name)) {
                return new MNGSASAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGRetency.equals(name)) {
                return new MNGRetencyAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGLiverail.equals(name)) {
                return new MNGLiverailAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGMngperf.equals(name)) {
                return new MNGMngPerfAdapter(parameters, mContext, mHandler, timeOut);
            } else if (MNGParameter.MNGAppsFire.equals(name)) {
                return new MNGAppsFireAdapter(parameters, mContext, mHandler, timeOut);
            }
            MNGDebugLog.d(TAG, "no adapter for " + name);
        } catch (RuntimeException e) {
            MNGDebugLog.e(TAG, "adapter " + name + " not built: " + e);
        }
        return null;
    }

    /** The current network failed: log it and try the next one; false when none is left. */
    private boolean onAdapterFailed(Exception exception) {
        if (mStack != null) {
            // A message of exactly "timeout" is logged as a timeout. That is the message of the
            // adapter's own timer, so a network failing with the same message is also counted as
            // one.
            mStack.onEnd("timeout".equals(exception.getMessage()) ? STATUS_TIMEOUT : STATUS_FAILED);
        }
        MNGDebugLog.d(TAG, "placement " + mPlacementId + ": failed " + exception.getMessage());
        if (mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
        // If another network starts, the failure stays inside the factory and the app's listener
        // is not called.
        if (startNextAdapter()) {
            return true;
        }
        // Falls back to toString when the exception has no message, so the event always gets a
        // non-null error and is logged as failed.
        endRequest(exception.getMessage() != null ? exception.getMessage() : exception.toString());
        return false;
    }

    private void onAdapterLoaded() {
        if (mStack != null) {
            mStack.onEnd(STATUS_LOADED);
        }
        // The previously loaded adapter is released unless it is the one that just loaded.
        if (mLoadedAdapter != null && mLoadedAdapter != mCurrentAdapter) {
            mLoadedAdapter.releaseMemory();
        }
        mLoadedAdapter = mCurrentAdapter;
        mCurrentAdapter = null;
        // A null error marks the event as served.
        endRequest(null);
    }

    private void endRequest(String error) {
        mBusy = false;
        // The event is finished and sent on every end, whether served, failed or released.
        mEvent.onEnd(error);
        MNGEventAnalyticsManager.getInstance().printEvent(mEvent, mContext);
    }

    private final MNGBannerListener mAdapterBannerListener = new MNGBannerListener() {
        @Override
        public void bannerDidLoad(View view, int preferredHeight) {
            // Runs first, so the request is no longer busy and the adapter is kept, even when the
            // app set no banner listener.
            onAdapterLoaded();
            if (mBannerListener == null) {
                return;
            }
            // Wrapped only when refresh is on and the placement's refresh rate is positive.
            // Otherwise the network's view goes to the app unchanged.
            if (mRefreshableBanner && mRefreshRate > 0) {
                MNGContainerView container = new MNGContainerView(mContext, mFrame, mPreference, mPlacementId,
                        mRefreshRate, SolteBexFactory.this, mBannerListener);
                container.setClickListener(mClickListener);
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) MNGUtils.convertDpToPixel(preferredHeight, mContext)));
                container.addView(view);
                mBannerListener.bannerDidLoad(container, preferredHeight);
            } else {
                mBannerListener.bannerDidLoad(view, preferredHeight);
            }
        }

        @Override
        public void bannerDidFail(Exception exception) {
            if (!onAdapterFailed(exception) && mBannerListener != null) {
                mBannerListener.bannerDidFail(exception);
            }
        }

        @Override
        public void bannerResize(MNGFrame frame) {
            if (mBannerListener != null) {
                mBannerListener.bannerResize(frame);
            }
        }
    };

    private final MNGInterstitialListener mAdapterInterstitialListener = new MNGInterstitialListener() {
        @Override
        public void interstitialDidLoad() {
            // mLoadedAdapter is set here, before the auto-display below, so displayInterstitial
            // finds the adapter ready.
            onAdapterLoaded();
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidLoad();
            }
            if (mAutoDisplayInterstitial) {
                displayInterstitial();
            }
        }

        @Override
        public void interstitialDidFail(Exception exception) {
            // Only the last failure, when no network is left, reaches the app.
            if (!onAdapterFailed(exception) && mInterstitialListener != null) {
                mInterstitialListener.interstitialDidFail(exception);
            }
        }

        @Override
        public void interstitialDisappear() {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDisappear();
            }
        }
    };

    private final MNGNativeListener mAdapterNativeListener = new MNGNativeListener() {
        @Override
        public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
            onAdapterLoaded();
            if (mNativeListener != null) {
                mNativeListener.nativeObjectDidLoad(nativeObject);
            }
        }

        @Override
        public void nativeObjectDidFail(Exception exception) {
            if (!onAdapterFailed(exception) && mNativeListener != null) {
                mNativeListener.nativeObjectDidFail(exception);
            }
        }
    };

    private final MNGClickListener mAdapterClickListener = new MNGClickListener() {
        @Override
        public void onAdClicked() {
            if (mClickListener != null) {
                mClickListener.onAdClicked();
            }
        }
    };

    private void releaseAdapters() {
        if (mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
        if (mLoadedAdapter != null) {
            mLoadedAdapter.releaseMemory();
            mLoadedAdapter = null;
        }
    }

    /** Releases the ad networks' objects and the listeners; the factory serves no more requests. */
    @Override
    public void releaseMemory() {
        releaseAdapters();
        if (mBusy) {
            // A request still trying is logged as ended with "released", after its adapters are
            // freed.
            endRequest("released");
        }
        // The running count is decreased only on the first release, so releasing twice cannot make
        // it drop below the number of factories still alive.
        if (!mReleased) {
            mReleased = true;
            synchronized (SolteBexFactory.class) {
                sRunningFactories--;
            }
        }
        super.releaseMemory();
    }
}
