package com.pelrenex.fireplayer.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PSongs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the library tests do as a user would: open a tab, tap rows, pick menu items, follow screens. */
final class User {

    private User() {
    }

    /** The list of a main screen tab, once it shows this many rows. */
    static RecyclerView tab(MainActivity activity, int page, int listId, int rows) {
        final RecyclerView list = Start.tabList(activity, page, listId);
        assertTrue("rows on tab " + page, Start.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 20000));
        return list;
    }

    /** A list's row as it is laid out on the screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Start.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        Start.idle();
    }

    /** A finger held on the view until the long press fires and lifted 50 ms after, as a user long-presses. */
    static void longPress(View view) {
        long time = SystemClock.uptimeMillis();
        int held = ViewConfiguration.getLongPressTimeout() + 50;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Lifted on the main thread at that time, before what the long press starts runs on.
        view.postDelayed(() -> view.dispatchTouchEvent(
                MotionEvent.obtain(time, time + held, MotionEvent.ACTION_UP, 1, 1, 0)), held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        Start.idle();
    }

    /** Taps the row's overflow image and picks the item from the menu that opens. */
    static void rowMenu(RecyclerView list, int position, int overflowId, int itemId) {
        row(list, position).findViewById(overflowId).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        Start.idle();
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        Start.idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    /** Opens the screen the activity has just started. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return opened(from, screen).get();
    }

    /** Opens the screen the activity has just started, under a controller that can rotate it. */
    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Start.idle();
        return controller;
    }

    /** The title of the song the player is on. */
    static String playing() {
        return Start.service.getSongs().get(Start.service.getmPosition()).getTitle();
    }

    /** The first text of each row of a list. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String row : Start.rows(list)) names.add(row.split(" \\| ")[0]);
        return names;
    }

    /** Whether the image shows a picture, not the empty artwork. */
    static boolean showsArt(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && !showsEmptyArtwork(image);
    }

    static boolean showsEmptyArtwork(ImageView image) {
        Bitmap empty = ((BitmapDrawable) ContextCompat.getDrawable(image.getContext(), R.drawable.empty_artwork)).getBitmap();
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(empty);
    }

    static List<String> titles(List<PSongs> songs) {
        List<String> titles = new ArrayList<>();
        for (PSongs song : songs) titles.add(song.getTitle());
        return titles;
    }

    /** The titles of the songs MediaStore still has. */
    static List<String> mediaStoreTitles() {
        List<String> titles = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.TITLE},
                null, null, MediaStore.Audio.Media.TITLE);
        while (cursor.moveToNext()) titles.add(cursor.getString(0));
        cursor.close();
        return titles;
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** A finger put down on the bar at the fraction of its length and lifted. */
    static void tap(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        Start.idle();
    }

    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        if (type.isInstance(view)) views.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return views;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
