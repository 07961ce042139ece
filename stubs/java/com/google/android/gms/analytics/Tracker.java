// Stand-in for Google Analytics (com.google.android.gms.analytics, part of Play services, which no
// registry serves). No tracking service is reached: the tracker keeps its fields, and each hit sent
// while the app has not opted out is the hit's fields over the tracker's, kept by GoogleAnalytics
// and written to its log.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void setAnonymizeIp(boolean anonymize) {
        fields.put("anonymizeIp", String.valueOf(anonymize));
    }

    public void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        analytics.record(hit);
    }
}
