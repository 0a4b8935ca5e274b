/*
 * Drives the screens of the more tab end to end under Robolectric: login, register, forgot
 * password, change password, about, manual and the new-version prompt. The helpers click through
 * Activity_main's more tab, capture the intent it starts and build the target activity from that
 * intent, so each test follows the real navigation. Login, register and version checks finish
 * asynchronously, so tests poll with waitUntil for a toast or a finishing activity before they
 * assert. launch, follow and waitUntil are inherited from AppTest.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_about;
import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_manual;
import com.example.fuvision.activity.Activity_modifyPwd;
import com.example.fuvision.activity.Activity_regist;
import com.solbetro.betcam.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import x1.Studio.Core.OnlineService;

/** The account screens of the more tab, about, manual and the new version prompt. */
public class AccountTest extends AppTest {
	/**
	 * The tests treat this account as already known to the server: registering it again fails, and
	 * it logs in with PWD until the password is changed.
	 */
	private static final String USER = "user@example.com", PWD = "secret123";

	/**
	 * Each call launches a new Activity_main.
	 */
	private static Activity main() {
		return launch(Activity_main.class, null).get();
	}

	/** Clicks the more tab, then one of its rows, and starts the screen that row opens. */
	private static <T extends Activity> ActivityController<T> more(Activity main, int row, Class<T> cls) {
		main.findViewById(R.id.menu_more_layout).performClick();
		// Idling the main looper lets the tab switch finish, so the row is present before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		// The shadow records started intents instead of launching them, so the test builds the
		// next activity itself from this intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	private static Activity_login login(Activity main, String name, String pwd) {
		Activity_login login = more(main, R.id.more_login_layout, Activity_login.class).get();
		type(login, R.id.userNameText, name);
		type(login, R.id.passwdText, pwd);
		ShadowToast.reset();
		login.findViewById(R.id.bnLogin).performClick();
		// Returns on either outcome: success finishes the login screen, and failure shows the fail
		// toast. The reset above keeps an old toast from ending the wait early.
		waitUntil(() -> login.isFinishing() || str(R.string.Toast_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		return login;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Looks strings up under the current resource qualifiers, so it follows setQualifiers in the
	 * manual test.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Reads a text view from the most recent AlertDialog; the app's dialogs put their two lines in
	 * dialog_title1 and dialog_title2.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void loginOpensMainIsRememberedAndForgotPasswordShowsTheMessage() {
		Activity_login login = more(main(), R.id.more_login_layout, Activity_login.class).get();
		// Clicked before typing anything, so both fields are empty.
		login.findViewById(R.id.bnLogin).performClick();
		assertEquals(str(R.string.Toast_login_empty), ShadowToast.getTextOfLatestToast());

		login = login(main(), USER, PWD);
		assertEquals(str(R.string.Toast_login_succ), ShadowToast.getTextOfLatestToast());
		// A successful login finishes into Activity_main, and reopening login from there shows the
		// stored name and password.
		Activity again = more(follow(login, Activity_main.class), R.id.more_login_layout, Activity_login.class).get();
		assertEquals(USER, text(again, R.id.userNameText));
		assertEquals(PWD, text(again, R.id.passwdText));

		again.findViewById(R.id.forget_text).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.notice_forgetpwd), dialogText(R.id.dialog_title1));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply to forgot password arrives later, as a new dialog that replaces the question
		// dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		assertEquals(str(R.string.Toast_login_findPwd), dialogText(R.id.dialog_title1));
		// The second line names the account typed in the login field.
		assertEquals("A new password has been sent to " + USER + ".", dialogText(R.id.dialog_title2));
	}

	@Test
	public void aWrongPasswordFailsAndForgotPasswordNeedsAName() {
		Activity_login login = login(main(), USER, "wrong");
		assertEquals(str(R.string.Toast_login_fail), ShadowToast.getTextOfLatestToast());

		// "forgot" for a name the server doesn't know fails and leaves no dialog up
		type(login, R.id.userNameText, "nobody@example.com");
		login.findViewById(R.id.forget_text).performClick();
		// Confirms the question dialog. The toast reset just after it clears the earlier fail
		// toast, so the wait only accepts a new one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowToast.reset();
		waitUntil(() -> str(R.string.Toast_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog of any kind must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An empty name is checked at once: the toast is there without waiting.
		type(login, R.id.userNameText, "");
		login.findViewById(R.id.forget_text).performClick();
		assertEquals(str(R.string.Toast_login_usernameEmpty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeringHandsTheNewAccountBackToLoginWhichLogsIn() {
		ActivityController<Activity_login> lc = more(main(), R.id.more_login_layout, Activity_login.class);
		Activity_login login = lc.get();
		login.findViewById(R.id.regist_text).performClick();
		// Login starts register for a result, and this recorded request is replayed later through
		// receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		// Pausing login while register is in front lets the later resume run as it would on a real
		// return.
		lc.pause();
		Activity_regist regist = Robolectric.buildActivity(Activity_regist.class, asked.intent).setup().get();

		// Each row holds a name, password, confirmation and the expected toast: empty fields,
		// mismatched passwords, the plain name newuser, and an existing account.
		String[][] mistakes = {
				{ "", "", "", str(R.string.Toast_regist_empty) },
				{ "new@example.com", "abc12345", "abc12346", str(R.string.Toast_regist_pwdnotsame) },
				{ "newuser", "abc12345", "abc12345", str(R.string.Toast_regist_nameerror) },
				{ USER, "abc12345", "abc12345", str(R.string.Toast_regist_extist) } };
		for (String[] m : mistakes) {
			type(regist, R.id.regist_name, m[0]);
			type(regist, R.id.edit_new_password, m[1]);
			type(regist, R.id.edit_confire_password, m[2]);
			regist.findViewById(R.id.btnRegist).performClick();
			waitUntil(() -> m[3].equals(ShadowToast.getTextOfLatestToast()));
			// A rejected form keeps the register screen open.
			assertEquals(false, regist.isFinishing());
		}
		// Only the name changes; both password fields still hold abc12345 from the last row of
		// mistakes.
		type(regist, R.id.regist_name, "new@example.com");
		regist.findViewById(R.id.btnRegist).performClick();
		waitUntil(regist::isFinishing);
		assertEquals(str(R.string.Toast_regist_succ), ShadowToast.getTextOfLatestToast());

		// Hands register's result to the waiting login screen directly, because the two activities
		// were built separately.
		shadowOf(login).receiveResult(asked.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		lc.resume();
		// Login fills its fields from the result, so the new account logs in without typing.
		assertEquals("new@example.com", text(login, R.id.userNameText));
		assertEquals("abc12345", text(login, R.id.passwdText));
		login.findViewById(R.id.bnLogin).performClick();
		waitUntil(login::isFinishing);
		follow(login, Activity_main.class);
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndSendsTheNewOne() {
		// Starts from the main screen reached after a successful login with the original password.
		Activity main = follow(login(main(), USER, PWD), Activity_main.class);
		Activity_modifyPwd modify = more(main, R.id.more_modifypwd_layout, Activity_modifyPwd.class).get();
		// Laid out like the register rows, but the confirm button is the title bar's right button
		// and every outcome shows a dialog. The last row is the valid change, and "short" has 5
		// characters, which triggers the length notice.
		String[][] mistakes = {
				{ "wrong", "newpass99", "newpass99", str(R.string.Toast_oldPwd_fail) },
				{ PWD, "short", "short", str(R.string.notice_pwdlength) },
				{ PWD, "newpass99", "newpass98", str(R.string.Toast_regist_pwdnotsame) },
				{ PWD, "newpass99", "newpass99", str(R.string.modify_pwd) } };
		for (String[] m : mistakes) {
			type(modify, R.id.old_pwd, m[0]);
			type(modify, R.id.new_pwd1, m[1]);
			type(modify, R.id.new_pwd2, m[2]);
			modify.findViewById(R.id.title_btn_right).performClick();
			assertEquals(m[3], dialogText(R.id.dialog_title1));
		}
		// On success the second line is the change message, and the positive button closes the
		// screen.
		assertEquals(str(R.string.notice_modify_pwd_message), dialogText(R.id.dialog_title2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click before checking that the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, modify.isFinishing());

		// the old password no longer logs in; the one the login screen fills in now does
		assertEquals(false, login(main, USER, PWD).isFinishing());
		// Opens login again without typing; a finish here means the filled-in fields were
		// accepted.
		Activity_login login = more(main, R.id.more_login_layout, Activity_login.class).get();
		login.findViewById(R.id.bnLogin).performClick();
		waitUntil(login::isFinishing);
		follow(login, Activity_main.class);
	}

	/** What the PDF view shows: "page / pages". */
	private static String shownPage(Activity manual) {
		// Draws the PDF view onto a plain canvas and returns the first text the shadow canvas
		// recorded.
		Canvas canvas = new Canvas();
		manual.findViewById(R.id.pdfView).draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	@Test
	public void aboutShowsTheVersionAndTheManualOpensForTheLocale() throws Exception {
		Activity main = main();
		Activity about = more(main, R.id.more_about_layout, Activity_about.class).get();
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The expected text is the fixed prefix followed by the package's versionName.
		assertEquals("BSTCAMPRO V" + version, text(about, R.id.versionText));

		Activity_manual manual = more(main, R.id.more_manual_layout, Activity_manual.class).get();
		// The default test locale is not Chinese. setQualifiers switches the resources to zh for
		// activities started after it.
		assertEquals(false, manual.isZh(manual));
		assertEquals("1 / 1", shownPage(manual));
		RuntimeEnvironment.setQualifiers("zh");
		// A new main is launched so the manual opens under the zh qualifiers.
		Activity_manual zh = more(main(), R.id.more_manual_layout, Activity_manual.class).get();
		assertEquals(true, zh.isZh(zh));
		assertEquals("1 / 1", shownPage(zh));
	}

	/** Joins the version checks that Activity_main started and lets the LAN answers come before main's queue runs. */
	private static void joinVersionChecks() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class simple name, with a wait of at most 10 s for each.
			if (t.getClass().getSimpleName().equals("checkVersionThead")) t.join(10000);
		}
		OnlineService.getInstance().awaitReplies();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialogTheCurrentOneDoesNot() throws Exception {
		// Held in an array so the handler lambda reads whatever version the test sets later; the
		// test treats 99.0 as newer.
		String[] answer = { "99.0" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
		server.createContext("/VersionControl/", ex -> {
			byte[] body = answer[0].getBytes("UTF-8");
			// The content length is the exact byte count, so the client reads the whole body.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			Activity main = main();
			joinVersionChecks();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.version_update), dialogText(R.id.dialog_title1));
			assertEquals(str(R.string.version_updateDetail), dialogText(R.id.dialog_title2));

			// The second round answers with the installed version itself.
			answer[0] = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
			main();
			joinVersionChecks();
			// Same instance, so no new prompt appeared for the current version.
			assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
