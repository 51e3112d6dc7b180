package com.pelrenex.fireplayer.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap render(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void playPauseViewDrawsPlayWhilePausedAndBarsWhilePlaying() {
        PlayPauseView view = new PlayPauseView(context);
        view.setCustomColor(Color.RED);
        view.setmPaintColor(Color.BLACK);

        view.setPlayState(false);
        Bitmap paused = render(view, 100);
        assertEquals(Color.BLACK, paused.getPixel(50, 50));   // inside the triangle
        assertEquals(Color.RED, paused.getPixel(50, 5));      // circle above the icon
        assertEquals(0, paused.getPixel(1, 1));               // outside the circle

        view.setPlayState(true);
        Bitmap playing = render(view, 100);
        assertEquals(Color.RED, playing.getPixel(50, 50));    // gap between the bars
        assertEquals(Color.BLACK, playing.getPixel(35, 50));  // left bar
        assertTrue(view.isClickable());
    }

    @Test
    public void roundedImageViewIsACircle() {
        RoundedImageView view = new RoundedImageView(context);
        view.setBackgroundColor(Color.BLUE);
        Bitmap bitmap = render(view, 100);
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(2, 2));
    }

    @Test
    public void circularSeekBarFollowsTouchesOnTheRing() {
        CircularSeekBar seekBar = new CircularSeekBar(context);
        final List<String> calls = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                calls.add("changed " + progress + " " + fromUser);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                calls.add("stop");
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                calls.add("start");
            }
        });
        seekBar.setProgress(1);
        render(seekBar, 200);
        float density = context.getResources().getDisplayMetrics().density;
        float radius = 100 - 10 * density;

        // A touch in the middle of the ring's hole is ignored.
        assertFalse(touch(seekBar, MotionEvent.ACTION_DOWN, 100, 100));
        // Right of the centre is a quarter turn, the bottom half a turn.
        assertTrue(touch(seekBar, MotionEvent.ACTION_DOWN, 100 + radius, 100));
        touch(seekBar, MotionEvent.ACTION_MOVE, 100, 100 + radius);
        touch(seekBar, MotionEvent.ACTION_UP, 100, 100 + radius);

        assertEquals(50, seekBar.getProgress());
        assertEquals("[changed 1 false, start, changed 25 true, changed 50 true, stop]", calls.toString());
    }

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
