// A stand-in for the library class com.woalk.apps.lib.colorpicker.ColorPickerSwatch, written for
// this project from its callers (DemoSettingsActivity): one round colour swatch, drawn in code,
// for ColorPickerDialog, with a white dot on the selected colour; tapping it reports its colour.
package com.woalk.apps.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final boolean mChecked;
    private final OnColorSelectedListener mListener;

    public ColorPickerSwatch(Context context, int color, boolean checked,
                             OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mChecked = checked;
        mListener = listener;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mChecked) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 6f, paint);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onColorSelected(mColor);
    }
}
