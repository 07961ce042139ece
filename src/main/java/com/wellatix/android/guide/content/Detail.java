package com.wellatix.android.guide.content;

/**
 * Data class containing the details of information covered within the detail screen. 
 */
public class Detail {

	/**
	 * -1 means no header; otherwise it holds a string resource id.
	 */
	public int mHeaderId;
	
	String mContent;

	public Detail(int pHeaderId, String pContent) {
		mHeaderId = pHeaderId;
		mContent = pContent;
	}

}
