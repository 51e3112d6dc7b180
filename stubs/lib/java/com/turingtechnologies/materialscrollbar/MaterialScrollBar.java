// A stand-in for the library class com.turingtechnologies.materialscrollbar.MaterialScrollBar,
// written for this project from its callers: a draggable scroll handle, drawn in code, that adds
// itself to the RecyclerView's parent RelativeLayout along the list's right edge. The handle
// follows the list's scroll position; dragging it scrolls the list, and an added AlphabetIndicator
// shows the adapter's letter for the position under the handle.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The constructor adds the bar to the list's RelativeLayout parent, aligned to the list's right,
 * top and bottom edges, first giving the list an id if it has none so the layout rules can name
 * it, and it redraws on each list scroll. onDraw places the handle from scrollFraction, or from
 * the drag fraction while dragging, and draws nothing when the list cannot scroll. A touch within
 * 16dp of the handle starts a drag, and dragTo maps the finger's height to a fraction, scrolls the
 * list to the matching position and shows that position's letter in the indicator.
 */
public class MaterialScrollBar extends View {

    private final RecyclerView mRecyclerView;
    private final Paint mTrackPaint = new Paint();
    private final Paint mHandlePaint = new Paint();
    private final int mHandleWidth;
    private final int mHandleHeight;
    private final int mTouchSlop;
    private AlphabetIndicator mIndicator;
    private boolean mDragging;
    private float mDragFraction;

    /**
     * The callers always pass true as the third argument; this stand-in shows the handle in its
     * colour at all times, so the argument changes nothing.
     */
    public MaterialScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        super(context);
        mRecyclerView = recyclerView;
        float density = getResources().getDisplayMetrics().density;
        mHandleWidth = (int) (8 * density);
        mHandleHeight = (int) (48 * density);
        mTouchSlop = (int) (16 * density);
        mTrackPaint.setColor(Color.argb(40, 128, 128, 128));
        mHandlePaint.setColor(Color.GRAY);

        if (recyclerView.getId() == View.NO_ID) recyclerView.setId(View.generateViewId());
        setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (20 * density), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_RIGHT, recyclerView.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, recyclerView.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerView.getId());
        ((RelativeLayout) recyclerView.getParent()).addView(this, params);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void addIndicator(AlphabetIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setColor(mHandlePaint.getColor());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                indicator.getSize(), indicator.getSize());
        params.addRule(RelativeLayout.LEFT_OF, getId());
        params.addRule(RelativeLayout.ALIGN_TOP, mRecyclerView.getId());
        ((RelativeLayout) getParent()).addView(indicator, params);
    }

    public void setHandleColour(int colour) {
        mHandlePaint.setColor(colour);
        if (mIndicator != null) mIndicator.setColor(colour);
        invalidate();
    }

    /**
     * The list's scroll position from 0 (top) to 1 (bottom), or -1 when it cannot scroll.
     */
    private float scrollFraction() {
        int range = mRecyclerView.computeVerticalScrollRange()
                - mRecyclerView.computeVerticalScrollExtent();
        if (range <= 0) return -1;
        return Math.max(0, Math.min(1, mRecyclerView.computeVerticalScrollOffset() / (float) range));
    }

    private float handleTop(float fraction) {
        return fraction * (getHeight() - mHandleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = mDragging ? mDragFraction : scrollFraction();
        if (fraction < 0) return;
        float left = getWidth() - mHandleWidth;
        canvas.drawRect(left, 0, getWidth(), getHeight(), mTrackPaint);
        float top = handleTop(fraction);
        canvas.drawRect(left, top, getWidth(), top + mHandleHeight, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag; others go on to the list below.
                float fraction = scrollFraction();
                if (fraction < 0) return false;
                float top = handleTop(fraction);
                if (event.getY() < top - mTouchSlop || event.getY() > top + mHandleHeight + mTouchSlop) {
                    return false;
                }
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) dragTo(event.getY());
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mIndicator != null) mIndicator.hide();
                invalidate();
                return true;
        }
        return false;
    }

    private void dragTo(float y) {
        int travel = getHeight() - mHandleHeight;
        mDragFraction = travel > 0 ? Math.max(0, Math.min(1, (y - mHandleHeight / 2f) / travel)) : 0;
        invalidate();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int position = Math.round(mDragFraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (mIndicator != null && adapter instanceof INameableAdapter) {
            mIndicator.show(((INameableAdapter) adapter).getCharacterForElement(position),
                    handleTop(mDragFraction) + mHandleHeight / 2f, getHeight());
        }
    }
}
