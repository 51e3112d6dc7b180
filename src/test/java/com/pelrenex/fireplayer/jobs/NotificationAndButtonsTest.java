/*
 * Robolectric tests that start a song from the Songs tab and then drive the music service from
 * outside the app's screens. Those inputs are the foreground notification's actions and delete
 * intent, media-button key events sent through a MediaControllerCompat on the service's session
 * token, an audio-becoming-noisy broadcast, audio-focus changes and the alarms the sleep timer
 * dialog schedules. Every test begins from setUp's state, where the second song plays and the
 * notification shows it. These inputs reach the service through the main looper, so each step runs
 * it (pressed, focusChange, Start.idle) before asserting, and notificationFor polls until the
 * posted notification has caught up.
 */
package com.pelrenex.fireplayer.jobs;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.customviews.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback driven from outside the screens: the notification and media buttons, unplugged
 * headphones and the sleep timer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndButtonsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
        activity = Start.launch().get();
        RecyclerView songs = Start.tabList(activity, 0, R.id.recyclerView);
        // Waits up to 60000 ms; more than five rows is the row above the songs plus the five
        // songs, since song rows sit one position past their index.
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 5, 60000));
        songs.findViewHolderForAdapterPosition(2).itemView.performClick();   // Harbor Lights, 2/5
        Start.idle();
        // Every test acts on a song that is already playing, so setUp fails here if playback has
        // not begun.
        assertTrue(Start.service.isPlaying());
        // Its album art is then read and kept, so later songs of the album do not wait for it.
        notificationFor("Harbor Lights", "Play");
    }

    @After
    public void tearDown() {
        Start.host.stop();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsActOnPlayback() throws Exception {
        // The actions are read by index: 0 is Previous, 1 play/pause and 2 Next, as the asserted
        // titles and the sends below show.
        Notification notification = shadowOf(Start.service).getLastForegroundNotification();
        assertEquals("Aster Vale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Previous", notification.actions[0].title);
        assertEquals("Next", notification.actions[2].title);

        // send only posts the PendingIntent; pressed then runs the looper so the service handles
        // it before the assertion.
        notification.actions[1].actionIntent.send();           // play/pause
        pressed();
        assertFalse(Start.service.isPlaying());
        // After the pause the notification is posted again with "Pause" as the middle action's
        // title, and notificationFor waits for that post.
        notificationFor("Harbor Lights", "Pause");
        notification.actions[1].actionIntent.send();
        pressed();
        assertTrue(Start.service.isPlaying());

        notification.actions[2].actionIntent.send();           // next
        pressed();
        assertEquals("Morning Light", text(R.id.songTitle));
        // The variable is replaced because the next song brings a new notification, and the
        // previous action below is sent from that one.
        notification = notificationFor("Morning Light", "Play");
        notification.actions[0].actionIntent.send();           // previous
        pressed();
        assertEquals("Harbor Lights", text(R.id.songTitle));

        // The delete intent is the one fired when the notification is dismissed; here it pauses
        // playback and removes the foreground notification.
        notificationFor("Harbor Lights", "Play").deleteIntent.send();   // close
        pressed();
        assertFalse(Start.service.isPlaying());
        assertNull(shadowOf(Start.service).getLastForegroundNotification());
        // focusChange delivers nothing once the listener has been abandoned, so this checks that a
        // call after the close does not start playback.
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);     // a call after the close
        assertFalse(Start.service.isPlaying());
    }

    @Test
    public void aCallPausesTheSongThatThenGoesOnWhereItWas() throws Exception {
        // Advances the clock one second so the song has progress to compare against after the
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        int heard = Start.service.getMProgress();
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(Start.service.isPlaying());
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Start.service.isPlaying());
        // At least as far as before, so the song resumed from its place; a restart from 0 would
        // fail once heard is above 0.
        assertTrue(Start.service.getMProgress() >= heard);

        notificationFor("Harbor Lights", "Play").actions[1].actionIntent.send();   // paused by the user: stays paused
        pressed();
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(Start.service.isPlaying());
    }

    @Test
    public void mediaButtonsReachPlaybackThroughTheSession() throws Exception {
        // Built on the service's session token, so the key events below go through the media
        // session's callback and not through the activity.
        MediaControllerCompat controller = new MediaControllerCompat(activity,
                Start.service.getSessionToken());
        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        pressed();
        assertEquals("Morning Light", text(R.id.songTitle));
        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        pressed();
        assertFalse(Start.service.isPlaying());
        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        pressed();
        assertTrue(Start.service.isPlaying());
        // The session's metadata is polled for up to 30000 ms, as it updates after the track
        // change.
        assertTrue(Start.waitFor(() -> controller.getMetadata() != null
                && "Morning Light".equals(controller.getMetadata().getDescription().getTitle().toString()), 30000));
    }

    @Test
    public void unpluggingHeadphonesPauses() {
        // Sent as the system does when audio output is about to become noisy, such as when
        // headphones are unplugged.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        pressed();
        assertFalse(Start.service.isPlaying());
        // The mini bar still names the song, so the song was paused and not stopped.
        assertEquals("Harbor Lights", text(R.id.bottomSongTitle));
        notificationFor("Harbor Lights", "Pause");
    }

    @Test
    public void theSleepTimerStopsPlaybackAndCanBeCancelled() {
        // The alarm manager's shadow records alarms the dialog schedules, so they can be read and
        // fired without waiting.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        AlertDialog dialog = openSleepTimer();
        CircularSeekBar ring = (CircularSeekBar) dialog.findViewById(R.id.sleeperSeekbar);
        // The ring's progress counts minutes, as the label asserted next shows.
        ring.setProgress(30);
        assertEquals("30 minute(s)", ((TextView) dialog.findViewById(R.id.minutes)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle();
        assertEquals("Sleep timer set for 30 minute(s) from now", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 30 * 60 * 1000 = 1800000 ms from now, with 5000 ms of slack for clock time passing
        // between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 30 * 60 * 1000, alarm.triggerAtTime, 5000);

        dialog = openSleepTimer();
        // With a timer set, the dialog opened again offers cancelling it as its negative button.
        assertEquals("Cancel current timer", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        dialog = openSleepTimer();
        ((CircularSeekBar) dialog.findViewById(R.id.sleeperSeekbar)).setProgress(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle();
        // fireAlarm delivers the alarm at once instead of letting the five minutes pass.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Start.idle();
        assertFalse(Start.service.isPlaying());
        assertNull(shadowOf(Start.service).getLastForegroundNotification());
    }

    /** The notification once it shows this song, and this title on its play/pause button. */
    private static Notification notificationFor(String title, String playPause) {
        // Polls up to 30000 ms; both the title and the middle action's title must match, so a
        // notification for the same song in the other play state is not accepted.
        assertTrue(Start.waitFor(() -> {
            Notification shown = shadowOf(Start.service).getLastForegroundNotification();
            return shown != null && title.equals(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                    && playPause.equals(shown.actions[1].title);
        }, 30000));
        return shadowOf(Start.service).getLastForegroundNotification();
    }

    /** The system tells the app that holds audio focus (asked last, not given up) of a change. */
    private void focusChange(int change) {
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // The listener of the last focus request is the one the system would call.
        AudioManager.OnAudioFocusChangeListener holder = audio.getLastAudioFocusRequest().listener;
        // Once that same listener has been abandoned it is not called, matching how the system
        // stops reporting to an app that gave focus up.
        if (audio.getLastAbandonedAudioFocusListener() != holder) holder.onAudioFocusChange(change);
        Start.idle();
    }

    /** Hands the press on and lets the session's play/pause double-tap wait pass. */
    private static void pressed() {
        Start.idle();
        // 500 ms on the main looper, between two idles, so the press is handled only after the
        // wait passes.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Start.idle();
    }

    private AlertDialog openSleepTimer() {
        shadowOf(activity).clickMenuItem(R.id.action_sleeptimer);
        Start.idle();
        // The dialog fragment is found by its tag and its dialog is cast to AlertDialog to reach
        // its buttons.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.pelrenex.fireplayer.SLEEP_TIMER_DIALOG");
        return (AlertDialog) fragment.getDialog();
    }

    private String text(int id) {
        // Reads a view of the main activity, such as the expanded panel's title.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
