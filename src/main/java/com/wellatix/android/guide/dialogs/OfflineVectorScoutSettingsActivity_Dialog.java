/*
 * Inherits OfflineVectorScoutSettingsActivity unchanged and adds no members of its own.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.OfflineVectorScoutSettingsActivity;

public class OfflineVectorScoutSettingsActivity_Dialog extends OfflineVectorScoutSettingsActivity {
}
