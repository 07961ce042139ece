package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.MyGuidePictureEditActivity;

/**
 * @brief Dialog form of the MyGuidePictureEditActivity.
 * This activity just extends the default MyGuidePictureEditActivity-Activity.
 */
public class MyGuidePictureEditDialog extends MyGuidePictureEditActivity
{        

}
