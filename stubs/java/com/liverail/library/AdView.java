/*
 * Listeners are kept in a list per event type, and fire calls a copy of that list, so a listener
 * may remove itself while being called; initAd fires its answer later through StandInAds, and an
 * answer other than FILL or NO_FILL fires nothing.
 */
package com.liverail.library;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.ads.StandInAds;

/**
 * Stand-in for the LiveRail video ad SDK's AdView: no video is played. initAd answers by the
 * LR_PLACEMENT_ID's rule (see stubs.ads.StandInAds) with "AdLoaded" or "AdError"; startAd shows the
 * placeholder ("AdImpression"), a tap on it is "AdClickThru", stopAd ends it ("AdStopped").
 */
public class AdView extends FrameLayout {

    private final Map<String, List<VPAIDEventListener>> mListeners = new HashMap<String, List<VPAIDEventListener>>();

    public AdView(Context context) {
        super(context);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = mListeners.get(type);
        if (list == null) {
            list = new ArrayList<VPAIDEventListener>();
            mListeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = mListeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void fire(String type) {
        List<VPAIDEventListener> list = mListeners.get(type);
        if (list != null) {
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list)) {
                listener.onEvent(new VPAIDEvent(type));
            }
        }
    }

    public void initAd(Map<String, Object> parameters) {
        Object placement = parameters.get("LR_PLACEMENT_ID");
        final StandInAds.Answer answer = StandInAds.answerFor(placement != null ? placement.toString() : null);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (answer == StandInAds.Answer.FILL) {
                    fire("AdLoaded");
                } else if (answer == StandInAds.Answer.NO_FILL) {
                    fire("AdError");
                }
            }
        });
    }

    public void startAd() {
        removeAllViews();
        View ad = StandInAds.placeholder(getContext());
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fire("AdClickThru");
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fire("AdImpression");
    }

    public void stopAd() {
        removeAllViews();
        fire("AdStopped");
    }
}
