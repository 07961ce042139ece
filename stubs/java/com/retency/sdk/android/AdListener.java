package com.retency.sdk.android;

/**
 * Stand-in for the Retency SDK's AdListener.
 */
public interface AdListener {
    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
