/*
 * Inherits InternalUpdateActivity unchanged and declares no members of its own.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.InternalUpdateActivity;

public class InternalUpdateDialogActivity extends InternalUpdateActivity {
}
