// A stand-in for the library class com.turingtechnologies.materialscrollbar.AlphabetIndicator,
// written for this project from its callers: a round bubble, built in code, that MaterialScrollBar
// places beside its handle and fills with the adapter's letter while the handle is dragged.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AlphabetIndicator extends TextView {

    private final GradientDrawable mBackground;
    private final int mSize;

    public AlphabetIndicator(Context context) {
        super(context);
        mSize = (int) (72 * getResources().getDisplayMetrics().density);
        mBackground = new GradientDrawable();
        mBackground.setShape(GradientDrawable.OVAL);
        mBackground.setColor(Color.GRAY);
        setBackground(mBackground);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        setVisibility(View.INVISIBLE);
    }

    int getSize() {
        return mSize;
    }

    void setColor(int color) {
        mBackground.setColor(color);
    }

    /**
     * Shows the letter with the bubble's centre at centerY of the scroll bar, kept inside the bar.
     */
    void show(Character letter, float centerY, int barHeight) {
        setText(letter != null ? String.valueOf(letter) : "");
        float top = centerY - mSize / 2f;
        setTranslationY(Math.max(0, Math.min(top, barHeight - mSize)));
        setVisibility(View.VISIBLE);
    }

    void hide() {
        setVisibility(View.INVISIBLE);
    }
}
