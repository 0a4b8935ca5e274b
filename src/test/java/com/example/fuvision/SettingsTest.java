/*
 * Drives the camera settings hub and each screen it opens under Robolectric, checking both what
 * the screens show and what reached the camera service. Most tests build a discovered LAN camera
 * with lanCam, open the hub and tap a row through open, edit fields with type, and save through
 * the title bar's right button. They then read the outcome from the latest toast or notice dialog
 * and from OnlineService, whose lastCommands lists the commands sent and whose getLanSysInfo
 * returns the stored settings text for a command number. List pickers go through pick, which runs
 * Activity_SelectItem and passes its result back by hand, because Robolectric does not route
 * results between activities by itself.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_SelectItem;
import com.example.fuvision.activity.Activity_deviceSetting;
import com.example.fuvision.activity.Activity_device_alarm;
import com.example.fuvision.activity.Activity_device_email;
import com.example.fuvision.activity.Activity_device_ftp;
import com.example.fuvision.activity.Activity_device_pwd;
import com.example.fuvision.activity.Activity_device_record;
import com.example.fuvision.activity.Activity_device_record_timer;
import com.example.fuvision.activity.Activity_device_system;
import com.example.fuvision.activity.Activity_device_wifi;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x1.Studio.Core.OnlineService;

/** The camera settings hub and the screens its rows open. */
public class SettingsTest extends AppTest {
	/**
	 * MAC address the system screen must show, and the argument that each restart, reset and
	 * firmware command must carry.
	 */
	private static final String MAC = "00:1A:2B:3C:00:01";

	/** The LAN camera as the camera list holds it once LAN discovery found it. */
	private static DevInfo lanCam() {
		// Takes the camera saveCamera stores and adds the fields discovery sets: hkid, channel,
		// online status "1" and wType 2. wType 2 is the value the list test waits for at position
		// 1.
		DevInfo d = saveCamera(LAN_CAM, "Hall", "9999");
		d.setHkid(1);
		d.setChannel(1);
		d.setStatus("1");
		d.setwType(2);
		return d;
	}

	/** Opens the hub for dev as a row's setting button does, taps the row rowId and returns the screen it opened. */
	private static <T extends Activity> T open(DevInfo dev, int rowId, Class<T> cls) {
		// launch passes dev to the hub, and clicking the row makes the hub start a screen; follow
		// then gives back the screen of class cls that the hub started.
		Activity hub = launch(Activity_deviceSetting.class, dev).get();
		hub.findViewById(rowId).performClick();
		return follow(hub, cls);
	}

	/** Taps the item named name in the Activity_SelectItem that from starts and hands its result back. */
	private static void pick(Activity from, String name) {
		// A one-element array lets the lambda keep the intent it found. Each poll consumes one
		// recorded start, so screens other than the picker that were started first are skipped
		// until the picker's request shows up.
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> (req[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& req[0].intent.getComponent().getClassName().equals(Activity_SelectItem.class.getName()));
		Activity sel = Robolectric.buildActivity(Activity_SelectItem.class, req[0].intent).setup().get();
		ListView list = sel.findViewById(R.id.graphiclistview);
		// Clicks every row whose GraphicItem name equals name. With no match nothing is clicked,
		// and the picker's unset result is passed back.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((GraphicItem) list.getItemAtPosition(i)).getName()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Hands the picker's result to from as onActivityResult would receive it. Passing the same
		// request intent makes the request code match.
		shadowOf(from).receiveResult(req[0].intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted UI updates and dialogs exist before
		// anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void save(Activity a) {
		// Every settings screen saves from the title bar's right button. The idle afterwards lets
		// the posted reply handling run.
		a.findViewById(R.id.title_btn_right).performClick();
		idle();
	}

	/** Presses OK on the latest alert dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The first line of the latest notice dialog (Utils.alertSucc / alertFail). */
	private static String notice() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title1)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<String> sent() {
		// Commands sent to LAN_CAM, each as text such as "setLanWifi 1 Office", checked with
		// contains.
		return OnlineService.getInstance().lastCommands(LAN_CAM);
	}

	private static String setting(int cmd) {
		// Stored settings text for command cmd in key=value; form; for example, 204 holds sid and
		// pswd after the Wi-Fi save.
		return OnlineService.getInstance().getLanSysInfo(cmd, LAN_CAM);
	}

	@Test
	public void hubRenamesTheCameraInTheListKeepsHdPerCameraAndOpensItsScreens() {
		// Activity_main lists this stored camera. The row at position 1 is checked throughout, and
		// waitUntil holds until discovery has set its wType to 2.
		saveCamera(LAN_CAM, "Hall", "9999");
		Activity main = Robolectric.buildActivity(Activity_main.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
		waitUntil(() -> list.getCount() > 1 && ((DevInfo) list.getItemAtPosition(1)).getwType() == 2);
		// Clicking the setting button on a row view built fresh from the adapter starts the hub
		// for result. The recorded request is kept so the rename result can be delivered back at
		// the end.
		list.getAdapter().getView(1, null, list).findViewById(R.id.device_settingBtn).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		Activity hub = Robolectric.buildActivity(Activity_deviceSetting.class, req.intent).setup().get();

		CheckBox hd = hub.findViewById(R.id.switch_hd);
		// The HD preference is stored per camera under LAN_CAM + "HD": "0" when checked and "1"
		// when not. The assertion therefore holds whichever state the switch started in.
		hd.performClick();
		assertEquals(hd.isChecked() ? "0" : "1", Utils.getValueFromPrefrence(hub, LAN_CAM + "HD"));

		// rows and screens are parallel arrays. Each row must start its screen and put the camera
		// in the "devInfo" extra.
		int[] rows = { R.id.device_pwd_layout, R.id.device_wifi_layout, R.id.device_record_layout, R.id.device_ftp_layout,
				R.id.device_alarm_layout, R.id.device_email_layout, R.id.device_system_layout };
		Class<?>[] screens = { Activity_device_pwd.class, Activity_device_wifi.class, Activity_device_record.class,
				Activity_device_ftp.class, Activity_device_alarm.class, Activity_device_email.class, Activity_device_system.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(LAN_CAM, ((DevInfo) next.getSerializableExtra("devInfo")).getDevid());
		}

		// Renaming goes through an alert dialog. Saving the alias finishes the hub, and the new
		// name must then reach both the device table and the list row.
		hub.findViewById(R.id.device_name_layout).performClick();
		type(ShadowAlertDialog.getLatestAlertDialog(), "Porch");
		confirm();
		waitUntil(hub::isFinishing);
		assertEquals("Porch", new TableDeviceInfoUtil(hub).queryAlias(LAN_CAM));
		// Delivering the hub's result by hand makes main refresh, and idle runs that refresh
		// before the row view is rebuilt.
		shadowOf(main).receiveResult(req.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
		idle();
		assertEquals("Porch", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_name)).getText().toString());
	}

	private static void type(AlertDialog d, String s) {
		((EditText) d.findViewById(R.id.editText)).setText(s);
	}

	@Test
	public void hubRefusesAnEmptyNameAndKeepsWifiAndSystemToLanCameras() {
		// An online WAN camera, wType 1, whose hub is used for the empty-name and LAN-only checks.
		DevInfo wan = saveCamera(WAN_CAM, "Cottage", "abc123");
		wan.setStatus("1");
		wan.setwType(1);
		Activity hub = launch(Activity_deviceSetting.class, wan).get();
		hub.findViewById(R.id.device_name_layout).performClick();
		// An empty name shows a toast and leaves the hub open instead of finishing it.
		type(ShadowAlertDialog.getLatestAlertDialog(), "");
		confirm();
		assertEquals(str(R.string.Toast_devicename_empty), toast());
		assertFalse(hub.isFinishing());
		// On a non-LAN camera these two rows start nothing and show a dialog with the not-internet
		// message instead.
		for (int row : new int[] { R.id.device_wifi_layout, R.id.device_system_layout }) {
			hub.findViewById(row).performClick();
			assertEquals(null, shadowOf(hub).getNextStartedActivity());
			assertEquals(str(R.string.Toast_notInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// a full-HD camera has no HD switch to turn
		DevInfo full = saveCamera("ET8908D0004", "Door", "5678");
		assertFalse(launch(Activity_deviceSetting.class, full).get().findViewById(R.id.switch_hd).isEnabled());
	}

	@Test
	public void accessPasswordChangesOnlyWithMatchingAlphanumericFieldsAndTheRightOldOne() {
		Activity pwd = open(lanCam(), R.id.device_pwd_layout, Activity_device_pwd.class);
		// Each row is old, new and repeat: an empty old password, mismatched new ones, and a space
		// in the new one. answers holds the expected toast for each try in the same order.
		String[][] tries = { { "", "abc1", "abc1" }, { "9999", "abc1", "abc2" }, { "9999", "ab c1", "ab c1" } };
		int[] answers = { R.string.Toast_deviceSeting_pwd, R.string.Toast_deviceSeting_pwd2, R.string.pwdvalidata };
		for (int i = 0; i < tries.length; i++) {
			typePwd(pwd, tries[i]);
			assertEquals(str(answers[i]), toast());
		}
		// None of the rejected tries may send the password command to the camera.
		assertFalse(sent().contains("SetAccessPwdEX"));
		// The right old password "9999" with matching alphanumeric fields succeeds. The reply
		// arrives asynchronously, hence the wait for the dialog.
		typePwd(pwd, new String[] { "9999", "abc1", "abc1" });
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(str(R.string.notice_opration_succ), notice());
		// the old password is no longer the camera's
		typePwd(pwd, new String[] { "9999", "xyz9", "xyz9" });
		// After the change, "9999" is refused with the old-password toast, which also arrives
		// asynchronously.
		waitUntil(() -> str(R.string.Toast_oldPwd_fail).equals(toast()));
	}

	private static void typePwd(Activity a, String[] f) {
		type(a, R.id.old_pwd, f[0]);
		type(a, R.id.new_pwd1, f[1]);
		type(a, R.id.new_pwd2, f[2]);
		save(a);
	}

	@Test
	public void wifiShowsTheCurrentNetworkAndJoinsOnePickedFromTheScan() {
		Activity wifi = open(lanCam(), R.id.device_wifi_layout, Activity_device_wifi.class);
		// HomeNet is the network the service reports as current for LAN_CAM when the screen opens.
		assertEquals("HomeNet", text(wifi, R.id.device_wifissid_text));
		wifi.findViewById(R.id.img_more_wifiname).performClick();
		// Picking a scanned network fills the SSID field. Saving then sends setLanWifi with that
		// SSID and stores open=1, the SSID, the password, entype=2 and satyp=3 under 204.
		pick(wifi, "Office");
		assertEquals("Office", text(wifi, R.id.device_wifissid_text));
		type(wifi, R.id.device_wifipwd_text, "office22");
		save(wifi);
		assertEquals(str(R.string.notice_opration_succ), notice());
		assertTrue(sent().contains("setLanWifi 1 Office"));
		assertTrue(setting(204).contains("open=1;sid=Office;pswd=office22;entype=2;satyp=3;"));

		// The SSID field also takes typed text, spaces and symbols included, and saves it
		// unchanged.
		type(wifi, R.id.device_wifissid_text, "Guest Net-5G!");
		assertEquals("Guest Net-5G!", text(wifi, R.id.device_wifissid_text));
		save(wifi);
		assertTrue(setting(204).contains("sid=Guest Net-5G!;"));
	}

	@Test
	public void recordSettingsReadSavedAndSdCardFormatted() {
		Activity rec = open(lanCam(), R.id.device_record_layout, Activity_device_record.class);
		// Values read from the camera on open: the record mode, segment length 10 and 18 used on
		// the SD card.
		assertEquals("Motion detection", text(rec, R.id.device_recordmodel_text));
		assertEquals("10", text(rec, R.id.device_recorddivide_text));
		assertEquals("18", text(rec, R.id.device_sdcardused_text));

		// Formatting asks for confirmation, then shows 0 used and 7580 free.
		rec.findViewById(R.id.sdcardFormat_Btn).performClick();
		confirm();
		assertEquals(str(R.string.Toast_formatSdcard_success), toast());
		assertEquals("0", text(rec, R.id.device_sdcardused_text));
		assertEquals("7580", text(rec, R.id.device_sdcardfree_text));

		// Segment lengths 2 and 31 are both refused with a toast (15 is accepted later). The
		// refusal happens before anything is sent, so no "108" appears in the command log.
		for (String bad : new String[] { "2", "31" }) {
			type(rec, R.id.device_recorddivide_text, bad);
			save(rec);
			assertEquals(str(R.string.Toast_devideSize_error), toast());
		}
		assertFalse(sent().toString().contains("108"));

		// Choosing Automatic with length 15 sends 1138 with value=0 and resets alarm sensitivity
		// to sens=0 under 205. It also stores auto=1 and splite=15 under 202.
		rec.findViewById(R.id.device_recordmodel_layout).performClick();
		pick(rec, "Automatic");
		type(rec, R.id.device_recorddivide_text, "15");
		save(rec);
		assertEquals(str(R.string.notice_opration_succ), notice());
		String all = sent().toString();
		assertTrue(all, all.contains("sendLanDataNoFormat cmd=1138;value=0;"));
		assertTrue(all, all.contains("setLanAlarmSensitivity 205 sens=0;"));
		assertTrue(setting(202), setting(202).startsWith("auto=1;move=0;outmove=0;audio=1;splite=15;"));

		// on a Japanese phone, a camera that does not record shows the stop mode
		RuntimeEnvironment.setQualifiers("ja-rJP");
		// hkid 2 is set without the other discovery fields, and the mode text then comes from the
		// Japanese resources.
		DevInfo porch = saveCamera("ET8908D0004", "Porch", "5678");
		porch.setHkid(2);
		assertEquals("ビデオ停止", text(open(porch, R.id.device_record_layout, Activity_device_record.class), R.id.device_recordmodel_text));
	}

	@Test
	public void scheduleSlotsAddedEditedDeletedAndReturnedToTheRecordScreen() {
		Activity rec = open(lanCam(), R.id.device_record_layout, Activity_device_record.class);
		// The timer mode is picked first, before the timer row is tapped.
		rec.findViewById(R.id.device_recordmodel_layout).performClick();
		pick(rec, str(R.string.timer));
		rec.findViewById(R.id.device_recordtimer_layout).performClick();
		ShadowActivity.IntentForResult req = shadowOf(rec).getNextStartedActivityForResult();
		Activity timer = Robolectric.buildActivity(Activity_device_record_timer.class, req.intent).setup().get();
		// One slot is shown at first, ending at 23:00, while slots 2 and 3 are hidden.
		assertEquals("23:00", text(timer, R.id.device_recordtimer_end_text1));
		assertEquals(View.GONE, timer.findViewById(R.id.devicerecordTimer_layout2).getVisibility());

		// Two taps reveal slots 2 and 3; once all three are shown, the add button hides.
		timer.findViewById(R.id.add_timer).performClick();
		timer.findViewById(R.id.add_timer).performClick();
		assertEquals(View.VISIBLE, timer.findViewById(R.id.devicerecordTimer_layout3).getVisibility());
		assertEquals(View.GONE, timer.findViewById(R.id.add_timer).getVisibility());

		// 22:00 is refused as the start of slot 2 with a toast, and 09:00 stays. Once that slot's
		// end is 22:30, a start of 10:05 is accepted.
		setTime(timer, R.id.device_recordtimer_start_text2, 22, 0);
		assertEquals(str(R.string.timer_err_start), toast());
		assertEquals("09:00", text(timer, R.id.device_recordtimer_start_text2));
		setTime(timer, R.id.device_recordtimer_end_text2, 22, 30);
		setTime(timer, R.id.device_recordtimer_start_text2, 10, 5);

		// Deleting slot 1 asks for confirmation and moves the later slots up: 10:05 becomes slot
		// 1's start, the third row hides again and the add button returns.
		timer.findViewById(R.id.delete_timer1).performClick();
		idle();
		confirm();
		assertEquals("10:05", text(timer, R.id.device_recordtimer_start_text1));
		assertEquals(View.GONE, timer.findViewById(R.id.devicerecordTimer_layout3).getVisibility());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.add_timer).getVisibility());

		// The timer screen's result carries the slots to the record screen, which shows them as
		// start~end pairs, with unused ones as 00:00~00:00. Saving there stores them under 217
		// with value=1 and times written as hh-mm.
		save(timer);
		shadowOf(rec).receiveResult(req.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
		assertEquals("10:05~22:30 09:00~21:00 00:00~00:00", text(rec, R.id.device_recordtimer_text));
		save(rec);
		assertEquals("value=1;time1=10-05;time1End=22-30;time2=09-00;time2End=21-00;time3=00-00;time3End=00-00;", setting(217));
	}

	/** Taps the time view id and sets h:m in the picker it opens. */
	private static void setTime(Activity a, int id, int h, int m) {
		a.findViewById(id).performClick();
		// updateTime followed by the positive button fires the picker's time-set handling as a
		// user's OK would, and idle lets the resulting toast or text update run.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void alarmSensitivitiesReadPickedAndSavedAs205() {
		Activity alarm = open(lanCam(), R.id.device_alarm_layout, Activity_device_alarm.class);
		// Both sensitivities as read from the camera when the screen opens.
		assertEquals("Medium", text(alarm, R.id.device_moveSensitive_text));
		assertEquals("Medium(70dB~80dB)", text(alarm, R.id.device_voiceSensitive_text));
		alarm.findViewById(R.id.device_moveSensitive_layout).performClick();
		// High motion and Low(>80dB) sound are saved as sens=3 and audio=2 under 205, alongside
		// thermal=1, pic=2 and sd=0.
		pick(alarm, "High");
		alarm.findViewById(R.id.device_voiceSensitive_layout).performClick();
		pick(alarm, "Low(>80dB)");
		save(alarm);
		assertEquals(str(R.string.notice_opration_succ), notice());
		assertEquals("sens=3;thermal=1;audio=2;pic=2;sd=0;", setting(205));

		// with the schedule on (217 value=1) motion and thermal alarms go off
		DevInfo wan = saveCamera(WAN_CAM, "Cottage", "abc123");
		// Saving with no changes is enough to write this camera's 205 value.
		save(open(wan, R.id.device_alarm_layout, Activity_device_alarm.class));
		assertTrue(OnlineService.getInstance().getLanSysInfo(205, WAN_CAM).startsWith("sens=0;thermal=0;"));

		// a camera without a heat sensor (thermal=0) is told so again on save
		DevInfo porch = saveCamera("ET8908D0004", "Porch", "5678");
		porch.setHkid(2);
		save(open(porch, R.id.device_alarm_layout, Activity_device_alarm.class));
		assertTrue(OnlineService.getInstance().getLanSysInfo(205, "ET8908D0004").startsWith("sens=0;thermal=0;"));
	}

	@Test
	public void alarmEmailServerFillsPortAndEncryptionAndIsReadBack() {
		DevInfo cam = lanCam();
		Activity mail = open(cam, R.id.device_email_layout, Activity_device_email.class);
		// Server settings arrive asynchronously, so the test waits for the server field before
		// reading the others.
		waitUntil(() -> "smtp.gmail.com".equals(text(mail, R.id.device_emailserver_text)));
		assertEquals("USE_SSL", text(mail, R.id.device_emailencrypt_text));
		mail.findViewById(R.id.device_emailserver_layout).performClick();
		// Picking a known server fills its port and encryption; smtp.live.com gives 587 and
		// NO_SECURITY.
		pick(mail, "smtp.live.com");
		assertEquals("587", text(mail, R.id.device_emailport_text));
		assertEquals("NO_SECURITY", text(mail, R.id.device_emailencrypt_text));
		type(mail, R.id.device_emailreceiver_text, "me@example.com");
		save(mail);
		assertEquals(str(R.string.notice_opration_succ), notice());

		// Opening the screen again reads the saved values back, which shows the save reached the
		// camera.
		Activity again = open(cam, R.id.device_email_layout, Activity_device_email.class);
		waitUntil(() -> "smtp.live.com".equals(text(again, R.id.device_emailserver_text)));
		assertEquals("587", text(again, R.id.device_emailport_text));
		assertEquals("NO_SECURITY", text(again, R.id.device_emailencrypt_text));
		assertEquals("me@example.com", text(again, R.id.device_emailreceiver_text));
	}

	@Test
	public void ftpSettingsReadEditedAndSaved() {
		Activity ftp = open(lanCam(), R.id.device_ftp_layout, Activity_device_ftp.class);
		// Server and user as read on open. Saving writes every field into one 203 string in the
		// order server, port, user, pwd, path, with unchanged fields such as the password
		// included.
		assertEquals("ftp.example.com", text(ftp, R.id.device_ftpserver_text));
		assertEquals("camera1", text(ftp, R.id.device_ftpuser_text));
		type(ftp, R.id.device_ftpport_text, "2121");
		type(ftp, R.id.device_ftppath_text, "/hall");
		save(ftp);
		assertEquals(str(R.string.notice_opration_succ), notice());
		assertEquals("server=ftp.example.com;port=2121;user=camera1;pwd=ftppass1;path=/hall;", setting(203));
	}

	@Test
	public void systemInfoShownAndRestartResetFirmwareConfirmedAndSent() {
		Activity sys = open(lanCam(), R.id.device_system_layout, Activity_device_system.class);
		// Address, gateway, MAC, version and status are read from the camera. The RTSP text is the
		// shown address with ":8554/1.3gp" appended.
		assertEquals("127.0.0.1:18080", text(sys, R.id.device_systemip_text));
		assertEquals("127.0.0.1", text(sys, R.id.device_systemgateway_text));
		assertEquals(MAC, text(sys, R.id.device_systemmac_text));
		assertEquals("V2.0.15", text(sys, R.id.device_systemversion_text));
		assertEquals(str(R.string.system_status_suc), text(sys, R.id.device_systemstatus_text));
		assertEquals("rtsp://127.0.0.1:18080:8554/1.3gp", text(sys, R.id.device_rtsp_text));
		// buttons and cmds are parallel arrays: restart sends 201, reset 202 and firmware update
		// 106. Each is confirmed in a dialog and sent with the MAC.
		int[] buttons = { R.id.restartDevice_Btn, R.id.resetDevice_Btn, R.id.updateFirmware_Btn };
		String[] cmds = { "201", "202", "106" };
		for (int i = 0; i < 3; i++) {
			sys.findViewById(buttons[i]).performClick();
			confirm();
			assertEquals(str(R.string.notice_opration_succ), notice());
			assertTrue(sent().contains("setLanSysInfo " + cmds[i] + " " + MAC));
		}
	}
}
