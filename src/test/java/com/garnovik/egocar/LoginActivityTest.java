/*
 * Tests the login screen and what survives a simulated restart. A successful login finishes the
 * screen and opens MainActivity. Empty fields and a wrong password are refused with toasts, and
 * nothing is started. restart drops the SysBaseData singleton and reruns the application's
 * initData. The login survives that only when remember me was checked, and the stored token,
 * mobile and device number are then read back.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garnovik.AppTestBase;
import com.garnovik.config.SysBaseData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginOpensMainScreen() throws Exception {
		LoginActivity activity = start(LoginActivity.class, null);
		((EditText) activity.findViewById(R.id.etUserName)).setText("13800000001");
		((EditText) activity.findViewById(R.id.etPassword)).setText("123456");
		click(activity, R.id.btnLogin);
		waitFor(activity::isFinishing);
		assertTrue(SysBaseData.getInstance().isLogin());
		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		restart();
		// Remember me was left unchecked, so the login does not outlive restart.
		assertFalse(SysBaseData.getInstance().isLogin()); // remember me off
	}

	@Test
	public void refusalsAndRememberMe() throws Exception {
		LoginActivity activity = start(LoginActivity.class, null);
		click(activity, R.id.btnLogin);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.etUserName)).setText("13800000001");
		click(activity, R.id.btnLogin);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.etPassword)).setText("654321");
		click(activity, R.id.btnLogin);
		waitForToast("手机号或密码错误");
		assertFalse(activity.isFinishing());
		assertNull(nextStarted(activity));
		((EditText) activity.findViewById(R.id.etPassword)).setText("123456");
		((CheckBox) activity.findViewById(R.id.ckbRemember)).setChecked(true);
		click(activity, R.id.btnLogin);
		waitFor(activity::isFinishing);
		String token = SysBaseData.getInstance().getToken();
		// The device id is changed before restart, so the check below shows that getDeviceNO
		// reports the id set here once initData has run.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000099");
		restart();
		assertTrue(SysBaseData.getInstance().isLogin());
		assertEquals(token, SysBaseData.getInstance().getToken());
		assertEquals("13800000001", SysBaseData.getInstance().getMobile());
		assertEquals("860000000000099", SysBaseData.getInstance().getDeviceNO());
	}

	/** A new process: the memory is gone, the application's start data is read again. */
	static void restart() throws Exception {
		// Nulling the private static field makes the next SysBaseData.getInstance build a fresh
		// object, which initData then refills from the application's start data.
		Field instance = SysBaseData.class.getDeclaredField("baseData");
		instance.setAccessible(true);
		instance.set(null, null);
		AppApplication.getInstance().initData();
	}
}
