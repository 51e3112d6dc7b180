/*
 * Launches the main screen and checks that its tab strip holds six tabs, that the third tab reads
 * Artists, and that tapping that tab moves the pager to page 2.
 */
package com.pelrenex.fireplayer.jobs;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void theTabStripShowsTheSixPagesAndATapOpensOne() throws Exception {
        Start.prepare();
        MainActivity activity = Start.launch().get();
        // The strip is the first child of the tabs view, and it holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);

        assertEquals(6, strip.getChildCount());
        // Upper-cased so the check passes in whatever case the label is drawn.
        assertEquals("ARTISTS", ((TextView) strip.getChildAt(2)).getText().toString().toUpperCase());
        strip.getChildAt(2).performClick();
        // Advances the main looper's clock by one second so the work posted for the page change
        // runs before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        Start.host.stop();
    }
}
