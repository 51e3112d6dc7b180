package com.pelrenex.fireplayer.activities;

import android.app.Fragment;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void tappingResetAiClearsTheTimesPlayed() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        PSQLiteAdapter db = new PSQLiteAdapter(activity);
        PSongs song = new PSongs();
        song.setId(7);
        song.setTitle("Copper Road");
        song.setPath("/sdcard/Music/copper_road.mp3");
        song.setTimesPlayed(5);
        db.putSong(song);

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.settings);
        assertTrue(fragment instanceof SettingsFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());

        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String key = activity.getString(R.string.resetAi);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }

        assertEquals(0, db.getSongs().get(0).getTimesPlayed());
        assertEquals("The AI was reseted to default", ShadowToast.getTextOfLatestToast());
    }
}
