/*
 * Opens the about screen and checks that its content shows the app name and the version text and
 * that its bar title reads About. It then presses home and expects the screen to finish.
 */
package com.pelrenex.fireplayer.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutPlayerTest {

    @Test
    public void showsTheAppNameAndVersionAndGoesBackUp() {
        AboutPlayer activity = Robolectric.setupActivity(AboutPlayer.class);

        List<String> texts = new ArrayList<>();
        // Texts are gathered from the whole content view, so the name and version may sit anywhere
        // under it.
        collectTexts(activity.findViewById(android.R.id.content), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.app_name)));
        assertTrue(texts.toString(), texts.contains("Version 1.0"));
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Walks depth first; a TextView, including subclasses such as Button, adds its text and is not
     * searched further.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
