/*
 * Launches the app through Host and checks the first screen. It then switches to the list and play
 * tabs, saving record.png, list.png and play.png along the way.
 */
package maven.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;

/**
 * The start: the host launches the main screen with the service bound, and a PNG of each of the
 * three tabs lands in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void mainScreenOpensWithThreeTabsAndTheServiceBound() throws Exception {
		Host host = Host.start();
		// Runs the main thread and delivers started-service intents for 300 ms, so the binding and
		// first layout are done before any assertion.
		host.waitFor(300);
		RecorderMainActivity activity = host.activity;

		assertNotNull(RecorderMainActivity.service);
		String today = new SimpleDateFormat("MMdd").format(new Date());
		// Fresh preferences give the default prefix, today's month and day, and count 1.
		assertEquals("Maven_" + today + "_1", ((TextView) activity.findViewById(R.id.file_name_tv)).getText().toString());
		assertTrue(Host.screenshot(activity, "record").length() > 0);

		// Each tab switch is followed by a wait, so the new fragment is laid out before its view
		// is looked up.
		activity.findViewById(R.id.tab_list).performClick();
		host.waitFor(300);
		assertNotNull(activity.findViewById(R.id.listView1));
		Host.screenshot(activity, "list");

		activity.findViewById(R.id.tab_play).performClick();
		host.waitFor(300);
		assertNotNull(activity.findViewById(R.id.seek_play));
		Host.screenshot(activity, "play");
	}
}
