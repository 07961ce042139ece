package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAds;

/**
 * Stand-in for the SmartAdServer SDK's SASAdView: base of the banner and interstitial views; a
 * load is answered by the page id's rule (see stubs.ads.StandInAds).
 */
public class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception exception);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    /** A change of the view's state: 0 expanded, 2 back to default. */
    public static class StateChangeEvent {
        private final int mType;

        public StateChangeEvent(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    protected final List<OnStateChangeListener> mStateChangeListeners = new ArrayList<OnStateChangeListener>();
    protected boolean mDestroyed;

    public SASAdView(Context context) {
        super(context);
    }

    /**
     * The location is dropped in this stub, while the SmartAdServer SDK passes it on with its ad
     * calls for targeting.
     */
    public void setLocation(Location location) {
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    protected void fireStateChange(int type) {
        for (OnStateChangeListener listener : new ArrayList<OnStateChangeListener>(mStateChangeListeners)) {
            listener.onStateChanged(new StateChangeEvent(type));
        }
    }

    /** Answers the handler later: onFill runs before adLoadingCompleted. */
    protected void load(String pageId, final int heightDp, final AdResponseHandler handler, final Runnable onFill) {
        final StandInAds.Answer answer = StandInAds.answerFor(pageId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || handler == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    handler.adLoadingFailed(new Exception("No ad found"));
                    return;
                }
                onFill.run();
                handler.adLoadingCompleted(new SASAdElement(heightDp, heightDp));
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
        mStateChangeListeners.clear();
        removeAllViews();
    }
}
