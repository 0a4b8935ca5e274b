package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.TableDeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import x1.Studio.Core.OnlineService;

/** Runs the app as its user would: a fresh camera server per test, activities started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String LAN_CAM = "ET8908A0001", WAN_CAM = "ET8908B0002", OFF_CAM = "ET8908C0003";

	@Before
	public void freshServer() {
		OnlineService.reset();
		Constants.isInitLan = false;
		Constants.refreshPhotoFlag = false;
	}

	@After
	public void closeServer() {
		OnlineService.reset();
	}

	/** Lets the main looper and the stand-in's threads run until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that {@code from} started, asserted to be {@code cls}, created and resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, DevInfo dev) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (dev != null) intent.putExtra("devInfo", dev);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Saves a camera the way the add screens do and returns it as the list holds it. */
	protected static DevInfo saveCamera(String id, String alias, String pwd) {
		DevInfo d = new DevInfo();
		d.setDevid(id);
		d.setAlias(alias);
		d.setPasswordstr(pwd);
		new TableDeviceInfoUtil(RuntimeEnvironment.getApplication()).insert(d, "LOGIN_NAME_PLACEHOLDER");
		return d;
	}
}
