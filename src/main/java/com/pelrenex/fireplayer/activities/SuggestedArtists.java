/*
 * Shows suggested artists in a grid whose column count depends on a stored screen-size label and
 * the current orientation. On a fresh start it creates an empty list and adapter, adds a headless
 * SecondProgressFragment and asks it to load artists; results come back through setArtists, which
 * passes them to the adapter. After recreation the list is read back from saved state instead of
 * being loaded again, and the fragment is found by its tag.
 */
package com.pelrenex.fireplayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.adapters.SuggestedArtistsAdapterActivity;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;

import java.util.ArrayList;

public class SuggestedArtists extends AppCompatActivity {

    private SharedPreferences mPrefs;
    private String screenSize;
    private SecondProgressFragment progressFragment;
    private ArrayList<PArtists> artists;
    private SuggestedArtistsAdapterActivity adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_artists);

        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set custom color to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Utilities.primaryColor));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Check if sdk version is L or higher to apply the custom color for status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
            window.setNavigationBarColor(Utilities.primaryColor);
        }

        // SharedPreferences
        mPrefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        // Determine device screen size
        screenSize = mPrefs.getString("ScreenSize", "undefined");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Determine span count for different devices
        int orientation = getResources().getConfiguration().orientation;
        // Columns by label, portrait/landscape: normal 2/4, large 4/6, xlarge 4/8. For example, a
        // large screen in landscape gets 6. Any other label or orientation keeps 2.
        int numberOfColumns = 2;

        if (screenSize.equals("normal")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 2;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 4;
            }
        } else if (screenSize.equals("large")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 4;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 6;
            }
        } else if (screenSize.equals("xlarge")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 4;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 8;
            }
        }

        // A null bundle means a first launch; otherwise the activity is being recreated, as after
        // rotation.
        if (savedInstanceState == null) {
            artists = new ArrayList<>();
            adapter = new SuggestedArtistsAdapterActivity(
                    this,
                    Glide.with(this),
                    artists
            );

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
            progressFragment = new SecondProgressFragment();
            // Added without a container, by tag only, so the recreation branch can find it again.
            getSupportFragmentManager().beginTransaction()
                    .add(progressFragment, "SecondProgressFragment")
                    .commit();
            // Loading starts only on a fresh launch; the recreation branch relies on the saved
            // list instead.
            progressFragment.loadSuggestedArtists(this);

        } else {

            progressFragment = (SecondProgressFragment)
                    getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");
            // Reads the list stored by onSaveInstanceState under the same "Artists" key.
            artists = savedInstanceState.getParcelableArrayList("Artists");
            adapter = new SuggestedArtistsAdapterActivity(
                    this,
                    Glide.with(this),
                    artists
            );
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));

        }
    }

    /**
     * Callback for loaded results. It keeps the list so it can be saved later and hands it to the
     * adapter when one exists.
     */
    public void setArtists(ArrayList<PArtists> artists) {
        this.artists = artists;
        if (adapter != null) {
            adapter.setArtists(artists);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate, and it closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else
        if (id == R.id.action_equalizer) {
            // Launch equalizer activity
            Intent eqIntent = new Intent(this, AudioFxDemo.class);
            startActivity(eqIntent);
        } else {
            // Unhandled items return the superclass result; handled ones fall through to return
            // true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list so a recreated activity can rebuild the grid without starting a
        // new load.
        outState.putParcelableArrayList("Artists", artists);
    }
}
