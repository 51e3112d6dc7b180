/*
 * Launches the main screen through Start and taps three drawer items in turn, checking that each
 * starts its screen: folders, settings, then about.
 */
package com.pelrenex.fireplayer.activities;

import android.support.design.widget.NavigationView;

import com.pelrenex.fireplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Stops the host that prepare installed, after each test.
     */
    @After
    public void stopHost() {
        Start.host.stop();
    }

    @Test
    public void drawerItemsOpenFoldersSettingsAndAbout() throws Exception {
        Start.prepare();
        MainActivity activity = Start.launch().get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);

        int[] items = {R.id.folders, R.id.settings, R.id.about};
        Class<?>[] screens = {FileListActivity.class, SettingsActivity.class, AboutPlayer.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's item handler as a tap would. The queue of
            // started activities is read in order, so items and screens must line up by index.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Start.idle();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
