// A stand-in for the library view com.fenjuly.mylibrary.SpinnerLoader, written for this project
// from its callers (activity_search's loader, SearchActivity): a loading indicator drawn in code,
// a ring of points that fade around it and turn while the view is attached to a window.
package com.fenjuly.mylibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SpinnerLoader extends View {

    private static final int POINTS = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private int mStep;

    public SpinnerLoader(Context context) {
        this(context, null);
    }

    public SpinnerLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    public void setPointcolor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One turn a second, moving a point at a time.
        mAnimator = ValueAnimator.ofInt(0, POINTS);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue() % POINTS;
                if (step != mStep) {
                    mStep = step;
                    invalidate();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float pointRadius = size / 10;
        float ringRadius = size / 2 - pointRadius;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int alpha = mPaint.getAlpha();
        for (int i = 0; i < POINTS; i++) {
            // The leading point is opaque and the ones behind it fade out.
            int age = (mStep - i + POINTS) % POINTS;
            mPaint.setAlpha(alpha * (POINTS - age) / POINTS);
            double angle = 2 * Math.PI * i / POINTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), pointRadius, mPaint);
        }
        mPaint.setAlpha(alpha);
    }
}
