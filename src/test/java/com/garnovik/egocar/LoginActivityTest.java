package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garnovik.AppTestBase;
import com.garnovik.config.SysBaseData;

import org.junit.Test;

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
	}
}
