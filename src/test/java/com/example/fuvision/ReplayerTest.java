/*
 * Robolectric tests of playing back an internet camera's SD file in Activity_Replayer, opened from
 * Activity_deviceFile. files saves the camera, opens the device tab, taps the row's file area and
 * waits for 3 files, leaving main stopped as if covered. play taps the first file and builds the
 * player from the queued intent. The row lookup, drawing, RIFF and stored-file helpers, and the
 * snapshot and cleanup of stored files, come from PlayerTest.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_Replayer;
import com.example.fuvision.activity.Activity_deviceFile;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.util.Configure;
import com.solbetro.betcam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import x1.Studio.Core.OnlineService;

/** An SD file of the internet camera played back from its file list, with capture and recording there. */
public class ReplayerTest extends AppTest {
	private ActivityController<Activity_Replayer> replayer;
	private ActivityController<Activity_main> main;
	private List<File> found;

	@Before
	public void folders() {
		found = PlayerTest.stored();
	}

	@After
	public void leave() {
		if (replayer != null) replayer.pause().stop().destroy();
		PlayerTest.clean(found);
	}

	/** The camera's SD files, opened with the file button of its row in the device tab. */
	private Activity_deviceFile files() {
		// "abc123" is the password this camera accepts, so no prompt gets in the way.
		saveCamera(WAN_CAM, "Cottage", "abc123");
		main = launch(Activity_main.class, null);
		// the album tab was opened once, so its list is there to refresh
		main.get().findViewById(R.id.menu_album_layout).performClick();
		main.get().findViewById(R.id.menu_device_layout).performClick();
		ListView list = PlayerTest.devices(main.get());
		waitUntil(() -> PlayerTest.row(list, WAN_CAM) >= 0);
		// Builds a fresh row for the camera and clicks its file area.
		list.getAdapter().getView(PlayerTest.row(list, WAN_CAM), null, list).findViewById(R.id.device_fileLay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity_deviceFile files = follow(main.get(), Activity_deviceFile.class);
		// Stopped like a screen covered by another; the first test restarts it.
		main.pause().stop();
		ListView l = (ListView) files.findViewById(R.id.downloadlistview);
		waitUntil(() -> l.getAdapter().getCount() == 3);
		return files;
	}

	/** The user taps the first file (5 s long). */
	private Activity_Replayer play(Activity_deviceFile files) {
		ListView l = (ListView) files.findViewById(R.id.downloadlistview);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		replayer = Robolectric.buildActivity(Activity_Replayer.class, shadowOf(files).getNextStartedActivity()).setup();
		return replayer.get();
	}

	@Test
	public void playbackShowsFramesMovesTheProgressAndCapturesAndRecords() throws Exception {
		Activity_Replayer r = play(files());
		// Right after setup the latest dialog is the loading one; it must close once frames
		// arrive.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing() && PlayerTest.drawn(r._displayManager.currentDisplay()).contains("320 x 240"));
		// callId adds a space, so this matches the call for the first file, the one at 10:00:00,
		// followed by its id.
		assertNotNull(PlayerTest.callId(WAN_CAM, "callWanSdData 20240106100000.mp4"));
		ProgressBar progress = (ProgressBar) r.findViewById(R.id.record_pb);
		waitUntil(() -> progress.getProgress() > 0);

		View record = r.findViewById(R.id.player_record), timer = r.findViewById(R.id.video_recordtime_layout);
		TextView time = (TextView) r.findViewById(R.id.video_record_time);
		record.performClick();
		assertEquals(View.VISIBLE, timer.getVisibility());
		List<File> added = PlayerTest.stored();
		added.removeAll(found);
		// Before any capture the recording is the only new file.
		assertEquals(1, added.size());
		File avi = added.get(0);
		long size = avi.length();
		waitUntil(() -> avi.length() > size && time.getText().toString().matches("00:00:0[1-9]"));
		record.performClick();
		assertEquals(View.GONE, timer.getVisibility());
		assertEquals(avi.length() - 8, PlayerTest.riffSize(avi));

		r.findViewById(R.id.player_capture).performClick();
		waitUntil(() -> r.getString(R.string.Toast_capture_succ).equals(ShadowToast.getTextOfLatestToast()));
		// Two new files now: the AVI and the capture.
		assertEquals(2, PlayerTest.stored().size() - found.size());
		// The 5 s file plays to its end.
		waitUntil(() -> progress.getProgress() == 100);

		// left while recording: the recording timer stops with the screen
		record.performClick();
		replayer.pause().stop().destroy();
		replayer = null;
		String left = time.getText().toString();
		// 2.5 s of real time and an idle would move the timer text if the timer still ran.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, time.getText().toString());

		// the album lists the captures and the recordings once main is back
		main.restart().resume();
		main.get().findViewById(R.id.menu_album_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView album = (ListView) main.get().findViewById(R.id.album_listview);
		// The album shows one entry per file in the data folder, counting those from before the
		// test.
		assertEquals(new File(Configure.LOCAL_DATA_PATH).list().length, album.getCount());
	}

	@Test
	public void aFileTheCameraNoLongerHasClosesTheScreenAfter15Seconds() {
		Activity_deviceFile files = files();
		OnlineService.getInstance().doWanFormatSD(WAN_CAM); // the card is formatted from another phone
		Activity_Replayer r = play(files);
		// The loading dialog stays up since no frame comes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Still open at 14 s; one more second reaches 15 s, the screen finishes and the disconnect
		// toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.SECONDS);
		assertFalse(r.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(r.isFinishing());
		assertEquals(r.getString(R.string.Toast_login_disconnect), ShadowToast.getTextOfLatestToast());
	}
}
