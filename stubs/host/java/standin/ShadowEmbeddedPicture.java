// Stands in for the embedded-picture part of Android's MediaMetadataRetriever, which Robolectric's
// own shadow leaves out: getEmbeddedPicture() returns the cover art registered for the data source.
// Robolectric uses it when it is named as a shadow (robolectric.properties: shadows=standin.ShadowEmbeddedPicture).
package standin;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowEmbeddedPicture extends ShadowMediaMetadataRetriever {

    private static final Map<DataSource, byte[]> pictures = new HashMap<>();

    private DataSource source;

    public static void addPicture(DataSource source, byte[] picture) {
        pictures.put(source, picture);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        source = dataSource;
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        return pictures.get(source);
    }

    @Resetter
    public static void reset() {
        ShadowMediaMetadataRetriever.reset();
        pictures.clear();
    }
}
