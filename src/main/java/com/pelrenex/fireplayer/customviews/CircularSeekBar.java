package com.pelrenex.fireplayer.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn as a ring. Progress runs clockwise from the top, from 0 to a max of 100, and a
 * touch on the ring sets it by angle.
 */
public class CircularSeekBar extends View {

    private static final int MAX = 100;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circleProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    private final float strokeWidth, pointerRadius, defaultSize;
    private int progress;
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 4 * density;
        pointerRadius = 10 * density;
        defaultSize = 200 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.LTGRAY);
        circleProgressPaint.setStyle(Paint.Style.STROKE);
        circleProgressPaint.setStrokeWidth(strokeWidth);
        circleProgressPaint.setColor(Color.DKGRAY);
        pointerPaint.setColor(Color.DKGRAY);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCircleProgressColor(int color) {
        circleProgressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != this.progress) {
            this.progress = progress;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize((int) defaultSize, widthMeasureSpec),
                resolveSize((int) defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - pointerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = getRadius();
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float sweep = 360f * progress / MAX;
        canvas.drawArc(circleRect, -90, sweep, false, circleProgressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring, within a pointer's width of it, starts tracking.
                if (Math.abs(Math.hypot(dx, dy) - getRadius()) > pointerRadius * 2) {
                    return false;
                }
                tracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromAngle(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressFromAngle(dx, dy);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * The top of the ring is 0 and angles grow clockwise, so the right side is a quarter of max.
     */
    private void setProgressFromAngle(float dx, float dy) {
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        setProgress((int) Math.round(degrees / 360 * MAX), true);
    }
}
