package com.pelrenex.fireplayer.extras;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.CustomApplicationClass;
import com.pelrenex.fireplayer.tasks.BitmapWorkerTask;

import java.lang.ref.WeakReference;

public class Utilities {

    // The app's colours, read by every screen. getAppColors loads them.
    public static int primaryColor;
    public static int primaryDarkColor;
    public static int accentColor;

    public Utilities() {

    }

    /**
     * Loads the app's colours from the default preferences ("PRIMARY_COLOR", "DARK_PRIMARY_COLOR",
     * "ACCENT_COLOR"). Colours never chosen are the theme's own.
     */
    public static void getAppColors() {
        Context context = CustomApplicationClass.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        primaryColor = prefs.getInt("PRIMARY_COLOR", ContextCompat.getColor(context, R.color.colorPrimary));
        primaryDarkColor = prefs.getInt("DARK_PRIMARY_COLOR", ContextCompat.getColor(context, R.color.colorPrimaryDark));
        accentColor = prefs.getInt("ACCENT_COLOR", ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Applies the theme chosen in the settings: "appliedTheme" 0 is light, 1 is dark. Must run
     * before super.onCreate.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getInt("appliedTheme", Constants.LIGHT_THEME) == Constants.DARK_THEME) {
            activity.setTheme(R.style.AppThemeDark);
        } else {
            activity.setTheme(R.style.AppThemeLight);
        }
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public static int convertDpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tints the text cursor. Only API 29 and later let an app reach the cursor drawable; on older
     * versions the cursor keeps the theme's colour.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(color);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }

    /**
     * Decodes the image at the largest power-of-two subsampling that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The task bound to the image view through its AsyncDrawable, or null when none is.
     */
    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * A placeholder drawable that remembers the task loading the real image into its view.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
