/*
 * Shows the given text as a short toast in the given context.
 */
package com.pelrenex.fireplayer.extras;

import android.content.Context;
import android.widget.Toast;

public class ToasterMessage {

    public static void message(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
