// Stands in for a device's music and network for the start and the tests, in one call: copies the
// songs to the emulated external storage's Music folder (the app may edit or delete them), then
// registers the media store stand-in, the media player and metadata retriever data for those
// copies, and starts the Last.fm stand-in. The external storage is mounted, as on a device.
package standin;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Host {

    public final File musicFolder;
    public final MediaStoreProvider mediaStore;
    public final LastFmServer lastFm;

    private Host(File musicFolder, MediaStoreProvider mediaStore, LastFmServer lastFm) {
        this.musicFolder = musicFolder;
        this.mediaStore = mediaStore;
        this.lastFm = lastFm;
    }

    public static Host install(File songsFolder) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File[] songs = songsFolder.listFiles();
        if (songs == null) {
            throw new IOException("Not a folder: " + songsFolder);
        }
        for (File song : songs) {
            if (song.getName().toLowerCase().endsWith(".mp3")) {
                Files.copy(song.toPath(), new File(music, song.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return new Host(music, MediaStoreProvider.register(music), LastFmServer.start(music));
    }

    /** Stops the Last.fm stand-in; the rest goes with the Robolectric environment. */
    public void stop() {
        lastFm.stop();
    }
}
