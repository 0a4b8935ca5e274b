/*
 * Tests the main screen's tabs and back-to-exit, the camera list with its online status and
 * pull-to-refresh, and deleting a camera. Its static helpers `rows`, `rowViews`, `item` and
 * `dialogText` are also used by the add-camera tests. Row state is read by building each adapter
 * position through getView, so it reflects the adapter's data rather than what is laid out on
 * screen. Cameras are saved in the table before main starts, and waitUntil polls until the
 * service's answers reach the list.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x1.Studio.Core.OnlineService;

/** The tabs and exit, the camera list and its status, and deleting a camera. */
public class DeviceListTest extends AppTest {

	static Activity_main main() {
		// Only the activity is kept, so tests here cannot drive its lifecycle later.
		return launch(Activity_main.class, null).get();
	}

	static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
	}

	/** The camera rows as shown: alias plus "+" (online look) or "-" (offline look), top to bottom. */
	static List<String> rows(Activity main) {
		List<String> r = new ArrayList<String>();
		for (View v : rowViews(main))
			r.add(((TextView) v.findViewById(R.id.device_name)).getText()
					+ (v.findViewById(R.id.deviceOnline_text).getVisibility() == View.GONE ? "+" : "-"));
		return r;
	}

	static List<View> rowViews(Activity main) {
		ListView lv = list(main);
		ListAdapter a = lv.getAdapter();
		List<View> r = new ArrayList<View>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof DevInfo) r.add(a.getView(i, null, lv));
		return r;
	}

	static DevInfo item(Activity main, String alias) {
		ListAdapter a = list(main).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof DevInfo && alias.equals(((DevInfo) a.getItem(i)).getAlias())) return (DevInfo) a.getItem(i);
		return null;
	}

	static String dialogText(int id) {
		// Reads the most recent dialog, which must exist and hold a TextView with that id.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchFragmentsAndIconsAndBackTwiceCloses() {
		Activity_main main = main();
		// Each row: the tab button, its icon view, the icon it should show when selected, and a
		// view that only that tab's page has.
		int[][] tabs = { { R.id.menu_album_layout, R.id.menu_album_image, R.drawable.tabbar_file_selected, R.id.album_listview },
				{ R.id.menu_event_layout, R.id.menu_event_image, R.drawable.tabbar_event_selected, R.id.event_listview },
				{ R.id.menu_more_layout, R.id.menu_more_image, R.drawable.tabbar_more_selected, R.id.more_login_layout },
				{ R.id.menu_device_layout, R.id.menu_device_image, R.drawable.tabbar_camera_selected, R.id.scrollview } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int[] other : tabs) {
				View shown = main.findViewById(other[3]);
				// Exactly the clicked tab's page view is shown; the others are absent or hidden.
				assertEquals(other == tab, shown != null && shown.isShown());
				// The drawable is identified by the resource it was created from.
				int icon = shadowOf(((ImageView) main.findViewById(other[1])).getDrawable()).getCreatedFromResId();
				assertEquals(other == tab, icon == other[2]);
			}
		}

		list(main).performItemClick(null, 1, 1); // no camera listed: a tap opens nothing
		assertNull(shadowOf(main).getNextStartedActivity());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press only warns.
		assertEquals(main.getString(R.string.double_click_to_out), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		waitUntil(() -> !(Boolean) ReflectionHelpers.getField(main, "isExit")); // the 2 s window ends
		main.dispatchKeyEvent(back);
		// Once the window has ended, a back press warns again instead of closing.
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		// A second press inside the new window closes main.
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedCamerasShowOnlineFirstAndPullToRefreshQueriesAgain() {
		saveCamera(OFF_CAM, "Shed", "9999");
		saveCamera(LAN_CAM, "Hall", "9999");
		saveCamera(WAN_CAM, "Cottage", "abc123");
		Activity_main main = main();
		waitUntil(() -> isListed(main));

		// the cameras are asked again: both answers lead to new info requests
		OnlineService ons = OnlineService.getInstance();
		// Command counts before the pull, so the check below sees only commands sent after it.
		int lan = ons.lastCommands(LAN_CAM).size(), wan = ons.lastCommands(WAN_CAM).size();
		pull(main);
		waitUntil(() -> ons.lastCommands(LAN_CAM).size() > lan && ons.lastCommands(WAN_CAM).size() > wan && isListed(main));

		// the server reports a failed login: main logs in again, then asks the cameras again
		int again = ons.lastCommands(WAN_CAM).size();
		// Called on the activity directly, as the service would deliver it.
		main.OnCallbackFunForComData(0, 1, 0, "");
		waitUntil(() -> ons.lastCommands(WAN_CAM).size() > again && isListed(main));
	}

	/** Online first; Hall found on the LAN (wType 2), Cottage known from its WAN state (wType 1). */
	private static boolean isListed(Activity main) {
		List<String> r = rows(main);
		// Exactly three rows, Shed last with the offline look, Hall and Cottage online in either
		// order.
		return r.size() == 3 && r.get(2).equals("Shed-") && r.containsAll(Arrays.asList("Hall+", "Cottage+"))
				&& item(main, "Hall").getwType() == 2 && item(main, "Cottage").getwType() == 1;
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pull(Activity main) {
		View v = main.findViewById(R.id.scrollview);
		long t = SystemClock.uptimeMillis();
		// Down at y 100, small moves, then a drag to 1200, about 1100 px below the start, and
		// release there.
		int[] ys = { 100, 140, 102, 1200, 1200 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The events are 20 ms apart at a fixed x of 50.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void removeButtonAsksThenDeletesTheCamera() {
		saveCamera(LAN_CAM, "Hall", "9999");
		saveCamera(WAN_CAM, "Cottage", "abc123");
		saveCamera(OFF_CAM, "Shed", "9999");
		Activity_main main = main();
		// Waiting for Shed's wType 1 ensures the server's state for it has arrived before
		// deleting.
		waitUntil(() -> rows(main).size() == 3 && rows(main).get(2).equals("Shed-") && item(main, "Shed").getwType() == 1);
		TableDeviceInfoUtil db = new TableDeviceInfoUtil(main);
		// an online row, then an offline one the server knows
		for (String[] cam : new String[][] { { "Cottage+", WAN_CAM }, { "Shed-", OFF_CAM } }) {
			// The row is found by its label's index, since `rows` and `rowViews` list cameras in
			// the same order.
			rowViews(main).get(rows(main).indexOf(cam[0])).findViewById(R.id.device_removeBtn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The confirm text ends with the camera id in parentheses and a question mark.
			assertTrue(dialogText(R.id.dialog_title2).endsWith("(" + cam[1] + ")?"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(R.string.delete_device_succ), ShadowToast.getTextOfLatestToast());
			assertFalse(db.isExist(cam[1]));
		}
		// Only Hall remains, still online.
		assertEquals(Arrays.asList("Hall+"), rows(main));
		assertTrue(db.isExist(LAN_CAM));
	}
}
