/*
 * Inflates every layout and menu file found under src/main/res under both the light and dark app
 * themes, measuring each layout as well. It records each failure instead of stopping at the first,
 * so one run reports them all.
 */
package com.pelrenex.fireplayer;

import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every layout and menu of src/main/res inflates, and every layout measures, under both app themes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutAndMenuInflatesWithBothThemes() throws Exception {
        List<String> failures = new ArrayList<>();
        // Each resource is inflated once per theme, so a file that fails under both themes is
        // listed twice.
        for (int theme : new int[]{R.style.AppThemeLight, R.style.AppThemeDark}) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            for (String file : new File("src/main/res/layout").list()) {
                // The file name without .xml is looked up as a field of R.layout by reflection; a
                // file with no matching field throws and is recorded like any inflate error.
                String name = file.replace(".xml", "");
                try {
                    // Passing a parent with attachToRoot false gives the root layout parameters
                    // from that parent without adding the view to it.
                    View view = LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null),
                            new FrameLayout(context), false);
                    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                } catch (Exception e) {
                    failures.add(name + ": " + e);
                }
            }
            for (String file : new File("src/main/res/menu").list()) {
                String name = file.replace(".xml", "");
                try {
                    new SupportMenuInflater(context).inflate(R.menu.class.getField(name).getInt(null),
                            new MenuBuilder(context));
                } catch (Exception e) {
                    failures.add(name + ": " + e);
                }
            }
        }
        // Comparing with an empty list puts every recorded failure in the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
