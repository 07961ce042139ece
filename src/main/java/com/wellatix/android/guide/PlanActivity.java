package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.wellatix.android.guide.tlc.TravelItem;

public class PlanActivity extends Activity {
    private TravelItem mTravelItem;
	public int zoomFaktorSmalldisplay = 35;
	public int zoomFaktorHdpidisplay = 50;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        mTravelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
        final WebView aWebview = (WebView) this.findViewById(R.id.webview);
        
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int initScaleValue = zoomFaktorHdpidisplay;
        if( metrics.heightPixels < 480 && metrics.widthPixels < 480) {
        	initScaleValue = zoomFaktorSmalldisplay;
        }
        aWebview.setInitialScale(initScaleValue);
        aWebview.getSettings().setBuiltInZoomControls(true);
        aWebview.getSettings().setUseWideViewPort(true);
        String aHtmlFile = mTravelItem.getImage();
        if( aHtmlFile.endsWith(".pdf")) {
            aHtmlFile = aHtmlFile.substring(0, aHtmlFile.length() - ".pdf".length());
        }

        aWebview.loadUrl("file:///android_asset/" + aHtmlFile + ".html");
    }
}
