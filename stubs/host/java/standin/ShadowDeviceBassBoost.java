// Stands in for a device's bass boost, which Robolectric has no shadow of: its AudioEffect shadow
// answers the strength query (2 bytes) with 4 bytes, so getRoundedStrength throws. Like a device's,
// this one supports setting the strength, and it is 0 until it is set.
// Robolectric uses it when it is named as a shadow (robolectric.properties).
package standin;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(BassBoost.class)
public class ShadowDeviceBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        int id = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
        if (id == BassBoost.PARAM_STRENGTH_SUPPORTED) {
            return Optional.of(ShadowDeviceEqualizer.value(ShadowDeviceEqualizer.allocate(4).putInt(1)));
        }
        if (id == BassBoost.PARAM_STRENGTH) {
            return Optional.of(ShadowDeviceEqualizer.value(ShadowDeviceEqualizer.allocate(2).putShort((short) 0)));
        }
        return super.getDefaultParameter(parameter);
    }
}
