package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.CommentPictureEditActivity;

/**
 * @brief Dialog form of the CommentPictureEditActivity.
 * This activity just extends the default CommentPictureEditActivity-Activity.
 */


public class CommentPictureEditDialog extends CommentPictureEditActivity
{        

}
