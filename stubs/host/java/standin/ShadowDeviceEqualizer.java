// Stands in for a device's equalizer, where Robolectric's own shadow knows only the number of bands
// (5) and of presets (0): it answers every other query with 4 zero bytes, which gives a level range
// of 0..0 and makes getBandLevel throw. Like a device's, this one has a range of -15..15 dB, centre
// frequencies of 60 Hz to 14 kHz, every band at 0 dB until it is set, and ten named presets (the
// one in use is kept; choosing one leaves the band levels as they are).
// Robolectric uses it when it is named as a shadow (robolectric.properties).
package standin;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        int id = param.getInt(0);
        if (param.limit() == 4 && id == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(value(allocate(4).putShort((short) -1500).putShort((short) 1500)));
        }
        if (param.limit() == 4 && id == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
            return Optional.of(value(allocate(2).putShort((short) PRESETS.length)));
        }
        if (param.limit() == 8 && id == Equalizer.PARAM_GET_PRESET_NAME && param.getInt(4) < PRESETS.length) {
            // Ended by a 0 byte, as a device's, since the caller reads every name into one buffer.
            return Optional.of(ByteBuffer.wrap((PRESETS[param.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
        }
        if (param.limit() == 8 && id == Equalizer.PARAM_BAND_LEVEL) {
            return Optional.of(value(allocate(2).putShort((short) 0)));
        }
        if (param.limit() == 8 && id == Equalizer.PARAM_CENTER_FREQ) {
            return Optional.of(value(allocate(4).putInt(CENTER_FREQS[param.getInt(4) % CENTER_FREQS.length])));
        }
        return super.getDefaultParameter(parameter);
    }

    static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /** The filled buffer read from its start, as the effect's parameter store expects. */
    static ByteBuffer value(ByteBuffer filled) {
        return ByteBuffer.wrap(filled.array());
    }
}
