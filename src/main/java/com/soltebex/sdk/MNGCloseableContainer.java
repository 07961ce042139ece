package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.util.MNGAdClosePosition;

/**
 * MNGCloseableContainer adds a close button to a view. 
 * The position of the close button is specified by the {@link MNGAdClosePosition} enum.
 * Positions other than TOPLEFT, BOTTOMLEFT and BOTTOMRIGHT place the button in the top-right corner.
 */
public class MNGCloseableContainer extends RelativeLayout {

    private OnCloseListener mOnCloseListener;
    private MNGCloseButton mCloseButton;
    private MNGAdClosePosition mClosePosition;

    public MNGCloseableContainer(Context context, MNGAdClosePosition closePosition) {
        super(context);

        mClosePosition = closePosition;

        // Full-size view at index 0 that swallows touches under the ad, so nothing behind the
        // container reacts.
        View dumyView = new View(getContext());
        dumyView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // consume all touches so they don't reach views behind the container
				return true;
			}
        });

        super.addView(dumyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mCloseButton = new MNGCloseButton(getContext());
        // Hidden until showCloseButton's delay runs out or setVisibility(true) is called.
        mCloseButton.setVisibility(INVISIBLE);
        super.addView(mCloseButton, createLayoutParams(closePosition));
        mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
			}
        });
    }

    @Override
    public void addView(View child) {
        // Index 1 keeps added children above the touch blocker at 0 and below the close button,
        // which the inserts push to the end.
        super.addView(child, 1); // Place child below the close button in z-order
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 1, params); // Place child below the close button in z-order
    }

    public void setVisibility(boolean visible) {
        if (visible) {
            // Resets the layout to the plain corner position, clearing margins left by
            // applyCloseRegionBounds.
            mCloseButton.setLayoutParams(createLayoutParams(mClosePosition));
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.GONE);
        }
    }

    private LayoutParams createLayoutParams(MNGAdClosePosition closePosition) {
    	LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, 
    			LayoutParams.WRAP_CONTENT);

        switch (closePosition) {
            case TOPLEFT:
                layout.addRule(ALIGN_PARENT_TOP);
                layout.addRule(ALIGN_PARENT_LEFT);
                break;
            case BOTTOMLEFT:
                layout.addRule(ALIGN_PARENT_BOTTOM);
                layout.addRule(ALIGN_PARENT_LEFT);
                break;
            case BOTTOMRIGHT:
                layout.addRule(ALIGN_PARENT_BOTTOM);
                layout.addRule(ALIGN_PARENT_RIGHT);
                break;
            default:
                layout.addRule(ALIGN_PARENT_TOP);
                layout.addRule(ALIGN_PARENT_RIGHT);
                break;
        }

        return layout;
    }

    public void showCloseButton(int closeAppearanceDelay) {
        postDelayed(new Runnable() {
			@Override
			public void run() {
				mCloseButton.setVisibility(View.VISIBLE);
			}
        }, closeAppearanceDelay);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    public boolean isCloseVisible() {
        return mCloseButton.isShown();
    }

    /**
     * applyCloseRegionBounds positions the close button at closePosition relative to a region
     * (resizeRect) that may hang off one or more of the container's bounds (maxRect).
     * resizeRect is clipped to maxRect in place, and the button margins are set to the
     * distance the region hung off each side. The button is then made visible.
     **/
    public void applyCloseRegionBounds(MNGAdClosePosition closePosition, Rect resizeRect, Rect maxRect) {
        Rect workingCopy = new Rect(resizeRect);
        resizeRect.intersect(maxRect);
        // Margins equal the overhang on each side; e.g. region left -20 in a max rect with left 0
        // gives a left margin of 20. If the rects don't intersect, resizeRect is left unchanged
        // and every margin is 0.
        int leftMargin = Math.abs(workingCopy.left - resizeRect.left);
        int topMargin = Math.abs(workingCopy.top - resizeRect.top);
        int rightMargin = Math.abs(workingCopy.right - resizeRect.right);
        int bottomMargin = Math.abs(workingCopy.bottom - resizeRect.bottom);

        LayoutParams layout = createLayoutParams(closePosition);
        layout.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        mCloseButton.setLayoutParams(layout);
        mCloseButton.setVisibility(View.VISIBLE);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
