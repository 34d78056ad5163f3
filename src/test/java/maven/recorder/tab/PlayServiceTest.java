/*
 * Drives a running play tab from outside it: the notification's buttons through their
 * PendingIntents, media-button intents through BlueToothReceiver, Robolectric call-state changes,
 * and a file that won't decode. Each test starts a fresh PlayRig with a generated tone, acts, then
 * reads play and record states back through the service binder. notification() rebuilds the
 * content view on each call, so a lookup sees the notification as it is at that moment and null
 * once it is removed.
 */
package maven.recorder.tab;

import static maven.recorder.tab.PlayRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import maven.recorder.audio.PlaybackThread;
import maven.recorder.paid.R;
import maven.recorder.receiversys.BlueToothReceiver;

/** Playback driven from outside the tab: notification, media buttons, phone calls; a bad file. */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

	static View notification(PlayRig rig) {
		Notification n = shadowOf((NotificationManager) rig.host.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(8193);
		// The remote view is inflated into a throwaway FrameLayout so its child views can be found
		// by id.
		return n == null ? null : n.contentView.apply(rig.host.app, new FrameLayout(rig.host.app));
	}

	/** Fires a notification button's PendingIntent, as the status bar does on a tap. */
	static void tap(PlayRig rig, int button) throws Exception {
		View v = notification(rig).findViewById(button);
		((PendingIntent) v.getTag(rig.host.app.getResources().getIdentifier("pending_intent_tag", "id", "android"))).send();
		rig.host.idle();
	}

	@Test
	public void notificationShowsFileAndTimeAndItsButtonsPauseAndStop() throws Exception {
		PlayRig rig = PlayRig.start(tone("Note.WAV", 16000, 20, 440, 8000));
		rig.click(R.id.playPause_bt);
		// Playing holds a wake lock, which stopping releases at the end of the test.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		View view = notification(rig);
		// The notification shows the extension in lower case, though the file is named Note.WAV.
		assertEquals("Note.wav", ((TextView) view.findViewById(R.id.tv_notifi_file_name)).getText().toString());
		// The elapsed time in the notification is refreshed during playback, so the test polls for
		// 00:02 for up to 4 s.
		rig.waitUntil("elapsed", 4000, () -> "00:02".equals(
				((TextView) notification(rig).findViewById(R.id.tv_notifi_total_rec_time)).getText().toString()));

		tap(rig, R.id.bt_notifi_rec_toggle);
		assertEquals(2, rig.state());
		tap(rig, R.id.bt_notifi_rec_toggle);
		assertEquals(1, rig.state());
		tap(rig, R.id.bt_notifi_rec_stop);
		// Stopping also removes the notification.
		assertEquals(3, rig.state());
		assertNull(notification(rig));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	static void press(PlayRig rig, int key) {
		// Each key is sent as a down and then an up event, as a real button press would be,
		// through a new receiver each time.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			new BlueToothReceiver().onReceive(rig.host.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
		rig.host.idle();
	}

	@Test
	public void mediaButtonsControlPlaybackWhileThePlayTabHasControl() throws Exception {
		PlayRig rig = PlayRig.start(tone("keys.WAV", 16000, 30, 440, 8000));
		press(rig, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(1, rig.state());
		rig.waitUntil("playing", 3000, () -> PlaybackThread.lastPositionMs > 0);
		press(rig, KeyEvent.KEYCODE_MEDIA_NEXT);
		// Next moves at least 5 s ahead, and previous brings the position back under 3 s.
		rig.waitUntil("next", 3000, () -> PlaybackThread.lastPositionMs >= 5000);
		press(rig, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		rig.waitUntil("previous", 3000, () -> PlaybackThread.lastPositionMs < 3000);
		// The headset hook toggles like play-pause.
		press(rig, KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(2, rig.state());
		press(rig, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(1, rig.state());
		press(rig, KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(3, rig.state());

		// the record tab takes control away
		rig.click(R.id.tab_rec);
		// Once the record tab is open, play-pause leaves playback stopped.
		press(rig, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(3, rig.state());
	}

	@Test
	public void callsPausePlaybackAndRecordingAndResumeByTheCallOption() throws Exception {
		PlayRig rig = PlayRig.start(tone("call.WAV", 16000, 30, 440, 8000));
		TelephonyManager phone = (TelephonyManager) rig.host.app.getSystemService(Context.TELEPHONY_SERVICE);
		rig.click(R.id.playPause_bt);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing pauses playback, and going idle resumes it.
		assertEquals(2, rig.state());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, rig.state());
		rig.click(R.id.playPause_bt);
		// Playback the user paused before the call stays paused after it ends.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(2, rig.state());

		// recording: 0 Pause, 1 AutoStart (pause, then resume), 2 None
		int[][] expected = { { 3, 3 }, { 3, 2 }, { 2, 2 } };
		for (int option = 0; option < 3; option++) {
			rig.binder.setCallRecordControlTypeIndex(option);
			// Each option starts a new recording, which reports 2 while running, and stops it
			// again with idle() before the next option.
			assertTrue(rig.binder.startRecording(true));
			assertEquals(2, rig.binder.getRecordState());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertEquals("option " + option, expected[option][0], rig.binder.getRecordState());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertEquals("option " + option, expected[option][1], rig.binder.getRecordState());
			rig.binder.stopRecording();
			rig.host.idle();
		}
	}

	@Test
	public void undecodableFileIsRefusedAndNothingPlays() throws Exception {
		String good = tone("good.WAV", 16000, 2, 440, 8000);
		// The bad file sits beside the good one and starts with "RIFF" but holds only text.
		String bad = good.replace("good", "bad");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("RIFF this is no sound at all".getBytes());
		}
		PlayRig rig = PlayRig.start(good);
		assertTrue(rig.binder.openFile(good));
		assertFalse(rig.binder.openFile(bad));
		// After the failed open, playback won't start, even though the good file opened a moment
		// before.
		assertFalse(rig.binder.startPlayback());
		rig.click(R.id.playPause_bt);
		rig.host.waitFor(500);
		// Half a second after a tap on the tab's play button, the speaker has still received no
		// samples.
		assertEquals(0, written());
	}
}
