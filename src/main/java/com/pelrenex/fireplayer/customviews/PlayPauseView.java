package com.pelrenex.fireplayer.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause button. It draws a play triangle while paused and two pause bars while playing, in
 * the paint colour (white by default), over a circle of the custom colour (none by default).
 */
public class PlayPauseView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean playing;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
        mCirclePaint.setColor(Color.TRANSPARENT);
        setClickable(true);
    }

    /**
     * True means music is playing, so the pause bars are shown.
     */
    public void setPlayState(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    /**
     * Colour of the play/pause icon.
     */
    public void setmPaintColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the circle behind the icon.
     */
    public void setCustomColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight());
        if (mCirclePaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, size / 2f, mCirclePaint);
        }
        // The icon fills a centred square of half the view's smaller side.
        float half = size / 4f;
        if (playing) {
            canvas.drawRect(cx - half, cy - half, cx - half / 3f, cy + half, mPaint);
            canvas.drawRect(cx + half / 3f, cy - half, cx + half, cy + half, mPaint);
        } else {
            mPath.reset();
            mPath.moveTo(cx - half * 0.75f, cy - half);
            mPath.lineTo(cx - half * 0.75f, cy + half);
            mPath.lineTo(cx + half, cy);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
