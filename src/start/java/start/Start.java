/*
 * Drives the app under Robolectric the way Android would on a device. prepare installs the host,
 * grants the storage permissions and binds one MusicService instance; launch builds MainActivity
 * from the launcher intent; idle runs the main looper and hands queued startService intents to
 * that same service. The static host, service and startId fields are shared by every test that
 * calls these helpers, and idle delivers nothing to the service until prepare has set it. waitFor,
 * tabList and rows let tests read what the screens show, and the start test prints each library
 * tab's rows and saves a picture of the main screen.
 */
package start;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app under Robolectric, its host here, as a launcher would, and does the
 * host's part that Android does on a device. The tests start the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Set by prepare; tests stop it in their cleanup, and start stops it at its end.
     */
    public static Host host;
    /**
     * The single service instance that bindService resolves to and that idle hands start intents
     * to; while it is null, idle drops those intents.
     */
    public static MusicService service;
    /**
     * Counter for the startId passed to onStartCommand; prepare resets it, so the first intent
     * delivered after each prepare gets 1, the next 2, and so on.
     */
    private static int startId;

    /**
     * Registers the media store and Last.fm stand-ins with the sample songs, grants the storage
     * permission as a user would on its dialog, and creates MusicService so that bindService
     * connects to it.
     */
    public static Host prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        host = Host.install(new File("stubs/media"));
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // create() runs onCreate before onBind is called on the next line, so the binder given for
        // bindService comes from a created service, and a bindService to this component name
        // connects to this same instance.
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        startId = 0;
        return host;
    }

    /** Starts MainActivity through the manifest's launcher intent. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the launcher action and category from the manifest, but the activity
        // built is MainActivity whatever the intent names.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; idle
        // afterwards runs what those steps posted and delivers any service starts they requested.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Runs what is due on the main thread and hands each startService intent to the service, as
     * Android would call onStartCommand.
     */
    public static void idle() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        do {
            // Each round first runs the due main-thread tasks, since they may call startService,
            // then takes one queued start intent.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowApp.getNextStartedService();
            // Intents for other components, or any taken before prepare has set service, are
            // removed from the queue and dropped.
            if (started != null && service != null && started.getComponent() != null
                    && MusicService.class.getName().equals(started.getComponent().getClassName())) {
                // Delivering can post more work or request more starts, so the loop repeats until
                // a round finds the queue empty.
                service.onStartCommand(started, 0, ++startId);
            }
        } while (started != null);
    }

    /** Idles until the condition holds, as background work (the scans) posts its results. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            // The condition is checked before the deadline, so it is tested at least once even
            // with a zero timeout.
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // Each round sleeps 50 ms so background threads can post results; with the 20000
                // ms that start uses, that is no more than about 400 rounds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a timeout would.
                return false;
            }
        }
    }

    /** The texts of each row that the list's adapter binds, in order. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Each position gets a newly created and bound holder
        // instead of a laid-out child, so rows that would be off screen are read too.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        // A TextView ends the walk for its branch; a view that is neither a TextView nor a group
        // gives the empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                // Child texts are joined depth first with " | ", skipping empty ones so no
                // separator doubles: a row whose TextViews read "Song", "" and "Artist" gives
                // "Song | Artist".
                if (child.length() > 0) text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /** The list shown on a tab of the main screen. */
    public static RecyclerView tabList(MainActivity activity, int page, int listId) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        // Idling after the page change lets the pager create and attach that page before it is
        // searched.
        idle();
        View list = null;
        // The pager holds neighbouring pages as children in no set page order, so each child is
        // searched and the first view with listId wins; null comes back when no held page has it.
        for (int i = 0; i < pager.getChildCount() && list == null; i++) {
            list = pager.getChildAt(i).findViewById(listId);
        }
        return (RecyclerView) list;
    }

    @Test
    public void start() throws IOException {
        prepare();
        MainActivity activity = launch().get();
        final RecyclerView songs = tabList(activity, 0, R.id.recyclerView);
        // The songs tab must show more than one row, waiting up to 20 seconds, before the other
        // tabs are read.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 1, 20000);
        // Pairs of pager page and list id; page 3 is not visited. names is indexed by page number,
        // so the tabs string array must follow the pager's page order.
        int[][] tabs = {{0, R.id.recyclerView}, {1, R.id.albumsRecyclerView}, {2, R.id.artistsRecyclerView},
                {4, R.id.genresRecyclerView}};
        String[] names = activity.getResources().getStringArray(R.array.tabs);
        for (int[] tab : tabs) {
            final RecyclerView list = tabList(activity, tab[0], tab[1]);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
            System.out.println(names[tab[0]] + ":");
            for (String row : rows(list)) System.out.println("  " + row);
        }
        // Back to the songs tab before the picture is taken.
        tabList(activity, 0, R.id.recyclerView);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // put real pixels in it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; the quality value 100 has no effect for
        // the lossless PNG format.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
        host.stop();
    }
}
