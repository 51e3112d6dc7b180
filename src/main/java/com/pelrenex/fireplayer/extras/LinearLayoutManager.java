package com.pelrenex.fireplayer.extras;

import android.content.Context;

/**
 * A vertical list layout manager; the support library's one under the project's name.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
