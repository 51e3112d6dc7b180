package com.pelrenex.fireplayer.decorations;

import android.content.Context;

/**
 * A divider between list rows; the support library's one under the project's name.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
