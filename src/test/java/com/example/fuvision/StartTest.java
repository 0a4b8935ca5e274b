/*
 * Starts the app the way the launcher does and follows the screens it opens, printing each
 * screen's name. The first test checks the first-run path: the data directory is created, the
 * login name is saved, and the guide is shown. The guide's start button then sets "First" to "1"
 * before main lists the cameras, and a second launch goes straight to main. The second test marks
 * the guide as seen and points the host at an unreachable name, showing that the start screen
 * still opens main after ten seconds.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.fuvision.activity.Activity_guide;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_start;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Utils;
import com.solbetro.betcam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The app started from its launcher intent, as the README's start command runs it. */
public class StartTest extends AppTest {

	private Activity startFromLauncher() {
		// The package manager's launcher intent gives the start screen the same intent a home
		// screen would send.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solbetro.betcam");
		Activity start = Robolectric.buildActivity(Activity_start.class, launcher).setup().get();
		System.out.println("screen: " + start.getClass().getSimpleName());
		return start;
	}

	private static void show(Activity a) {
		System.out.println("screen: " + a.getClass().getSimpleName());
	}

	@Test
	public void firstRunLogsInAndOpensTheGuideThenMainWithTheCameraList() {
		saveCamera(LAN_CAM, "Hall", "9999");
		Activity start = startFromLauncher();
		// start finishes only once login is done and the next screen has been started, so the
		// directory and preference are checked after that.
		waitUntil(() -> start.isFinishing());
		assertTrue(new File(Configure.LOCAL_DATA_PATH).isDirectory());
		assertEquals(Configure.LOGIN_NAME, Utils.getValueFromPrefrence(start, "username"));
		Activity guide = follow(start, Activity_guide.class);
		show(guide);
		guide.findViewById(R.id.guide_start_btn).performClick();
		assertEquals("1", Utils.getValueFromPrefrence(guide, "First"));
		Activity main = follow(guide, Activity_main.class);
		show(main);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		System.out.println("camera list: " + list.getAdapter().getItem(1));

		// With "First" now "1", a second launch skips the guide.
		Activity again = startFromLauncher();
		waitUntil(() -> again.isFinishing());
		show(follow(again, Activity_main.class));
	}

	@Test
	public void withoutAnAnswerTheStartOpensMainAfterTenSeconds() {
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), "First", "1");
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), "host", "unreachable.example");
		Activity start = Robolectric.buildActivity(Activity_start.class).setup().get();
		// Nine seconds of looper time leave the start screen open. The tenth second triggers the
		// move to main.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertTrue(!start.isFinishing());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(start.isFinishing());
		follow(start, Activity_main.class);
	}
}
