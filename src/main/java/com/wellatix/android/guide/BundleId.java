/*
 * Shared string keys for intent extras and bundles, grouped by prefix for travel content, image
 * viewing, screen flags, map, audio, and refresh or search actions. There is also a base location
 * for content images and a logging switch. A sending screen and a reading screen must use the same
 * constant, so renaming a value changes both ends together.
 */
package com.wellatix.android.guide;

public class BundleId {

	public static final String TLC_CONTEXT = "tlc.displaycontext";
	/**
	 * TLC_ITEM carries the travel item that a comment refers to, and TLC_COMMENT_ITEM carries the
	 * comment item itself. CommentNewActivity reads both from its launching intent.
	 */
	public static final String TLC_ITEM = "tlc.travelitem";
	public static final String TLC_RESOURCE_ID = "tlc.resourceid";
	public static final String TLC_TITLE = "tlc.title";
	public static final String TLC_COMMENT_ITEM = "tlc.ctravelitem";
	public static final String TLC_EDIT_TEXT = "tlc.edit.text";
	public static final String TLC_EDIT_HEADLINE = "tlc.edit.headline";
	public static final String TLC_EDIT_WEBSITE = "tlc.edit.website";
	public static final String TLC_EDIT_PHONE = "tlc.edit.phone";
	public static final String TLC_EDIT_EMAIL = "tlc.edit.email";
	public static final String TLC_MENU_REF = "tlc.menureference";
	public static final String TLC_SCREEN_TYPE = "tlc.screentype";
	public static final String TLC_IMAGEITEM = "tlc.travelimageitem";

	public static final String IMP_POSITION = "imp.position";
	public static final String IMP_RESOURCEID = "imp.resourceid";
    public static final String WEB_URL = "web_url";

    public static final String FLAG_SEARCHENABLED = "search.enabled";
    public static final String FLAG_FASTSCROLLENABLED = "fastscroll.enabled";
    public static final String FLAG_LOCATIONENABLED = "location.enabled";

    public static final String MAP_SHOW_FILTER = "show_filter";
    
    public static final String AUDIO_FORCE_PLAY = "audio.forceplay";
    public static final String AUDIO_FINISH_MODE = "audio.finishmode";

    public static final String ACTION_REFRESH = "action.refresh";
    public static final String ACTION_SEARCH = "action.search";
    
    public static final String IMAGE_URL = "http://install.guide.example/content/";
    
    public static final String MYGUIDE_CATEGORY = "myguide.category";

    public static final boolean LOG_ENABLED = true;

}
