/*
 * Turns a JSON ad-server reply into an MNGAdResponse. A null body or a reply with an error key is
 * reported as No fill, and malformed JSON as Internal error. Most fields are read with opt
 * getters, so missing keys give defaults instead of exceptions: 0, false, an empty string, or null
 * where a null fallback is passed. Format, click type and ad type are matched against their enums'
 * strings, and each has a fallback case.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGDebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGRequestAd extends MNGRequest<MNGAdResponse> {

    private static final String TAG = MNGRequestAd.class.getSimpleName();

    @Override
    public MNGAdResponse parse(String responseBody, MNGRequestBuilder adRequest) throws MNGRequestException {
        if (responseBody == null) {
            throw new MNGRequestException("No fill");
        }

		MNGDebugLog.d(TAG, "response body is : " +  responseBody);

        try {
        	JSONObject jsonResponse = new JSONObject(responseBody);
        	// Checking only for the key means any error value, even an empty one, counts as no
        	// fill.
        	if(jsonResponse.has("error")) {
        		MNGDebugLog.d(TAG, "json response has json error");
        		throw new MNGRequestException("No fill");
        	}

            MNGAdResponse adResponse = new MNGAdResponse(adRequest);
            adResponse.setAdId(jsonResponse.optInt("adid"));
            adResponse.setUrlClick(jsonResponse.optString("clickurl"), adRequest);
            adResponse.setContentUrl(jsonResponse.optString("contentUrl"), adRequest);
            adResponse.setContent(jsonResponse.optString("content"), adRequest);
            JSONArray jsonUrlImpresions = jsonResponse.optJSONArray("impurl");
            adResponse.setUrlImpressions(jsonUrlImpresions, adRequest);
            adResponse.setBackground(jsonResponse.optString("background"));
            adResponse.setMraid(jsonResponse.optBoolean("mraid"));
            adResponse.setAutoclose(jsonResponse.optInt("autoclose"));
            String closePosition = jsonResponse.optString("closePosition");
            // A missing closePosition passes an empty string to getValueOf.
            adResponse.setClosePosition(MNGAdClosePosition.getValueOf(closePosition));
            adResponse.setCloseAppearanceDelay(jsonResponse.optInt("closeAppearanceDelay"));
            // The interstitial uses closeAppearanceDelay and duration as millisecond delays for
            // the close button and the autoclose timer.
            adResponse.setDuration(jsonResponse.optInt("duration"));

            // Native
            adResponse.setTitle(jsonResponse.optString("title", null));
            adResponse.setDescription(jsonResponse.optString("description", null));
            adResponse.setCategory(jsonResponse.optString("category", null));
            adResponse.setPrice(jsonResponse.optString("price", null));
			adResponse.setCTAText(jsonResponse.optString("cta", null));
			adResponse.setIconURL(jsonResponse.optString("iconurl", null));
            adResponse.setScreenshotURLs(jsonResponse.optJSONArray("screenshotUrls"));
            adResponse.setUserRatingCount(jsonResponse.optInt("userRatingCount", 0));
            adResponse.setAverageUserRating(jsonResponse.optDouble("averageUserRating", 0.0));

            // Only a value equal to IMAGE's format string gives IMAGE, and any other value gives
            // HTML.
            if (MNGAdFormat.IMAGE.getFormat().equals(jsonResponse
                    .optString("format", "IMAGE"))) {
                adResponse.setFormat(MNGAdFormat.IMAGE);
            } else {
                adResponse.setFormat(MNGAdFormat.HTML);
            }

            // Only a value equal to EXTERNAL's type string selects it, and any other value falls
            // back to INAPP.
            if (MNGAdClickType.EXTERNAL.getType().equals(
                    jsonResponse.optString("clicktype"))) {
                adResponse.setClicktype(MNGAdClickType.EXTERNAL);
            } else {
                adResponse.setClicktype(MNGAdClickType.INAPP);
            }

            // Any value that matches neither BANNER nor INTERSTITIAL is treated as NATIVE.
            if (MNGAdType.BANNER.getType().equals(jsonResponse.optString("type"))) {
                adResponse.setType(MNGAdType.BANNER);
            } else if (MNGAdType.INTERSTITIAL.getType().equals(jsonResponse.optString("type"))) {
                adResponse.setType(MNGAdType.INTERSTITIAL);
            } else {
                adResponse.setType(MNGAdType.NATIVE);
            }

            return adResponse;
        } catch (JSONException ex) {
        	MNGDebugLog.e(TAG, "internal error " + ex.toString());
            throw new MNGRequestException("Internal error", ex);
        }
    }

    @Override
    public MNGAdResponse parse() throws MNGRequestException {
        // Passing null goes through the null check above, so this always throws No fill.
        return parse(null, null);
    }
}
