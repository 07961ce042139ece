package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.GetTextActivity;

/**
 * This activity just extends the default GetTextActivity-Activity
 * as its dialog form.
 */
public class GetTextDialogActivity extends GetTextActivity 
{

}
