package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.PublishActivity;

/**
 * Dialog form of the PublishActivity
 */
public class PubishDialog extends PublishActivity
{
      
}
