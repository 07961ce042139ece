/*
 * Wraps ad content in a black, focus-taking RelativeLayout that stops touches from reaching views
 * behind it and puts a close button in one corner. The constructor adds a full-size view that
 * swallows touches at index 0 and the hidden close button after it. The addView overrides insert
 * every later child at index 1, so the close button stays last and is drawn on top. A click on the
 * button, or a released back key, calls the listener's onClose, and leaving the window calls
 * onDetached. The button shows only once the task posted by showCloseButton runs.
 */
package com.soltebex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.util.MNGAdClosePosition;
import com.soltebex.util.MNGDebugLog;

/**
 * Responsible for adding a close button above its contents.
 */
public class MNGCloseableContainer extends RelativeLayout {

    /**
     * The TAG of the class
     */
    private final String TAG = MNGCloseableContainer.class.getSimpleName();
    /** The close button. */
    private MNGCloseButton mCloseButton;
    /** The close listener. */
    private CloseableListener mCloseableListener;

    /**
     * Instantiates a new closable view.
     * 
     * @param context
     *            the context
     * @param closePosition
     *            the close position
     * @param listener
     *            the listener
     */
    public MNGCloseableContainer(Context context, MNGAdClosePosition closePosition, CloseableListener listener) {
        super(context);
        // Taking focus here is what lets dispatchKeyEvent receive the back key while the container
        // is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setBackgroundColor(Color.BLACK);
        // This blank full-size view returns true for every touch, so taps on empty areas are used
        // up here instead of going to views beneath the container.
        View dumyView = new View(getContext());
        dumyView.setOnTouchListener(new View.OnTouchListener() {  
            @SuppressLint("ClickableViewAccessibility")
			@Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return true;  
            }  
        });
        super.addView(dumyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mCloseButton = new MNGCloseButton(getContext());
        // The button starts hidden until showCloseButton runs, and it is added second so that it
        // sits above the blank view.
        mCloseButton.setVisibility(GONE);
        super.addView(mCloseButton, createLayoutParams(closePosition));
        mCloseableListener = listener;
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCloseableListener != null)
                    mCloseableListener.onClose();
            }
        });
    }

    @Override
    public void addView(View child) {
        // Index 1 puts the child above the blank view but below the close button; because each new
        // child goes in at 1, it ends up beneath children added earlier.
        super.addView(child, 1);
        
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 1, params);
        
    }

    /**
     * Creates the layout params.
     * 
     * @param closePosition
     *            the close position
     * @return the relative layout. layout params
     */
    private LayoutParams createLayoutParams(MNGAdClosePosition closePosition) {
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // TOPRIGHT and any value not listed fall to the default, so TOPRIGHT gives
        // ALIGN_PARENT_TOP plus ALIGN_PARENT_RIGHT.
        switch (closePosition) {
        case BOTTOMLEFT:
            layout.addRule(ALIGN_PARENT_BOTTOM);
            layout.addRule(ALIGN_PARENT_LEFT);
            break;
        case BOTTOMRIGHT:
            layout.addRule(ALIGN_PARENT_BOTTOM);
            layout.addRule(ALIGN_PARENT_RIGHT);
            break;
        case TOPLEFT:
            layout.addRule(ALIGN_PARENT_TOP);
            layout.addRule(ALIGN_PARENT_LEFT);
            break;
        default:
            layout.addRule(ALIGN_PARENT_TOP);
            layout.addRule(ALIGN_PARENT_RIGHT);
            break;
        }
        return layout;
    }

    public interface CloseableListener {
        public void onClose();
        public void onDetached();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of the back key are consumed, so nothing else handles it;
        // only the release clicks the close button, so one press closes once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                mCloseButton.performClick();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    /*
     * View state
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MNGDebugLog.d(TAG, "onAttachedToWindow");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        MNGDebugLog.d(TAG, "onDetachedFromWindow");
        // The listener is told before super runs.
        if (mCloseableListener != null)
            mCloseableListener.onDetached();
        super.onDetachedFromWindow();
    }
    
    /**
     * Show close button.
     *
     * @param closeAppearanceDelay the close appearance delay
     */
    public void showCloseButton(int closeAppearanceDelay){
        // A delay of zero or less shows the button at once.
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mCloseButton.setVisibility(View.VISIBLE);
                }
            }, closeAppearanceDelay);
    }

}
