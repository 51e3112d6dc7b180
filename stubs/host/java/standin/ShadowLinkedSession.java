// Stands in for the system's link from a MediaSession to its controllers, which Robolectric does not
// make: it keeps, per session token, the session and the metadata and playback state last set on it,
// for ShadowLinkedController to read. Robolectric uses it when it is named as a shadow
// (robolectric.properties: shadows=...,standin.ShadowLinkedSession).
package standin;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(MediaSession.class)
public class ShadowLinkedSession extends ShadowMediaSession {

    static final Map<MediaSession.Token, MediaSession> sessions = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<MediaSession.Token, MediaMetadata> metadata = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<MediaSession.Token, PlaybackState> states = Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaSession session;

    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        sessions.put(session.getSessionToken(), session);
    }

    @Implementation
    protected void setMetadata(MediaMetadata data) {
        metadata.put(session.getSessionToken(), data);
        reflector(SessionReflector.class, session).setMetadata(data);
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        states.put(session.getSessionToken(), state);
        reflector(SessionReflector.class, session).setPlaybackState(state);
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        sessions.clear();
        metadata.clear();
        states.clear();
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata data);

        @Direct
        void setPlaybackState(PlaybackState state);
    }
}
