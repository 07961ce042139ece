// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): the Activity
// that hosts a MapView; written from the app's callers.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
