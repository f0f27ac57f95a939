/*
 * Covers MainActivity's start-up paths. When logged out, it finishes and sends the user to login.
 * When logged in, it loads the vehicle list into SysBaseData, shows a plate as its title, and its
 * side menu opens the message and recharge screens. Logout finishes every open activity, clears
 * the login and its saved token, and returns to login.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garnovik.AppTestBase;
import com.garnovik.config.SysBaseData;
import com.garnovik.utils.PreferencesUtils;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void loggedOutStartOpensLogin() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void loggedInStartLoadsVehiclesAndMenu() throws Exception {
		login("13800000001", "123456");
		MainActivity activity = start(MainActivity.class, null);
		TextView title = activity.findViewById(R.id.tvTitle);
		waitFor(() -> "京A12345".equals(title.getText().toString()));
		assertEquals("京A12345", title.getText().toString());
		assertEquals(2, SysBaseData.getInstance().getVehiclelist().size());
		assertEquals("860000000000002", SysBaseData.getInstance().getVehiclelist().get(1).get("DeviceName"));
		assertEquals("14700000001", SysBaseData.getInstance().getSimCode());

		assertFalse(activity.findViewById(R.id.menu_logout_tv).isShown());
		click(activity, R.id.imgMenu);
		assertTrue(activity.findViewById(R.id.menu_logout_tv).isShown());
		assertFalse(title.isShown());
		click(activity, R.id.menu_msg_center_tv);
		assertEquals(MessageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		click(activity, R.id.menu_recharge_tv);
		assertEquals(VoucherCenterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

		// A second activity is open so the logout below can be shown to finish it as well as
		// MainActivity.
		FindPasswordActivity other = start(FindPasswordActivity.class, null);
		click(activity, R.id.menu_logout_tv);
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(SysBaseData.getInstance().isLogin());
		// With x as the default, this passes only when the saved token is an empty string.
		assertEquals("", PreferencesUtils.getStringPreference(activity, "mrearviewmirror_Token", "x"));
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
