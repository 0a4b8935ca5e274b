/*
 * Drives the app's add-camera flows end to end under Robolectric: typing an id by hand, scanning a
 * QR code, AP-mode Wi-Fi setup and picking a camera found on the LAN. Tests start either from the
 * main activity or from an add screen built directly. `open` and `giveBack` hand control between
 * activities by moving each ActivityController through pause, stop, restart and resume, and by
 * delivering the finished screen's result in Android's order. The `screens` map ties each activity
 * to its controller, so an activity must pass through `show` before `open` or `giveBack` can touch
 * it. Outcomes are read from the saved-device table, toasts, the latest dialog and the main list
 * rows.
 */
package com.example.fuvision;

import static com.example.fuvision.DeviceListTest.dialogText;
import static com.example.fuvision.DeviceListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_QrCodeCapture;
import com.example.fuvision.activity.Activity_addDevice;
import com.example.fuvision.activity.Activity_device_lan;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solbetro.betcam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import x1.Studio.Core.OnlineService;

/** Adding a camera by hand, by QR code, in AP mode and from the LAN. */
public class AddCameraTest extends AppTest {

	/** The device tab's add button, then the action sheet's entry with this title. */
	private static void addVia(Activity main, int title) {
		// The click opens the action sheet; idling runs the work it posted so the sheet's entries
		// exist before the search below.
		main.findViewById(R.id.title_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The search starts at the activity's content root and clicks the first TextView whose
		// text equals the title; its result is ignored, so a missing entry only shows up later
		// when `open` times out.
		click(main.findViewById(android.R.id.content), main.getString(title));
	}

	/**
	 * Depth-first over children in index order; a match returns performClick's own result, so a
	 * matching view with no click listener lets the search go on to later siblings.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/**
	 * Lookups in `open` and `giveBack` expect an entry here; an activity built without `show`
	 * gives null there and fails with a NullPointerException.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	private <T extends Activity> T show(ActivityController<T> c) {
		screens.put(c.get(), c);
		return c.get();
	}

	private Activity_main main() {
		return show(launch(Activity_main.class, null));
	}

	/** Starts what {@code from} asked for over it. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// The start request can be posted rather than made at once, so the peek is polled; peeking
		// leaves it queued for the consuming call on the next line.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The caller is paused and stopped as it would be when covered, and stays in `screens` so
		// `giveBack` can bring it back.
		screens.get(from).pause().stop();
		// The started intent is passed through, so the new screen sees the same extras its caller
		// put in.
		return show(Robolectric.buildActivity(cls, next).setup());
	}

	/** Every answer sent so far is handled, then 0.1 s passes on the main thread. */
	private static boolean tick() {
		OnlineService.getInstance().awaitReplies();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// Always true, so it can lead an && chain in a waitUntil condition and advance time on
		// every poll before the real check runs.
		return true;
	}

	/** Lets time pass until {@code done} closes, then returns to {@code from} with its result. */
	private void giveBack(Activity from, Activity done) {
		// Polling tick here lets replies and timers run until the screen calls finish.
		waitUntil(() -> tick() && done.isFinishing());
		screens.get(done).pause().stop().destroy();
		// The caller is restarted and started before the result arrives, and resumed only after,
		// matching the onActivityResult-before-onResume order.
		screens.get(from).restart().start();
		// done.getIntent() is the intent the caller started it with, which the shadow matches to
		// the request code used when it was started.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		screens.get(from).resume();
		// Runs whatever onActivityResult or onResume posted, such as a list refresh.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity_addDevice addScreen(int title) {
		// The "title" extra picks the add mode; an add screen made here has no caller in
		// `screens`, so it can be given back to, but not itself given back.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_addDevice.class).putExtra("title", title);
		return show(Robolectric.buildActivity(Activity_addDevice.class, i).setup());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean saved(String id) {
		// A fresh table helper on each call, so the check reads what is stored now rather than
		// anything cached.
		return new TableDeviceInfoUtil(RuntimeEnvironment.getApplication()).isExist(id);
	}

	@Test
	public void cameraAddedByHandIsSavedAndListed() {
		Activity_main main = main();
		addVia(main, R.string.addDevice_Manual);
		Activity_addDevice add = open(main, Activity_addDevice.class);
		type(add, R.id.device_alias_text, "Cottage");
		// The id is typed in lower case while the save check below uses the upper-case constant.
		type(add, R.id.device_id_text, "et8908b0002");
		type(add, R.id.device_pwd_text, "abc123");
		// The title bar's right button submits the form.
		add.findViewById(R.id.title_btn_right).performClick();
		giveBack(main, add);
		assertTrue(saved(WAN_CAM));
		// Exactly one row: the alias "Cottage" with the online look.
		waitUntil(() -> rows(main).equals(Arrays.asList("Cottage+")));
	}

	@Test
	public void byHandMistakesAreRefused() {
		// Saved first so the last alert case has an already-saved id to hit.
		saveCamera(LAN_CAM, "Hall", "9999");
		Activity_addDevice add = addScreen(R.string.addDevice_Manual);
		// Each row is id, password and the string resource name of the expected toast; they are
		// checked right after the click without waiting, so these are refused before any server
		// answer. "ET8908B000" is one character short of the 11 in WAN_CAM, and "XX8908B0002" has
		// the right length but other leading letters.
		String[][] toasts = { { "", "", "Toast_ALL_empty" }, { "", "abc123", "Toast_ID_empty" },
				{ WAN_CAM, "", "Toast_PWD_empty" }, { "ET8908B000", "abc123", "addDevice_fail" }, { "XX8908B0002", "abc123", "addDevice_fail" } };
		for (String[] t : toasts) {
			type(add, R.id.device_id_text, t[0]);
			type(add, R.id.device_pwd_text, t[1]);
			add.findViewById(R.id.title_btn_right).performClick();
			// getIdentifier resolves the name at run time and gives 0 for an unknown name, which
			// would make getString throw.
			int res = add.getResources().getIdentifier(t[2], "string", add.getPackageName());
			assertEquals(add.getString(res), ShadowToast.getTextOfLatestToast());
		}
		// unknown id, wrong password, id already saved: the answer shows in a dialog
		String[][] alerts = { { "ET8908Z9999", "abc123", "addDevice_nodevice" }, { WAN_CAM, "0000", "access_dev_error" },
				{ LAN_CAM, "9999", "addDevice_Exist" } };
		// Unlike the toasts, these messages come only after the camera service answers, hence the
		// wait.
		for (String[] t : alerts) {
			type(add, R.id.device_id_text, t[0]);
			type(add, R.id.device_pwd_text, t[1]);
			add.findViewById(R.id.title_btn_right).performClick();
			String want = add.getString(add.getResources().getIdentifier(t[2], "string", add.getPackageName()));
			waitUntil(() -> dialog() != null && dialog().isShowing()
					&& (want.equals(dialogText(R.id.dialog_title1)) || want.equals(dialogText(R.id.dialog_title2))));
			ok(dialog());
		}
		assertTrue(add.isFinishing()); // closed from the "already saved" notice
		// Neither the wrong-password attempt nor any toast case left WAN_CAM stored.
		assertFalse(saved(WAN_CAM));
	}

	/** A camera preview frame (NV21, luminance first) showing the QR code of text. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes; for 640 by
		// 480 that is 307200 + 153600 = 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Luminance 255 makes every pixel white to start with.
		Arrays.fill(nv21, (byte) 255);
		// Chroma 128 is the neutral midpoint, so the frame carries no colour.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		// A null text gives a blank white frame with nothing to decode.
		if (text == null) return nv21;
		// The QR square's side is the shorter frame edge so it fits, and it is drawn from the
		// top-left corner.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) nv21[y * w + x] = 0;
		return nv21;
	}

	private Activity_QrCodeCapture scanner(Activity_addDevice add) {
		Activity_QrCodeCapture qr = open(add, Activity_QrCodeCapture.class);
		// The surface callback is called directly so the screen sets up its camera, which the
		// tests then read through the private field "camera".
		qr.surfaceCreated(((SurfaceView) qr.findViewById(R.id.qrcode_preview)).getHolder());
		return qr;
	}

	@Test
	public void qrCodeFillsIdAndPassword() throws Exception {
		Activity_main main = main();
		addVia(main, R.string.addDevice_qrcode);
		Activity_addDevice add = open(main, Activity_addDevice.class);
		Activity_QrCodeCapture qr = scanner(add);
		Camera camera = ReflectionHelpers.getField(qr, "camera");
		// The preview size comes from the camera's own parameters, so the frame matches the buffer
		// size the scanner expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame must not end the scan; the real code follows.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height)); // nothing to read yet
		// The scanned text carries the camera id in its u parameter and the password in its a
		// parameter.
		byte[] code = frame("http://cam.example/add?u=" + WAN_CAM + "&a=abc123", size.width, size.height);
		waitUntil(() -> {
			// The same frame is fed again on each poll until the scanner finishes, so the test
			// does not rest on any single callback being decoded.
			shadowOf(camera).invokePreviewCallback(code);
			return qr.isFinishing();
		});
		giveBack(add, qr);
		assertEquals(WAN_CAM, text(add, R.id.device_id_text));
		assertEquals("abc123", text(add, R.id.device_pwd_text));
		// After a scan the add screen's title switches to the manual one.
		assertEquals(add.getString(R.string.addDevice_title), text(add, R.id.title_text));
	}

	@Test
	public void qrScreenManualEntryAndCancelButtons() throws Exception {
		Activity_addDevice add = addScreen(R.string.addDevice_qrcode);
		Activity_QrCodeCapture qr = scanner(add);
		// The right title button closes the scanner without a code; the add screen stays open in
		// manual mode.
		qr.findViewById(R.id.title_btn_right).performClick(); // type it in instead
		giveBack(add, qr);
		assertFalse(add.isFinishing());
		assertEquals(add.getString(R.string.addDevice_title), text(add, R.id.title_text));

		Activity_addDevice add2 = addScreen(R.string.addDevice_qrcode);
		qr = scanner(add2);
		// The left title button cancels, and the add screen closes with it.
		qr.findViewById(R.id.title_btn_left).performClick();
		giveBack(add2, qr);
		assertTrue(add2.isFinishing());

		// a QR code that is a phone number fills in nothing
		Activity_addDevice add3 = addScreen(R.string.addDevice_qrcode);
		Activity_QrCodeCapture tel = scanner(add3);
		Camera camera = ReflectionHelpers.getField(tel, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] code = frame("tel:5551234", size.width, size.height);
		waitUntil(() -> {
			shadowOf(camera).invokePreviewCallback(code);
			return tel.isFinishing();
		});
		giveBack(add3, tel);
		assertFalse(add3.isFinishing());
		assertEquals("", text(add3, R.id.device_id_text));
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Each ScanResult carries only its SSID, which is all the AP flow reads from the scan here.
	 */
	private static void scanFinds(String... ssids) {
		List<ScanResult> found = new ArrayList<ScanResult>();
		for (String s : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			found.add(r);
		}
		shadowOf(wifi()).setScanResults(found);
	}

	private static String lastJoined() {
		// The SSID is read from the configuration of the network last enabled; it is stored in
		// quotes, as the asserts below show.
		return shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID;
	}

	@Test
	public void apModeSendsTheHomeWifiToTheCameraAndSavesIt() {
		WifiInfo now = ShadowWifiInfo.newInstance();
		shadowOf(now).setSSID("HomeNet");
		// The phone reports HomeNet as its current network, which the AP dialog should offer by
		// default.
		shadowOf(wifi()).setConnectionInfo(now);
		// The scan shows the home network and an access point named after LAN_CAM.
		scanFinds("HomeNet", LAN_CAM);
		Activity_main main = main();
		addVia(main, R.string.addDevice_AP);
		Activity_addDevice add = open(main, Activity_addDevice.class);
		AlertDialog ask = dialog();
		assertEquals("HomeNet", ((EditText) ask.findViewById(R.id.wifissid_text)).getText().toString());
		((EditText) ask.findViewById(R.id.wifissid_text)).setText("Office"); // the camera is to join another network
		((EditText) ask.findViewById(R.id.wifipwd_text)).setText("homepass2");
		ok(ask);
		// the phone is sent to the camera's access point; once it is there, the camera is looked for
		waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
		assertEquals("\"" + LAN_CAM + "\"", lastJoined());
		// The phone now reports the camera's access point as current, and the broadcast tells the
		// app the connection is up.
		shadowOf(now).setSSID(LAN_CAM);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						1, 0, true, NetworkInfo.State.CONNECTED)));
		// The new dialog, one other than the Wi-Fi prompt, appears only after the camera has been
		// set up.
		waitUntil(() -> tick() && dialog() != ask && dialog().isShowing());
		List<String> got = OnlineService.getInstance().lastCommands(LAN_CAM);
		// The last command sent to the camera names the network typed in the prompt.
		assertEquals("setLanWifi 1 Office", got.get(got.size() - 1));
		// The camera's info as the service now holds it includes the password typed in the prompt.
		assertTrue(OnlineService.getInstance().getLanSysInfo(204, LAN_CAM).contains("pswd=homepass2;"));
		assertEquals("\"Office\"", lastJoined()); // then the phone joins it too
		// The follow-up dialog comes prefilled with the password the camera service accepts for
		// LAN_CAM.
		assertEquals("9999", ((EditText) dialog().findViewById(R.id.editText)).getText().toString());
		ok(dialog());
		giveBack(main, add);
		assertTrue(saved(LAN_CAM));
		waitUntil(() -> rows(main).equals(Arrays.asList(LAN_CAM + "+")));
	}

	@Test
	public void apModeMistakes() {
		// No access point in this scan is named like a camera.
		scanFinds("HomeNet", "Office");
		addScreen(R.string.addDevice_AP);
		AlertDialog ask = dialog();
		((EditText) ask.findViewById(R.id.wifissid_text)).setText("");
		((EditText) ask.findViewById(R.id.wifipwd_text)).setText("homepass2");
		ok(ask);
		// An empty network name is refused with a toast before anything else happens.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Toast_info_empty), ShadowToast.getTextOfLatestToast());

		Activity_addDevice add = addScreen(R.string.addDevice_AP);
		ask = dialog();
		((EditText) ask.findViewById(R.id.wifissid_text)).setText("HomeNet");
		((EditText) ask.findViewById(R.id.wifipwd_text)).setText("homepass2");
		ok(ask); // no ET... access point around
		// The not-found message sits in the first title view.
		assertEquals(add.getString(R.string.addDevice_AP_nofind), dialogText(R.id.dialog_title1));
		ok(dialog());
		// Confirming that notice closes the add screen.
		assertTrue(add.isFinishing());
	}

	@Test
	public void lanCameraIsListedCheckedAndSaved() {
		// Porch is saved beforehand, so the LAN list must leave it out even if found.
		saveCamera("ET8908D0004", "Porch", "5678");
		Activity_main main = main();
		addVia(main, R.string.addDevice_Lan);
		Activity_device_lan lan = open(main, Activity_device_lan.class);
		ListView lv = (ListView) lan.findViewById(R.id.landev_lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1); // the saved one is left out
		// The row view is built from the adapter to read the name it shows.
		assertEquals(LAN_CAM, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView)).getText().toString());
		// refresh, and coming back to the screen, empty the list at once; the answers fill it again
		lan.findViewById(R.id.title_btn_right).performClick();
		// The count is checked without idling, so the list must be emptied at the moment of the
		// click.
		assertEquals(0, lv.getCount());
		waitUntil(() -> tick() && lv.getCount() == 1);
		// Pausing and resuming counts as coming back to the screen.
		screens.get(lan).pause().resume();
		assertEquals(0, lv.getCount());
		waitUntil(() -> tick() && lv.getCount() == 1);
		// A wrong password first, then the right one for LAN_CAM.
		for (String pwd : new String[] { "1234", "9999" }) {
			lv.performItemClick(null, 0, 0);
			AlertDialog ask = dialog();
			((EditText) ask.findViewById(R.id.editText)).setText(pwd);
			ok(ask);
			if (pwd.equals("1234")) {
				// A wrong password brings a new dialog with the access error in its first title.
				waitUntil(() -> dialog() != ask && lan.getString(R.string.access_dev_error).equals(dialogText(R.id.dialog_title1)));
				ok(dialog());
				assertFalse(saved(LAN_CAM));
			}
		}
		// Accepting the right password closes the LAN screen, which `giveBack` waits for.
		giveBack(main, lan);
		assertTrue(saved(LAN_CAM));
		// Both the picked camera and Porch appear online, in either order.
		waitUntil(() -> rows(main).size() == 2 && rows(main).containsAll(Arrays.asList(LAN_CAM + "+", "Porch+")));
	}
}
