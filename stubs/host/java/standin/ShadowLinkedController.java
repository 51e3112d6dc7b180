// Stands in for the system's link from a MediaController to its session, which Robolectric does not
// make: getMetadata and getPlaybackState read what the session with the controller's token last set
// (kept by ShadowLinkedSession), and dispatchMediaButtonEvent hands the key to that session's callback
// as a MEDIA_BUTTON intent, as the system does on a device. Robolectric uses it when it is named as a
// shadow (robolectric.properties: shadows=...,standin.ShadowLinkedController).
package standin;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaController.class)
public class ShadowLinkedController extends ShadowMediaController {

    @RealObject
    private MediaController controller;

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        MediaSession.Token token = controller.getSessionToken();
        return ShadowLinkedSession.sessions.containsKey(token)
                ? ShadowLinkedSession.metadata.get(token) : super.getMetadata();
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        MediaSession.Token token = controller.getSessionToken();
        return ShadowLinkedSession.sessions.containsKey(token)
                ? ShadowLinkedSession.states.get(token) : super.getPlaybackState();
    }

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        MediaSession session = ShadowLinkedSession.sessions.get(controller.getSessionToken());
        if (session == null) {
            return false;
        }
        MediaSessionManager.RemoteUserInfo caller = new MediaSessionManager.RemoteUserInfo(
                controller.getPackageName(), Process.myPid(), Process.myUid());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, caller),
                ClassParameter.from(Intent.class, intent));
        return true;
    }
}
