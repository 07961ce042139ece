// Stand-in for Google Analytics (com.google.android.gms.analytics, part of Play services, which no
// registry serves): one per application; keeps the app's opt-out flag, its logger and the hits its
// trackers sent. A tracker takes its first fields from the tracker configuration (an XML resource
// of <string>, <bool> and <integer> elements, each a field named by its name attribute).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean appOptOut;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(this);
        try (XmlResourceParser xml = context.getResources().getXml(configResId)) {
            for (int ev = xml.next(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                String name = ev == XmlPullParser.START_TAG ? xml.getAttributeValue(null, "name") : null;
                if (name != null) {
                    tracker.set(name, xml.nextText().trim());
                }
            }
        } catch (Exception e) {
            logger.info("tracker configuration " + configResId + " not read: " + e);
        }
        return tracker;
    }

    synchronized void record(Map<String, String> hit) {
        hits.add(hit);
        logger.info("hit " + hits.size() + ": " + hit);
    }
}
