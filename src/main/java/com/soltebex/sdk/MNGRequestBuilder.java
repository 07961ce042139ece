/*
 * Collects the parameters of one in-house ad request and turns them into a GET URL. The
 * constructor fixes the publisher id, the ad type, the package name, the ANDROID_ID and the
 * default locale. The setters add size, gender, age and location before getUrl is called, and
 * getUrl appends only the optional parameters that are set. Because the class is Parcelable it can
 * travel in an Intent, and the Parcel constructor must read the fields in exactly the order and
 * types that writeToParcel writes them.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGGender;

import java.util.Locale;

/**
 * One request to the in-house ad server: GET {@link #AD_SERVER_URL} with the publisher id, the ad
 * type and size, the targeting and the device; kept with the answer for its macros.
 */
public class MNGRequestBuilder implements Parcelable {

    public static final String AD_SERVER_URL = "http://adserver.ads.example/v2/ad";

    private String mPublisherId;
    private String mType;
    private int mWidth;
    private int mHeight;
    private String mGender;
    private String mAge;
    private boolean mHasLocation;
    private double mLatitude;
    private double mLongitude;
    private String mBundleId;
    private String mDeviceId;
    private String mLocale;

    public MNGRequestBuilder(Context context, String publisherId, MNGAdType type) {
        mPublisherId = publisherId;
        // type must not be null, since its code is read here.
        mType = type.getType();
        mBundleId = context.getPackageName();
        // The device id and the locale are read once, at construction, so a later change of the
        // device locale does not reach this request.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mLocale = Locale.getDefault().toString();
    }

    public void setSize(MNGAdSize size) {
        // A null size keeps the earlier width and height, which are zero if none was set; getUrl
        // then leaves out w and h.
        if (size != null) {
            mWidth = size.getWidth();
            mHeight = size.getHeight();
        }
    }

    public void setGender(MNGGender gender) {
        // A null gender clears the value, so the g parameter is dropped.
        mGender = gender != null ? gender.getGender() : null;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public void setLocation(Location location) {
        // The flag tells "no location" apart from a real position at 0,0, which the coordinates
        // alone could not. A null location keeps the old coordinates but stops them being sent.
        mHasLocation = location != null;
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getUrl() {
        Uri.Builder builder = Uri.parse(AD_SERVER_URL).buildUpon()
                .appendQueryParameter("s", mPublisherId)
                .appendQueryParameter("type", mType);
        // Both sides must be positive: a width of 320 with a height of 0 sends neither w nor h.
        if (mWidth > 0 && mHeight > 0) {
            builder.appendQueryParameter("w", String.valueOf(mWidth))
                    .appendQueryParameter("h", String.valueOf(mHeight));
        }
        if (mGender != null) {
            builder.appendQueryParameter("g", mGender);
        }
        if (mAge != null) {
            builder.appendQueryParameter("age", mAge);
        }
        if (mHasLocation) {
            // Coordinates are written with String.valueOf, so 48.85 becomes "48.85"; Uri.Builder
            // percent-encodes every value.
            builder.appendQueryParameter("lat", String.valueOf(mLatitude))
                    .appendQueryParameter("lon", String.valueOf(mLongitude));
        }
        builder.appendQueryParameter("bundle", mBundleId)
                .appendQueryParameter("uid", mDeviceId)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("osv", Build.VERSION.RELEASE)
                .appendQueryParameter("locale", mLocale);
        return builder.build().toString();
    }

    /**
     * The fields are read in the same order writeToParcel writes them. A new field must take the
     * same position in both methods, or every later field is read wrongly.
     */
    protected MNGRequestBuilder(Parcel in) {
        mPublisherId = in.readString();
        mType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mGender = in.readString();
        mAge = in.readString();
        // The location flag travels as one byte: 1 for true, 0 for false.
        mHasLocation = in.readByte() != 0;
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mBundleId = in.readString();
        mDeviceId = in.readString();
        mLocale = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPublisherId);
        dest.writeString(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mGender);
        dest.writeString(mAge);
        dest.writeByte((byte) (mHasLocation ? 1 : 0));
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mBundleId);
        dest.writeString(mDeviceId);
        dest.writeString(mLocale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MNGRequestBuilder> CREATOR = new Parcelable.Creator<MNGRequestBuilder>() {
        @Override
        public MNGRequestBuilder createFromParcel(Parcel in) {
            return new MNGRequestBuilder(in);
        }

        @Override
        public MNGRequestBuilder[] newArray(int size) {
            return new MNGRequestBuilder[size];
        }
    };
}
