/*
 * Balloon view that shows an overlay item's title and snippet above a map marker. The constructor
 * inflates the balloon layout into an inner LinearLayout once, and setData then fills or hides the
 * two text views for each item shown.
 */
package com.wellatix.android.guide.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.R;

public class BalloonOverlayView extends FrameLayout
{
  
  private LinearLayout layout;
  
  private TextView title;
  
  private TextView snippet;
  
  public BalloonOverlayView(final Context context,
      final int balloonBottomOffset)
  {
    super(context);
    
    setPadding(10, 0, 10, balloonBottomOffset);
    
    layout = new LinearLayout(context);
    layout.setVisibility(View.VISIBLE);
    
    final LayoutInflater inflater = LayoutInflater.from(context);
    // With a root given, inflate attaches the layout's views to layout and returns layout, so the
    // two lookups below search only inside this balloon.
    final View v = inflater.inflate(R.layout.balloon_map_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    
    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.NO_GRAVITY;
    addView(layout, params);
  }
  
  public void setData(final OverlayItem item)
  {
    layout.setVisibility(View.VISIBLE);
    // A null title or snippet sets its view to GONE so it takes no space; any non-null text, even
    // an empty one, is shown.
    if (item.getTitle() != null)
    {
      title.setVisibility(VISIBLE);
      title.setText(item.getTitle());
    }
    else
    {
      title.setVisibility(GONE);
    }
    if (item.getSnippet() != null)
    {
      snippet.setVisibility(VISIBLE);
      snippet.setText(item.getSnippet());
    }
    else
    {
      snippet.setVisibility(GONE);
    }
  }
}
