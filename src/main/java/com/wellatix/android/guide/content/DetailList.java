package com.wellatix.android.guide.content;

/**
 * Data class containing the details of information covered within the detail screen. 
 */
public class DetailList {

	/**
	 * Any value other than -1 renders the row as plain text with its header hidden; -1 selects the
	 * list-style layouts.
	 */
	int mHeaderId;
	
	String mContent;
	
	String mPicture;

	public DetailList(int pHeaderId, String pContent, String pPicture) {
		mHeaderId = pHeaderId;
		mContent = pContent;
		mPicture = pPicture;
	}
}
