/*
 * Tablet dialog version of the comment detail activity. After the parent's setup it shows the
 * header bar with the activity title, and it leaves the footer empty. It builds the image header
 * from the item's image name, falling back to a default image. Editing and publishing comments
 * open dialog activities with request code 2.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;

public class TravelCommentDetailDialogTablet extends TravelCommentDetailActivity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		
		super.onCreate(icicle);
		
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		
		TextView titleTextView = (TextView) this.findViewById(R.id.title);
		// The activity's own title is shown in the dialog header.
		titleTextView.setText(this.getTitle());
	}
	
	@Override
	protected void initFooter()
	{
	}

	@Override
	public void initDetailHeader()
	{
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
			
		boolean aShowImage;
		if (mTravelItem.getImage() != null)
		{
			// Loads "<image>.jpg" through ResourceLoader. If that returns null, the default image
			// is shown; image names containing "comment" are also fetched by ImageReceiver from
			// COMMENTS_URL plus the same file name, into this view.
			Bitmap bm = ResourceLoader.getBitmap(mTravelItem.getImage() +".jpg", this);
	
			
			if (bm == null)
			{
				bm = ResourceLoader.getBitmap("defaultbild.jpg", this);
				
				// comment images are fetched from the server
				if(mTravelItem.getImage().indexOf("comment") != -1){
					new ImageReceiver(ImageReceiver.COMMENTS_URL + mTravelItem.getImage() + ".jpg", this, aImageView, this);	
					}
			}
			
			aImageView.setImageBitmap(bm);
			// Both branches set the tag "min" on the image view.
			aImageView.setTag("min");
			aImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Without a slideshow the single image is shown; otherwise the impressions
					// screen is started.
					if (mTravelItem.getSlideshow() == null)
					{
						showImpressionView(mTravelItem.getImage());
					} else
					{
						startImpressionen();
					}
				}
			});
			aShowImage = true;
		} else
		{
			aImageView.setTag("min");
			Bitmap bm = ResourceLoader.getBitmap("defaultbild.jpg", this);
			
			aImageView.setImageBitmap(bm);
			
			aImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mTravelItem.getSlideshow() == null)
					{
					}
				}
			});
			aShowImage = true;
		}

		if (aShowImage)
		{
			aImageView.setVisibility(ImageView.VISIBLE);
		} else
		{
			aImageView.setVisibility(ImageView.GONE);
		}
	}

	@Override
	protected void showCommentEditView()
	{
		Intent aIntent = new Intent(this, CommentNewDialogActivity.class);
		// The item goes under "tlc.ctravelitem", and the result comes back with request code 2.
		aIntent.putExtra("tlc.ctravelitem", mTravelItem);

		try
		{
		startActivityForResult(aIntent, 2);
		} catch (Exception e)
		{
			// If the first launch throws, the class is re-rooted under this app's package:
			// "x.y.CommentNewDialogActivity" becomes getPackageName() +
			// ".CommentNewDialogActivity". A second failure is not caught.
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(

					aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(), getPackageName()
					+ classNameforIntent);

			startActivityForResult(aIntent, 2);
		}

	
	}

	@Override
	protected void showCommentPublishScreen()
	{
		Intent aIntent = new Intent(this, PublishCommentDialogActivity.class);
		// The item's headline is passed as the "tlc.title" extra.
		aIntent.putExtra("tlc.title", mTravelItem.getHeadline());
		aIntent.putExtra("tlc.travelitem", mTravelItem);
		
		try
		{
			startActivityForResult(aIntent, 2);
		} catch (Exception e)
		{
			// A failure is logged and reported with a short toast. There is no second attempt.
			Log.e(getClass().getName(), "failed to open the publish screen", e);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}
	
}
