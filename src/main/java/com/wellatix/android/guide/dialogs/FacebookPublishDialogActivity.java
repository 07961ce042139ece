package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.FacebookPublishActivity;

/**
 * This activity just extends the default FacebookPublishActivity-Activity
 * as its dialog form.
 */

public class FacebookPublishDialogActivity extends FacebookPublishActivity
{      
}
