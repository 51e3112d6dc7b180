// A stand-in for the library class com.woalk.apps.lib.colorpicker.ColorPickerDialog, written for
// this project from its callers (DemoSettingsActivity): a dialog with a grid of colour swatches,
// built in code, that reports the colour picked to its listener and closes.
package com.woalk.apps.lib.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

/**
 * onCreateDialog builds the grid from the arguments that newInstance stored, so those settings
 * live in the fragment's arguments, while the listener is only a field and is not kept in them.
 * Each swatch reports through onColorSelected, which passes the colour on and dismisses the
 * dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * columns is the number of swatches in a row; size 1 gives large swatches (64dp), any other
     * value small ones (48dp).
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt("title_id", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray("colors");
        int selectedColor = args.getInt("selected_color");
        float density = getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt("size") == 1 ? 64 : 48) * density);
        int margin = (int) (6 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt("columns"));
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (int color : colors) {
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color,
                    color == selectedColor, this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_id"))
                .setView(frame)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) mListener.onColorSelected(color);
        dismiss();
    }
}
