/*
 * Robolectric tests of the live view, Activity_player, opened by tapping a camera's row in the
 * device tab: picture and thumbnail, calling again after a frame timeout, password and offline
 * dialogs, capture and AVI recording, listen and talk, and PTZ, light, status icons and
 * sensor-driven orientation. play saves the cameras, launches main and taps the first; open
 * follows the queued intent and waits for the loading spinner to go; back tears the player down
 * and resumes main. Checks on the camera read the OnlineService command log, with sentBy slicing
 * off what one action sent. The phone hook snapshots the stored files, and clean deletes any added
 * since.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import x1.Studio.Core.OnlineService;

/** Live view opened from the device tab, and what its buttons and sensors do. */
public class PlayerTest extends AppTest {
	/**
	 * Saved with password "5678"; its status report disables audio, which the listen test relies
	 * on.
	 */
	static final String NO_AUDIO_CAM = "ET8908D0004";
	private ActivityController<Activity_main> main;
	private ActivityController<Activity_player> player;
	private List<File> found;

	@Before
	public void phone() {
		found = stored();
		// The preview map is static, so thumbnails from earlier tests are cleared before any wait
		// on it can pass.
		Utils.devicePreMap.clear();
		// tilt looks up the default accelerometer and feeds its listeners, so the shadow sensor
		// manager needs one registered.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void leave() {
		// back() has already torn the player down and set the field to null.
		if (player != null) player.pause().stop().destroy();
		clean(found);
	}

	/** The files of the data and thumbnail folders, which Activity_start makes on every start. */
	static List<File> stored() {
		List<File> all = new ArrayList<File>();
		for (String d : new String[] { Configure.LOCAL_DATA_PATH, Configure.DEVICE_Thumbnail_PATH }) {
			// mkdirs comes first, since listFiles returns null for a folder that does not exist.
			new File(d).mkdirs();
			all.addAll(Arrays.asList(new File(d).listFiles()));
		}
		return all;
	}

	/** Removes what the test stored, for the tests that follow. */
	static void clean(List<File> found) {
		// Deletes only files missing from the snapshot; File equality compares paths.
		for (File f : stored()) if (!found.contains(f)) f.delete();
	}

	/** The stored file made since the test began whose name ends so. */
	File added(String end) {
		List<File> all = stored();
		all.removeAll(found);
		// get() throws NoSuchElementException when no such file was made, which fails the test.
		return all.stream().filter(f -> f.getName().endsWith(end)).findFirst().get();
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static ListView devices(Activity_main main) {
		return ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
	}

	/** Position of the camera's row once its state is known (wType set by LAN discovery or 119). */
	static int row(ListView list, String devid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof DevInfo && ((DevInfo) o).getDevid().equals(devid) && ((DevInfo) o).getwType() != 0) return i;
		}
		return -1;
	}

	/** The user taps the camera's row in the device tab. */
	static void tap(Activity_main main, String devid) {
		ListView list = devices(main);
		waitUntil(() -> row(list, devid) >= 0);
		int i = row(list, devid);
		// getView with a null convertView builds a fresh row to pass as the clicked view.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the cameras (access passwords as in the data file), taps the first in the device tab, waits for its picture. */
	private Activity_player play(String... ids) {
		// Each camera is saved with its id as name; only NO_AUDIO_CAM has a different password.
		for (String id : ids) saveCamera(id, id, id.equals(NO_AUDIO_CAM) ? "5678" : "9999");
		main = launch(Activity_main.class, null);
		tap(main.get(), ids[0]);
		return open();
	}

	private Activity_player open() {
		// getNextStartedActivity takes the intent off the queue; the assertion makes sure the tap
		// led to the live view.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Activity_player.class.getName(), next.getComponent().getClassName());
		player = Robolectric.buildActivity(Activity_player.class, next).setup();
		Activity_player p = player.get();
		waitUntil(() -> p.findViewById(R.id.loading_pb).getVisibility() == View.GONE);
		return p;
	}

	/** Closes the live view and brings the device tab back. */
	private void back() {
		// Pausing and resuming main lets its device list refresh the row's preview, which the
		// first test checks.
		player.pause().stop().destroy();
		player = null;
		main.pause().resume();
	}

	static List<String> sent(String devid) {
		return OnlineService.getInstance().lastCommands(devid);
	}

	/** What the camera received while the action ran. */
	static List<String> sentBy(String devid, Runnable action) {
		// The log size before the action marks where its commands start: with 5 logged before and
		// 7 after, the result holds entries 5 and 6. Idling first lets commands posted to the main
		// looper reach the log.
		int n = sent(devid).size();
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		return sent(devid).subList(n, sent(devid).size());
	}

	static String callId(String devid, String call) {
		String id = null;
		// The last matching command wins, so after a second call this gives the newer id; the
		// trailing space keeps a longer command name from matching; null when none was sent.
		for (String c : sent(devid)) if (c.startsWith(call + " ")) id = c.substring(c.lastIndexOf(' ') + 1);
		return id;
	}

	static long count(String devid, String call) {
		return sent(devid).stream().filter(c -> c.startsWith(call + " ")).count();
	}

	/** What the display view draws: the description of the frame bitmap it paints (legacy graphics). */
	static String drawn(View display) {
		// The shadow bitmap keeps a text description of what was drawn on it, so a 320 x 240 frame
		// shows up in that text.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		display.layout(0, 0, 64, 48);
		display.draw(new Canvas(shot));
		return shadowOf(shot).getDescription();
	}

	/** The RIFF size field of an AVI, which the recorder writes when the recording stops. */
	static long riffSize(File avi) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(avi, "r")) {
			// The RIFF size sits at byte 4 in little-endian order while readInt reads big-endian,
			// hence reverseBytes. It counts every byte after the first 8, so a complete 1000-byte
			// file holds 992.
			f.seek(4);
			return Integer.reverseBytes(f.readInt());
		}
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with no meta state; each call sends one
		// single event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tilt(float x, float y) {
		Sensor acc = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 2; i++) // the first reading sets the angle flag, the second turns the screen
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] { x, y, 0 }).setTimestamp(i).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void liveViewShowsTheCameraSavesAThumbnailAndCallsAgainAfterAFrameTimeout() throws Exception {
		File thumb = new File(Configure.DEVICE_Thumbnail_PATH, "Thumbnail_" + LAN_CAM + ".png");
		// Deleted first, so its presence later proves this run saved it.
		thumb.delete();
		Activity_player p = play(LAN_CAM);
		String call = callId(LAN_CAM, "callLanVideo");
		assertNotNull(call);
		// The display draws the camera's 320 x 240 frames.
		assertTrue(drawn(p._displayManager.currentDisplay()).contains("320 x 240"));
		TextView speed = (TextView) p.findViewById(R.id.wanSpeed);
		// The speed must read like "12KB/S", with no leading zero, while the thumbnail file and
		// the preview map entry appear.
		waitUntil(() -> speed.getText().toString().matches("[1-9]\\d*KB/S") && thumb.isFile() && Utils.devicePreMap.containsKey(LAN_CAM));

		// the camera's stream breaks off (its sending thread ends); 10 s without a frame: the player calls again
		OnlineService.getInstance().closeLanVideo(call);
		// Joining the service's "sdk-" thread for this call makes sure the stream has ended before
		// the clock moves on.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("sdk-" + call)) t.join();
		// Moves the main looper's clock 10 s on, past the frame timeout.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		waitUntil(() -> count(LAN_CAM, "callLanVideo") == 2);

		// broken off again, and left before the call 2 s later: no call follows
		String again = callId(LAN_CAM, "callLanVideo");
		OnlineService.getInstance().closeLanVideo(again);
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("sdk-" + again)) t.join();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		// Leaving now, before the delayed call runs, must cancel it.
		back();
		// Real time, 2.5 s, past the 2 s delay.
		Thread.sleep(2500);
		assertEquals(2, count(LAN_CAM, "callLanVideo"));
		ListView list = devices(main.get());
		View item = list.getAdapter().getView(row(list, LAN_CAM), null, list);
		// The row shows the very Drawable held in devicePreMap.
		assertSame(Utils.devicePreMap.get(LAN_CAM), ((ImageView) item.findViewById(R.id.device_preImage)).getDrawable());
	}

	@Test
	public void aWrongStoredPasswordIsAskedForAndAnOfflineCameraOnlyAlerts() {
		saveCamera(WAN_CAM, "Cottage", "wrong");
		saveCamera(OFF_CAM, "Shed", "9999");
		main = launch(Activity_main.class, null);
		Activity_main m = main.get();

		// An offline camera only shows the alert; no activity starts.
		tap(m, OFF_CAM);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.device_offline), ((TextView) offline.findViewById(R.id.dialog_title1)).getText().toString());
		assertNull(shadowOf(m).getNextStartedActivity());

		// First a wrong password, then the right one; each try begins with a tap on the row, which
		// asks again.
		for (String typed : new String[] { "nope", "abc123" }) {
			tap(m, WAN_CAM);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(m.getString(R.string.access_dev_error), ((TextView) ask.findViewById(R.id.dialog_title1)).getText().toString());
			((EditText) ask.findViewById(R.id.editText)).setText(typed);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The toast comes from the wrong try.
		assertEquals(m.getString(R.string.access_dev_error), ShadowToast.getTextOfLatestToast());
		waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
		open();
		// The typed password replaces the wrong one in the device table.
		assertEquals("abc123", new TableDeviceInfoUtil(m).queryStrPwd(WAN_CAM));
		assertNotNull(callId(WAN_CAM, "callWanVideo"));
	}

	@Test
	public void snapshotAndRecordingLandInTheDataFolderAndTheAlbum() throws Exception {
		Activity_player p = play(LAN_CAM);
		p.findViewById(R.id.player_capture_img).performClick();
		waitUntil(() -> p.getString(R.string.Toast_capture_succ).equals(ShadowToast.getTextOfLatestToast()));
		// The capture is a new, non-empty .jpg in the stored folders.
		File jpg = added(".jpg");
		assertTrue(jpg.length() > 0);

		View record = p.findViewById(R.id.player_record_img), timer = p.findViewById(R.id.video_recordtime_layout);
		TextView time = (TextView) p.findViewById(R.id.video_record_time);
		record.performClick();
		assertEquals(View.VISIBLE, timer.getVisibility());
		// The AVI exists as soon as recording starts; the wait for it to grow and for the timer to
		// reach one to nine seconds shows frames are written.
		File avi = added(".avi");
		long size = avi.length();
		waitUntil(() -> avi.length() > size && time.getText().toString().matches("00:00:0[1-9]"));

		record.performClick();
		// Stopping hides the timer, resets it and writes the RIFF size, which is the file length
		// less 8.
		assertEquals(View.GONE, timer.getVisibility());
		assertEquals("00:00:00", time.getText().toString());
		assertEquals(avi.length() - 8, riffSize(avi));

		// A second recording starts and is still running when back() closes the live view.
		record.performClick(); // left while recording: the file is closed all the same
		back();
		// The second recording is the new AVI other than the first.
		File left = stored().stream().filter(f -> f.getName().endsWith(".avi") && !found.contains(f) && !f.equals(avi)).findFirst().get();
		assertEquals(left.length() - 8, riffSize(left));
		main.get().findViewById(R.id.menu_album_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView album = (ListView) main.get().findViewById(R.id.album_listview);
		String shown = "";
		// The item strings are joined so a single contains check covers the whole album.
		for (int i = 0; i < album.getAdapter().getCount(); i++) shown += album.getAdapter().getItem(i);
		assertTrue(shown.contains(jpg.getName()) && shown.contains(avi.getName()));
	}

	@Test
	public void listenAndTalkTakeTurnsAndACameraWithoutAudioOnlyToasts() {
		Activity_player p = play(LAN_CAM, NO_AUDIO_CAM);
		View listen = p.findViewById(R.id.player_listen_img), speak = p.findViewById(R.id.player_speak_img);
		listen.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The listen call goes out within the 1 s idle.
		String a = callId(LAN_CAM, "callLanAudioListen");
		assertNotNull(a);
		// Pressing talk while listening sends only the close of the listen call; the talk call
		// follows within another second.
		assertEquals(Arrays.asList("closeLanAudio " + a), sentBy(LAN_CAM, () -> speak.performClick()));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		String t = callId(LAN_CAM, "callLanAudioSay");
		assertNotNull(t);
		// A second press on talk closes the talk call.
		assertEquals(Arrays.asList("closeLanAudioSay " + t), sentBy(LAN_CAM, () -> speak.performClick()));

		back();
		tap(main.get(), NO_AUDIO_CAM);
		Activity_player q = open();
		OnlineService.getInstance().awaitReplies(); // its status report: 1140, audio disabled
		shadowOf(Looper.getMainLooper()).idle();
		q.findViewById(R.id.player_listen_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(q.getString(R.string.Toast_video_audiodisabled), ShadowToast.getTextOfLatestToast());
		// The toast is all: no listen call goes out.
		assertEquals(0, count(NO_AUDIO_CAM, "callLanAudioListen"));
	}

	@Test
	public void ptzCruiseFlipLightStatusAndLandscapeSwipe() {
		Activity_player p = play(LAN_CAM);
		ImageView wifi = (ImageView) p.findViewById(R.id.wifi_icon), battery = (ImageView) p.findViewById(R.id.dian_icon);
		TextView clock = (TextView) p.findViewById(R.id.time_water);
		waitUntil(() -> wifi.getVisibility() == View.VISIBLE && battery.getVisibility() == View.VISIBLE
				&& clock.getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// The status report sets the wifi icon to level 75 and the battery icon to level 80.
		assertEquals(75, wifi.getDrawable().getLevel());
		assertEquals(80, battery.getDrawable().getLevel());

		View up = p.findViewById(R.id.ptz_up_btn), cruise = p.findViewById(R.id.ptz_auto_btn);
		// Pressing up sends setLanPTZ 3 and releasing sends setLanPTZ 0, one command each.
		assertEquals(Arrays.asList("setLanPTZ 3"), sentBy(LAN_CAM, () -> touch(up, MotionEvent.ACTION_DOWN, 5, 5)));
		assertEquals(Arrays.asList("setLanPTZ 0"), sentBy(LAN_CAM, () -> touch(up, MotionEvent.ACTION_UP, 5, 5)));
		// Each click on cruise flips between 1 and 0.
		assertEquals(Arrays.asList("setLanPTZAutoControl 1"), sentBy(LAN_CAM, () -> cruise.performClick()));
		assertEquals(Arrays.asList("setLanPTZAutoControl 0"), sentBy(LAN_CAM, () -> cruise.performClick()));
		// One flip click sends both reversal commands, 1 then 2.
		assertEquals(Arrays.asList("doLanVideoReversal 1", "doLanVideoReversal 2"),
				sentBy(LAN_CAM, () -> p.findViewById(R.id.player_flip_img).performClick()));

		// the light is on (209 starttime flag 1) at level 500 of 1000; each slider step is one command
		SeekBar light = (SeekBar) p.findViewById(R.id.lightprogresss);
		assertEquals(View.VISIBLE, light.getVisibility());
		// From 500, moving to 502 is two steps up, each "setLanPTZ 2"; back to 501 is one step
		// down, "setLanPTZ 1".
		assertEquals(Arrays.asList("setLanPTZ 2", "setLanPTZ 2"), sentBy(LAN_CAM, () -> light.setProgress(502)));
		assertEquals(Arrays.asList("setLanPTZ 1"), sentBy(LAN_CAM, () -> light.setProgress(501)));
		// The light button sends one command and hides the slider.
		assertEquals(Arrays.asList("setLanPTZ 3"), sentBy(LAN_CAM, () -> p.findViewById(R.id.player_light_img).performClick()));
		assertEquals(View.GONE, light.getVisibility());

		// turned on its side the phone asks for landscape; there a swipe up moves the camera one step
		tilt(9.8f, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		// The qualifier and configurationChange put the activity into landscape, which the layout
		// check below needs.
		RuntimeEnvironment.setQualifiers("+land");
		player.configurationChange();
		assertEquals(View.GONE, p.findViewById(R.id.operation_layout).getVisibility());
		View display = p._displayManager.currentDisplay();
		int n = sent(LAN_CAM).size();
		// A swipe up from y 200 to y 20 sends the same pair as the up button.
		touch(display, MotionEvent.ACTION_DOWN, 100, 200);
		touch(display, MotionEvent.ACTION_UP, 100, 20);
		waitUntil(() -> sent(LAN_CAM).size() >= n + 2);
		assertEquals(Arrays.asList("setLanPTZ 3", "setLanPTZ 0"), sent(LAN_CAM).subList(n, n + 2));
		// Held upright, the phone asks for portrait again.
		tilt(-1f, 9.8f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());

		player.pause();
		// Pausing unregisters the player's sensor listener.
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}
}
