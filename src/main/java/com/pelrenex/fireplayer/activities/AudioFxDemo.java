/*
 * Shows the equalizer controls of a bound music service: a preset spinner, one seek bar per
 * equalizer band, a bass boost bar and a button that opens a dialog to save the current levels as
 * a custom preset. onCreate starts and binds the service, and the band controls are built only
 * when the binding arrives, because they read the band count, level range and preset names from
 * the service's equalizer. The toolbar switch stores "EQStatus" and enables or disables the
 * generated controls. Band bars get view ids 0 to bands-1, so the spinner listener, the add
 * button, finish and onTrimMemory can look them up by id. The counters checkSpinner and checkBars
 * keep the setup-time selection and setProgress calls from changing the equalizer, and a broadcast
 * receiver keeps the spinner list in step with presets changed elsewhere.
 */
package com.pelrenex.fireplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.dialogs.CreatePresetDialog;
import com.pelrenex.fireplayer.dialogs.CustomPresetsDialog;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.services.MusicService;

import java.io.File;
import java.util.ArrayList;

public class AudioFxDemo extends AppCompatActivity
{
    private static final String TAG = "AudioFxDemo";
    private static final float VISUALIZER_HEIGHT_DIP = 50f;

    /**
     * Stays null until onCreateOptionsMenu inflates the menu and takes the switch from its action
     * view.
     */
    private SwitchCompat EQController = null;

    private ScrollView scroll;
    /**
     * mLinearLayout is created in onCreate and holds every control that the switch enables or
     * disables, while mainLinearLayout, from the layout file, also holds the add-preset button, so
     * that button is never disabled.
     */
    private LinearLayout mainLinearLayout, mLinearLayout;
    /**
     * Null until onServiceConnected runs, and setupEqualizerFxAndUI dereferences it without a
     * check.
     */
    private MusicService musicService;
    /**
     * Set on connect and cleared on disconnect, and onDestroy unbinds only while it is true.
     */
    private boolean musicServiceConnected;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Null until setupEqualizerFxAndUI builds it, which is why the broadcast receiver checks it
     * before editing the list.
     */
    private ArrayAdapter<String> presetsAdapter = null;

    /**
     * checkSpinner counts spinner selections. checkBars is raised once per band during setup, so
     * it equals bands afterwards, and each touch start raises it again, so band bars write to the
     * equalizer only after the first touch.
     */
    private short checkSpinner, checkBars;
    /**
     * Mirrors the "CUSTOMFQ" preference: true once the user has dragged a band bar, false again
     * after a preset is chosen from the spinner.
     */
    private boolean customFq;
    private FloatingActionButton addPresetButton;
    private Toolbar toolbar;
    /**
     * 16 dp in pixels, set in onCreate and used as the margin of the controls container and of the
     * add button.
     */
    private int fab_margin_px = 0;

    private ServiceConnection musicServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();

            musicServiceConnected = true;

            // The controls can only be built once the service is available, so they are built here
            // and not in onCreate; this runs on each connection callback.
            setupEqualizerFxAndUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag changes, and the musicService reference is kept.
            musicServiceConnected = false;
        }
    };

    @Override
    public void onCreate(Bundle icicle)
    {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it.
        Utilities.onActivityCreateSetTheme(this);

        super.onCreate(icicle);
        setContentView(R.layout.equalizer_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("PresetAdded");
        filter.addAction("PresetRemoved");
        filter.addAction("PresetRenamed");
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        fab_margin_px = Utilities.convertDpToPx(16, this);

        psqLiteAdapter = new PSQLiteAdapter(this);
        checkSpinner = 0;
        checkBars = 0;

        // Binding with MusicService
        prefs = getSharedPreferences("sharedPreferences", android.content.Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        customFq = prefs.getBoolean("CUSTOMFQ", false);
        Intent musicServiceIntent = new Intent(this, MusicService.class);
        // Starting the service before binding keeps it running after this activity unbinds. The
        // bind intent is the same object with the action "doNothing" set on it.
        startService(musicServiceIntent);
        bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, Context.BIND_AUTO_CREATE);

        // Zero height with weight 1 makes the controls container take the vertical space left in
        // mainLinearLayout.
        LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        mLinearLayoutParams.setMargins(fab_margin_px, fab_margin_px, fab_margin_px, fab_margin_px);

        scroll = (ScrollView) findViewById(R.id.equalizerScrollView);
        // Stretches the scroll view's child to at least the viewport height, so the weighted
        // container can fill the screen.
        scroll.setFillViewport(true);
        mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.addView(mLinearLayout, mLinearLayoutParams);

        // Change action bar color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
        // Status bar colouring needs API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_audio_fx_demo, menu);

        MenuItem switchItem = menu.findItem(R.id.EQController);
        EQController = (SwitchCompat) switchItem.getActionView();

        // On first run the preference is missing and the default false leaves the controls
        // disabled. The call below applies only to children already added when the menu is
        // created.
        if(prefs.getBoolean("EQStatus", false))
        {
            EQController.setChecked(true);
            switchColor(EQController, true);
            setViewAndChildrenEnabled(mLinearLayout, true);
        }
        else
        {
            EQController.setChecked(false);
            switchColor(EQController, false);
            setViewAndChildrenEnabled(mLinearLayout, false);
        }

        EQController.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                switchColor(EQController, isChecked);

                if(isChecked)    // If equalizer is switched on, then enable all views and children
                {
                    prefsEditor.putBoolean("EQStatus", true);
                    prefsEditor.apply();

                    setViewAndChildrenEnabled(mLinearLayout, true);

                    // The switch can be toggled before the service connects; in that case only the
                    // preference is stored, and it is read again the next time the menu is built.
                    if(musicService != null) musicService.enableOrDisableEqualizer(true);
                }
                else
                {
                    prefsEditor.putBoolean("EQStatus", false);
                    prefsEditor.apply();

                    setViewAndChildrenEnabled(mLinearLayout, false);

                    if(musicService != null) musicService.enableOrDisableEqualizer(false);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * MULTIPLY blends the filter colour into the drawables: the thumb takes the accent colour when
     * on and gray when off, and the track is light gray when on and dark gray when off.
     */
    private void switchColor(SwitchCompat switchCompat, boolean checked)
    {
        // Change switch color
        switchCompat.getThumbDrawable().setColorFilter(checked ? Utilities.accentColor : Color.GRAY, PorterDuff.Mode.MULTIPLY);
        switchCompat.getTrackDrawable().setColorFilter(!checked ? Color.DKGRAY : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);    // TrackColor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // Up navigation goes through finish(), which is overridden below to save the band bar
        // levels.
        if(item.getItemId() == android.R.id.home) finish();
        else if(item.getItemId() == R.id.edit_presets)
        {
            CustomPresetsDialog presetsDialog = new CustomPresetsDialog();
            presetsDialog.show(getSupportFragmentManager(), "CustomPresetsDialog");
        }
        else result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Walks the view tree depth first and sets the same enabled state on the view and on every
     * descendant.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled)
    {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    } // End of setViewAndChildrenEnabled()

    /**
     * Builds the preset spinner, the band bars, the bass bar and the add button from the service's
     * equalizer; it needs musicService to be non-null, which onServiceConnected ensures.
     */
    private void setupEqualizerFxAndUI()
    {
        // Create a ShapeDrawable round-rect object
        ShapeDrawable seekBarProgressDrawable;
        float[] outerRadii = new float[]{5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};
        seekBarProgressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        seekBarProgressDrawable.getPaint().setColor(Utilities.accentColor);

        // Clip the drawable to get the ClipDrawable
        new ClipDrawable(seekBarProgressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Create a ShapeDrawable oval object
        ShapeDrawable seekBarThumbDrawable;

        int mShapeSize = Utilities.convertDpToPx(12, this);    // Shape size [12 dp in px]

        seekBarThumbDrawable = new ShapeDrawable(new OvalShape());
        seekBarThumbDrawable.getPaint().setColor(Utilities.accentColor);
        seekBarThumbDrawable.setIntrinsicHeight(mShapeSize);
        seekBarThumbDrawable.setIntrinsicWidth(mShapeSize);

        // Spinner positions 0 to n-1 are the equalizer's built-in presets, and the custom presets
        // follow in database order; with 5 built-in presets, the first custom preset is at
        // position 5.
        ArrayList<String> presets = new ArrayList<>();
        // Create array list for the presets names and add them to the array list
        for(short i = 0; i < musicService.getmEqualizer().getNumberOfPresets(); i++)
        {
            presets.add(musicService.getmEqualizer().getPresetName(i));
        }

        // Get presets into an array
        final ArrayList<String> customPresets = psqLiteAdapter.getPresets();
        // Custom presets are stored as file paths, and the label is the file name with every
        // ".txt" removed, so "/x/Rock.txt" shows as "Rock".
        for(String presetsPath : customPresets) presets.add(new File(presetsPath).getName().replace(".txt", ""));

        presetsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presets);
        final Spinner presetsSpinner = new Spinner(this);
        presetsSpinner.setAdapter(presetsAdapter);

        TextView eqTextView = new TextView(this);
        eqTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        eqTextView.setText("Set presets");

        mLinearLayout.addView(eqTextView);
        mLinearLayout.addView(presetsSpinner);

        final short bands = musicService.getmEqualizer().getNumberOfBands();
        // Android equalizer levels are in millibels, so a range of -1500 to 1500 means -15 dB to
        // +15 dB.
        final short minEQLevel = musicService.getmEqualizer().getBandLevelRange()[0]; //Lower limit frequency bands
        final short maxEQLevel = musicService.getmEqualizer().getBandLevelRange()[1]; //Upper limit frequency bands

        for(short i = 0; i < bands; i++)
        {
            final short band = i;
            // After the loop checkBars equals bands, and the listeners compare against that.
            checkBars++;

            TextView freqTextView = new TextView(this);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The centre frequency comes in milliHertz and integer division turns it into Hz, so
            // 60000 becomes "60 Hz".
            freqTextView.setText((musicService.getmEqualizer().getCenterFreq(band) / 1000)
                    + " Hz");

            mLinearLayout.addView(freqTextView);

            LinearLayout seekLinearLayout = new LinearLayout(this);
            seekLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView minDbTextView = new TextView(this);
            minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Millibels divided by 100 give whole decibels, so -1500 shows as "-15 dB".
            minDbTextView.setText((minEQLevel / 100) + " dB");

            TextView maxDbTextView = new TextView(this);
            maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            maxDbTextView.setText((maxEQLevel / 100) + " dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;

            SeekBar bar = new SeekBar(this);
            // The band index is the view id, and every lookup of band bars by id relies on it.
            bar.setId(i);
            bar.setLayoutParams(layoutParams);
            // The bar covers the whole level range as offsets from the minimum: a range of -1500
            // to 1500 gives a maximum of 3000, and progress 0 means -1500.
            bar.setMax(maxEQLevel - minEQLevel);
            // Progress is measured from the lower band level
            bar.setProgress(musicService.getmEqualizer().getBandLevel(band) - minEQLevel);

            bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
            {
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser)
                {
                    // checkBars only exceeds bands once the user has touched a bar
                    if (checkBars > bands) musicService.getmEqualizer().setBandLevel(band, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    checkBars++;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // Save custom preset on shared preferences
                    customFq = true;
                    prefsEditor.putBoolean("CUSTOMFQ", true);
                    prefsEditor.apply();
                }
            });

            seekLinearLayout.addView(minDbTextView);
            seekLinearLayout.addView(bar);
            seekLinearLayout.addView(maxDbTextView);

            mLinearLayout.addView(seekLinearLayout);
        } // End of for loop

        // Android calls this listener once after the spinner is first laid out, even without a
        // user action, and that first call only restores the saved position.
        presetsSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                checkSpinner++; // The first selection only restores the saved preset position
                short EQpresetsNumber = musicService.getmEqualizer().getNumberOfPresets();

                if (checkSpinner > 1)
                {
                    // From the second selection on, the chosen preset is applied through the
                    // service with its position, the number of built-in presets and its label, and
                    // the position is saved so the next launch can restore it.
                    musicService.usePreset((short) (position), EQpresetsNumber, parent.getSelectedItem().toString());
                    customFq = false;

                    prefsEditor.putBoolean("CUSTOMFQ", false);
                    prefsEditor.putInt("Preset", position);
                    prefsEditor.apply();
                }
                else
                {
                    // The default 0 selects the first built-in preset when nothing has been saved.
                    int prefsPosition = prefs.getInt("Preset", 0);

                    // For example, a saved position of 7 with only 6 entries, after a custom
                    // preset was removed.
                    if(prefsPosition >= presets.size())  // Position is non existent or something went wrong, reset Equalizer
                    {
                        if(presets.size() > 1) presetsSpinner.setSelection(0);
                    }
                    // With bars the user tuned after the saved preset, the selection is left as it
                    // is, so no second selection applies the preset over them.
                    else if(!customFq)
                    {
                        if(prefsPosition >= EQpresetsNumber)
                        {
                            // Custom presets sit after the built-in ones, so with 5 built-in
                            // presets a saved position of 6 gives index 1, the second custom
                            // preset path.
                            int customPresetPosition = prefsPosition - EQpresetsNumber;
                            String presetFile = customPresets.get(customPresetPosition);

                            // Selecting a different position triggers this listener again;
                            // checkSpinner is then above 1, so that call applies the preset and
                            // saves it.
                            if(new File(presetFile).exists()) presetsSpinner.setSelection(prefsPosition);
                            else    // Custom preset no longer exist, reset Equalizer
                            {
                                if(presets.size() > 1) presetsSpinner.setSelection(0);
                            }
                        }
                        else presetsSpinner.setSelection(prefsPosition);
                    }
                }

                // Set seekbars positions
                short i;
                short numberFrequencyBands = musicService.getmEqualizer().getNumberOfBands();

                final short lowerEqualizerBandLevel = musicService.getmEqualizer().getBandLevelRange()[0];

                ArrayList<Short> bandsLevels = new ArrayList<>();

                // All levels are read before any bar is moved, so the values shown are the
                // equalizer's levels before any bar listener writes back during the setProgress
                // calls.
                for (i = 0; i < numberFrequencyBands; i++)
                {
                    short equalizerBandLevel = musicService.getmEqualizer().getBandLevel(i);
                    // Each level is stored as an offset from the minimum, the same scale the bars
                    // use, so -1500 becomes 0.
                    bandsLevels.add((short) (equalizerBandLevel - lowerEqualizerBandLevel));
                }

                // Set bars positions for the selected preset
                for (i = 0; i < numberFrequencyBands; i++)
                {
                    // Band bars are found by their ids 0 to bands-1, which were set when they were
                    // created.
                    SeekBar bar = (SeekBar) findViewById(i);
                    bar.setProgress(bandsLevels.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        TextView bassBostTextView = new TextView(this);
        bassBostTextView.setText("Bass boost:");

        SeekBar bassSeekBar = new SeekBar(this);
        // Android's bass boost strength runs from 0 to 1000, so the bar covers that range.
        bassSeekBar.setMax(1000);
        // The id View.NO_ID keeps the bass bar out of the 0 to bands-1 range used to look up band
        // bars.
        bassSeekBar.setId(View.NO_ID);

        // The current strength comes from the service, and the stored "BassLevel" value is the
        // fallback. The listener is attached after this call, so setting it does not reach the
        // service.
        if(musicService != null) bassSeekBar.setProgress(musicService.getBassStrength());
        else bassSeekBar.setProgress(prefs.getInt("BassLevel", 0));

        bassSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The service gets every change through onProgressChanged, while the preference is
                // written once per drag when the touch ends.
                prefsEditor.putInt("BassLevel", seekBar.getProgress());
                prefsEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (musicService != null)
                    musicService.setBassStrength((short) seekBar.getProgress());
            }
        });

        mLinearLayout.addView(bassBostTextView);
        mLinearLayout.addView(bassSeekBar);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        android.widget.RelativeLayout.LayoutParams presetParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        presetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        presetParams.setMargins(fab_margin_px, fab_margin_px, fab_margin_px, fab_margin_px);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        addPresetButton = new FloatingActionButton(this);
        addPresetButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.accentColor));
        if(Utilities.accentColor == getResources().getColor(R.color.accent_yellow) || Utilities.accentColor == getResources().getColor(R.color.accent_lime))
            addPresetButton.setImageResource(R.drawable.ic_shuffle_grey600_18dp);

        // The theme-aware getDrawable overload exists only from API 21, so older versions use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) addPresetButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp, getTheme()));
        else addPresetButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));

        addPresetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                short numberFrequencyBands = musicService.getmEqualizer().getNumberOfBands();
                // One slot per band plus one for bass: with 5 bands the array has 6 entries, the
                // bass strength at index 5. Band values are bar progress, offsets from the minimum
                // level, not millibels.
                short[] freqs = new short[numberFrequencyBands + 1];
                for(short i = 0; i < numberFrequencyBands; i++)
                {
                    SeekBar freqBar = (SeekBar) findViewById(i);
                    freqs[i] = (short) freqBar.getProgress();
                }
                freqs[numberFrequencyBands] = (short) bassSeekBar.getProgress();
                Bundle presetsArgs = new Bundle();
                presetsArgs.putShortArray("PresetsArray", freqs);
                CreatePresetDialog createPreset = new CreatePresetDialog();
                createPreset.show(getSupportFragmentManager(), "CREATE_PRESET_DIALOG");
                createPreset.setArguments(presetsArgs);
            }
        });

        // The button is right-aligned inside its own relative layout, added to mainLinearLayout
        // below the controls container.
        relativeLayout.addView(addPresetButton, presetParams);
        mainLinearLayout.addView(relativeLayout, relativeLayoutParams);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The dialogs broadcast these actions with the preset names in the extras, and each
            // one edits only the spinner's list, not the database.
            if (action.equals("PresetAdded"))
            {
                String presetName = intent.getExtras().getString("PresetName");
                // ArrayAdapter.add appends, so a new preset appears last, after the built-in and
                // existing custom presets.
                if(presetsAdapter != null && presetName != null) presetsAdapter.add(presetName);
            }
            else if(action.equals("PresetRemoved"))
            {
                String presetName = intent.getExtras().getString("PresetName");
                if(presetsAdapter != null && presetName != null) presetsAdapter.remove(presetName);
            }
            else if(action.equals("PresetRenamed"))
            {
                Bundle extras = intent.getExtras();
                String oldPresetName = extras.getString("OldPresetName");
                String newPresetName = extras.getString("NewPresetName");
                if(presetsAdapter != null && oldPresetName != null && newPresetName != null)
                {
                    // Removing and re-adding moves the renamed preset to the end of the list, so
                    // the entries after it shift down one position.
                    presetsAdapter.remove(oldPresetName);
                    presetsAdapter.add(newPresetName);
                }
            }
        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinding while not bound throws, so the flag from the connection callbacks guards the
        // call.
        if(musicServiceConnected) unbindService(musicServiceConnection);
        try
        {
            // Any exception from unregistering is logged instead of stopping the teardown.
            unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e)
        {
            Log.d("RivalsFirePlayer", "" + e.getMessage());
        }
    }

    @Override
    public void finish()
    {
        // Both the back key and up navigation end here. The band bar progress values replace the
        // stored set in the database, and bars that were never built are skipped, so the saved
        // list can be empty.
        super.finish();
        if(musicService != null)
        {
            ArrayList<Integer> arrayOfFq = new ArrayList<>();
            short numberOfBands = musicService.getmEqualizer().getNumberOfBands();
            for (short i = 0; i < numberOfBands; i++)
            {
                SeekBar seekBar = (SeekBar) findViewById(i);
                if (seekBar != null) arrayOfFq.add(seekBar.getProgress());
            }
            // Deleting before inserting makes the stored set hold only the current bar values.
            psqLiteAdapter.deleteFreqs();
            psqLiteAdapter.putFreqs(arrayOfFq);
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means the activity's UI is no longer visible, so the bar values
        // are saved here as well, the same way finish does.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && musicService != null)
        {
            ArrayList<Integer> arrayOfFq = new ArrayList<>();
            short numberOfBands = musicService.getmEqualizer().getNumberOfBands();
            for (short i = 0; i < numberOfBands; i++)
            {
                SeekBar seekBar = (SeekBar) findViewById(i);
                if (seekBar != null) arrayOfFq.add(seekBar.getProgress());
            }
            psqLiteAdapter.deleteFreqs();
            psqLiteAdapter.putFreqs(arrayOfFq);
        }
    }
}
