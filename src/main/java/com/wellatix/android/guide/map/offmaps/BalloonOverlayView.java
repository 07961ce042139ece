package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * A view representing a MapView marker information balloon.
 * <p>
 * The content is inflated from layout/balloon_map_overlay.xml.
 * </p>
 */
public class BalloonOverlayView extends FrameLayout
{
  
  private LinearLayout layout;
  private TextView title;
  private TextView snippet;
  

  /**
   * Create a new BalloonOverlayView.
   * 
   * @param context - The activity context.
   * @param balloonBottomOffset - The bottom padding (in pixels) to be applied when rendering this view.
   */
  public BalloonOverlayView(Context context, int balloonBottomOffset) {
    super(context);
    
    // Left and right padding are fixed at 10 pixels. Only the bottom padding comes from the
    // caller.
    setPadding(10, 0, 10, balloonBottomOffset);
    
    layout = new LinearLayout(context);
    layout.setVisibility(VISIBLE);
    
    LayoutInflater inflater = LayoutInflater.from(context);
    // With layout as root, the inflated content is attached to it and v is layout itself, so the
    // lookups below search the balloon.
    View v = inflater.inflate(R.layout.balloon_map_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // NO_GRAVITY places the content at the top-left inside the padding.
    params.gravity = Gravity.NO_GRAVITY;
    addView(layout, params);
  }
  
  /**
   * Sets the view data from a given overlay item.
   * 
   * @param item - The overlay item containing the relevant view data (title and snippet).
   */
  public void setData(OverlayItem item) {
    // This is shown again on every call. A null title or snippet is hidden with GONE, freeing its
    // space, while empty text stays visible.
    layout.setVisibility(VISIBLE);
    if (item.getTitle() != null) {
      title.setVisibility(VISIBLE);
      title.setText(item.getTitle());
    } else {
      title.setVisibility(GONE);
    }
    if (item.getSnippet() != null) {
      snippet.setVisibility(VISIBLE);
      snippet.setText(item.getSnippet());
    } else {
      snippet.setVisibility(GONE);
    }
  }
}
