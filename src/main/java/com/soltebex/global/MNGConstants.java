package com.soltebex.global;

import android.net.Uri;

/**
 * Addresses of the mediation web service.
 */
public class MNGConstants {

    public static class WebService {

        public static final String BASE_URL = "http://mediation.ads.example/v2/";

        /** GET: the mediation config of the app (JSON, cached until its Expires header). */
        public static String configUrl(String appId) {
            return BASE_URL + "config/" + Uri.encode(appId);
        }

        /** POST: the logged ad requests' events. */
        public static String eventUrl(String appId) {
            return BASE_URL + "event/" + Uri.encode(appId);
        }

        /** POST: the request counts per placement. */
        public static String adrequestUrl(String appId) {
            return BASE_URL + "adrequest/" + Uri.encode(appId);
        }
    }
}
