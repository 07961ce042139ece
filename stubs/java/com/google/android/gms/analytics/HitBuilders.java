// Stand-in for Google Analytics (com.google.android.gms.analytics, part of Play services, which no
// registry serves): builds the fields of one hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** A screen view. */
    public static class AppViewBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public AppViewBuilder() {
            fields.put("hitType", "appview");
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            fields.put("customDimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}
