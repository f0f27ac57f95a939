/*
 * Drives the password-recovery screen from its input checks to a working new password. An empty or
 * short number is refused on the spot and no code is sent. A valid number gets a code and a
 * countdown on the send button, and a wrong code is refused. The right code yields a dialog whose
 * six digits then log in.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garnovik.AppTestBase;
import com.garnovik.config.SysBaseData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordActivityTest extends AppTestBase {

	@Test
	public void codeResetsPasswordAndItLogsIn() throws Exception {
		FindPasswordActivity activity = start(FindPasswordActivity.class, null);
		EditText mobile = activity.findViewById(R.id.etMobile);
		EditText code = activity.findViewById(R.id.etVerifyCode);
		Button send = activity.findViewById(R.id.btnSend);
		click(activity, R.id.btnSend);
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
		mobile.setText("1380000000");
		click(activity, R.id.btnSend);
		assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());
		code.setText("1");
		click(activity, R.id.btnOK);
		assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());
		// No code was recorded for any refused attempt, so each refusal happens before a code is
		// requested.
		assertTrue(backend.codes.isEmpty());

		mobile.setText("13800000001");
		click(activity, R.id.btnSend);
		waitForToast("验证码已发送到你手机，请注意查收！");
		waitFor(() -> send.getText().toString().matches("\\d+"));
		// The button shows the seconds left; above 55 means the countdown has only just started.
		assertTrue(Integer.parseInt(send.getText().toString()) > 55);
		code.setText("x");
		click(activity, R.id.btnOK);
		waitForToast("验证码错误");

		code.setText(backend.codes.get("13800000001"));
		click(activity, R.id.btnOK);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("新密码"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Keeps only the digits of the message, which must be the six-digit new password used to
		// log in below.
		String password = String.valueOf(shadowOf(dialog).getMessage()).replaceAll("\\D", "");
		assertEquals(6, password.length());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		login("13800000001", password);
		assertTrue(SysBaseData.getInstance().isLogin());
	}
}
