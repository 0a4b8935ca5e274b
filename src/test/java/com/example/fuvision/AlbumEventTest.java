/*
 * Checks the album tab, the event tab and the alarm push against the app's real storage: files
 * written under Configure.LOCAL_DATA_PATH, events inserted through TableDeviceEventUtil and
 * broadcasts sent to the application. Activities are built straight from Robolectric; the album
 * test also walks from main to the player and back by hand so that a new snapshot gets listed.
 * `shown` reads list items whether the adapter holds EventInfo objects or maps. The push test
 * depends on real wall-clock time and on Constants.pushTime.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.TableDeviceEventUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The album tab, the event tab and the alarm push. */
public class AlbumEventTest extends AppTest {

	private static File file(String name, long modified) throws IOException {
		// The parent folder is created first, since the data path need not exist in a fresh test
		// run.
		File f = new File(Configure.LOCAL_DATA_PATH, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Sixteen zero bytes make the file non-empty.
			o.write(new byte[16]);
		}
		// The modification time is set after the stream is closed, since writing would overwrite
		// it.
		f.setLastModified(modified);
		return f;
	}

	/**
	 * Event lists hold EventInfo and give their time; album lists hold maps read under `key`, so
	 * event lists may pass null.
	 */
	private static List<String> shown(ListView list, String key) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			names.add(o instanceof EventInfo ? ((EventInfo) o).getEventTime() : ((Map<?, ?>) o).get(key).toString());
		}
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void albumListsTheDataFolderNewestFirstOpensAFileAndShowsANewCapture() throws IOException {
		file("2024_01_05_080000_1234.avi", 1704441600000L);
		// The jpg's time is 3600000 ms (one hour) later than the avi's, so it should come first.
		File pic = file("2024_01_05_090000_2345.jpg", 1704445200000L);
		saveCamera(LAN_CAM, "Hall", "9999");
		ActivityController<Activity_main> controller = Robolectric.buildActivity(Activity_main.class).setup();
		Activity_main main = controller.get();
		main.findViewById(R.id.menu_album_layout).performClick();
		idle();
		ListView album = (ListView) main.findViewById(R.id.album_listview);
		assertEquals(List.of(pic.getName(), "2024_01_05_080000_1234.avi"), shown(album, "name"));
		// Tapping the first row, the jpg, should hand the file to a viewer as an image.
		album.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/*", open.getType());
		assertEquals(pic.getPath(), open.getData().getPath());

		// a snapshot taken in the player shows up once main is back
		main.findViewById(R.id.menu_device_layout).performClick();
		ListView devices = ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
		// A one-element array lets the lambda store the row it found.
		View[] row = new View[1];
		waitUntil(() -> (row[0] = FilesTest.onlineRow(devices, LAN_CAM)) != null);
		devices.performItemClick(row[0], devices.getPositionForView(row[0]), 0);
		Activity_player player = follow(main, Activity_player.class);
		// Main is paused and stopped as if the player covered it.
		controller.pause().stop();
		// Capturing is tried only once the loading spinner has gone.
		waitUntil(() -> player.findViewById(R.id.loading_pb).getVisibility() == View.GONE);
		player.findViewById(R.id.player_capture_img).performClick();
		waitUntil(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
		player.finish();
		// Restarting and resuming main stands for returning from the player, which is when the
		// album is read again.
		controller.restart().resume();
		main.findViewById(R.id.menu_album_layout).performClick();
		idle();
		List<String> names = shown(album, "name");
		assertEquals(3, names.size());
		// Three files now, newest first, so the snapshot leads: a jpg with content.
		assertTrue(names.get(0).endsWith(".jpg") && new File(Configure.LOCAL_DATA_PATH, names.get(0)).length() > 0);
	}

	@Test
	public void eventsAreListedNewestFirstAndTheSelectedOnesDeleted() {
		TableDeviceEventUtil db = new TableDeviceEventUtil(RuntimeEnvironment.getApplication());
		// The events go in out of time order, so the list's order must come from sorting.
		for (String time : new String[] { "2024-01-05 08:00:00", "2024-01-05 10:00:00", "2024-01-05 09:00:00" }) {
			EventInfo e = new EventInfo();
			e.setDevName("Hall");
			e.setEventTime(time);
			e.setEventType("1");
			db.insert(e);
		}
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		main.findViewById(R.id.menu_event_layout).performClick();
		idle();
		ListView events = (ListView) main.findViewById(R.id.event_listview);
		assertEquals(List.of("2024-01-05 10:00:00", "2024-01-05 09:00:00", "2024-01-05 08:00:00"), shown(events, null));
		View delete = main.findViewById(R.id.event_delete_btn);
		assertEquals(View.GONE, delete.getVisibility());

		// The right title button of the event bar turns on selection mode and shows the delete
		// button.
		main.findViewById(R.id.event_title_bar).findViewById(R.id.title_btn_right).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Taps on 0, 1, 2 and 1 again leave rows 0 and 2 selected: 10:00 and 08:00.
		for (int pos : new int[] { 0, 1, 2, 1 }) // the second tap on the middle row unselects it
			events.performItemClick(null, pos, pos);
		delete.performClick();
		idle();
		assertEquals(List.of("2024-01-05 09:00:00"), shown(events, null));
		assertEquals(1, db.query().size());
		// Deleting also ends selection mode.
		assertEquals(View.GONE, delete.getVisibility());
	}

	private static Intent push(String message) {
		// The first field of the message turns up as the notification title and the stored device
		// name.
		return new Intent("alarm.action.broadcast").putExtra("message", message).putExtra("alarmtype", 1);
	}

	@Test
	public void alarmPushStoresTheEventAndNotifiesButASecondPushWithinTwoSecondsIsDropped() throws InterruptedException {
		Constants.pushTime = 0; // the receiver reads the wall clock; a push of an earlier test is no push of this app run
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TableDeviceEventUtil db = new TableDeviceEventUtil(app);

		app.sendBroadcast(push("Hall;ET8908A0001;1"));
		idle();
		assertEquals(1, notes.size());
		Notification n = notes.getAllNotifications().get(0);
		assertEquals("Hall", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Motion detected", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Hall", db.query().get(0).getDevName());

		// Sent right after the first, this push is dropped from both the notifications and the
		// table.
		app.sendBroadcast(push("Porch;ET8908D0004;1"));
		idle();
		assertEquals(1, notes.size());
		assertEquals(1, db.query().size());

		// Real time must pass because the receiver compares against the wall clock; after two
		// seconds a push is accepted again.
		Thread.sleep(2000);
		app.sendBroadcast(push("Porch;ET8908D0004;1"));
		idle();
		assertEquals(2, notes.size());
		assertEquals(2, db.query().size());
	}
}
