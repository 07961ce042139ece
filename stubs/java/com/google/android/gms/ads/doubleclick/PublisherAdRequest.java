package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherAdRequest: the targeting of a request, kept and
 * not used for the stand-in's answers.
 */
public final class PublisherAdRequest {

    private final List<String> mKeywords;

    private PublisherAdRequest(Builder builder) {
        mKeywords = builder.mKeywords;
    }

    public static final class Builder {
        private final List<String> mKeywords = new ArrayList<String>();

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
