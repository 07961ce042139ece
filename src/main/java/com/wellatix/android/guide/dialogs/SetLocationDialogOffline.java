package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.SetLocationActivityOffline;

public class SetLocationDialogOffline extends SetLocationActivityOffline
{
   
    
}
