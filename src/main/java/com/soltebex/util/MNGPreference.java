/*
 * Collects optional targeting values for one ad request and turns the ones that are set into a
 * JSON object. Every field starts unset: age at -1, gender unknown, keyword and location null.
 * getJson checks each field against that unset state, so a fresh object gives an empty JSON
 * object.
 */
package com.soltebex.util;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targeting of an ad request: age (-1 unknown), keywords separated by ";", gender and location.
 */
public class MNGPreference {

    public enum MNGGender {
        MNGGenderUnknown,
        MNGGenderMale,
        MNGGenderFemale
    }

    /**
     * -1 is the unset marker that getJson skips; 0 and every other value, negative ones included,
     * are written.
     */
    private int mAge = -1;
    private String mKeyword;
    private MNGGender mGender = MNGGender.MNGGenderUnknown;
    private Location mLocation;

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public MNGGender getGender() {
        return mGender;
    }

    public void setGender(MNGGender gender) {
        // Null is stored as unknown, so getGender never returns null and getJson then writes no
        // gender key.
        mGender = gender != null ? gender : MNGGender.MNGGenderUnknown;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /** The set values, for the event log: "age", "keyword", "gender" (m/f), "lat", "lon". */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (mAge != -1) {
            json.put("age", mAge);
        }
        // No null check is needed here, because org.json's put with a null value removes the key
        // instead of storing null.
        json.put("keyword", mKeyword);
        if (mGender == MNGGender.MNGGenderMale) {
            json.put("gender", "m");
        } else if (mGender == MNGGender.MNGGenderFemale) {
            json.put("gender", "f");
        }
        if (mLocation != null) {
            json.put("lat", mLocation.getLatitude());
            json.put("lon", mLocation.getLongitude());
        }
        return json;
    }
}
