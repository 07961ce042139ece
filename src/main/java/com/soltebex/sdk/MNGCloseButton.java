/*
 * Draws a round close button. onMeasure asks for 30 dp in pixels, and onDraw paints a filled
 * circle and a white cross, both scaled to the smaller side. drawableStateChanged redraws the
 * button so the circle colour follows the pressed state.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import android.view.View;

/**
 * Round close button with an "X", 30 dp square, drawn lighter while pressed.
 */
public class MNGCloseButton extends View {

    private static final int SIZE_DP = 30;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MNGCloseButton(Context context) {
        super(context);
        setClickable(true);
        setContentDescription("Close");
        mCrossPaint.setColor(Color.WHITE);
        mCrossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dp size is scaled by the screen density, so 30 dp at density 2.0 gives 60 px;
        // resolveSize lets the parent's measure spec cap or fix that size.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed colour is chosen in onDraw, so without this invalidate a press would not
        // show until some other redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side keeps the circle inside a non-square area. Each arm reaches a fifth of
        // it and the stroke is a twelfth, so a 60 px button has arms 12 px from the centre and a 5
        // px stroke.
        float size = Math.min(getWidth(), getHeight());
        float centre = size / 2f;
        mCirclePaint.setColor(isPressed() ? 0xff777777 : 0xcc000000);
        canvas.drawCircle(centre, centre, centre, mCirclePaint);
        float arm = size / 5f;
        mCrossPaint.setStrokeWidth(size / 12f);
        canvas.drawLine(centre - arm, centre - arm, centre + arm, centre + arm, mCrossPaint);
        canvas.drawLine(centre + arm, centre - arm, centre - arm, centre + arm, mCrossPaint);
    }
}
