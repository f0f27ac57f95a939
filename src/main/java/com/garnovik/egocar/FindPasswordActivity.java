/*
 * Resets a forgotten password using an SMS code. send checks an 11-character mobile number and
 * requests a code on a background thread. save generates a random six-digit password and sends it,
 * together with the code and mobile number, to the reset endpoint. Results come back through
 * handler messages: what 1 is the send result, which also starts a 60-second countdown; what 2
 * sets the send button's text; what 3 is the reset result, which shows the new password and opens
 * LoginActivity; what 0 is a network failure.
 */
package com.garnovik.egocar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.garnovik.http.HttpRequest;
import com.garnovik.widget.ClearEditText;
import com.lidroid.xutils.util.LogUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
	private ClearEditText etMobile;
	private ClearEditText etVerifyCode;
	private Button mBack, mSend, mOK;
	/**
	 * Set only by send, so save refuses to run until a code has been requested.
	 */
	String mobile = "";
	/**
	 * The send button's original label; send only acts while the button shows exactly this text,
	 * so taps during the countdown are ignored.
	 */
	private String btnVerificode_title = "";
	String password = "123456";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		iniView();
	}

	private void iniView() {
		etMobile = (ClearEditText) findViewById(R.id.etMobile);
		etVerifyCode = (ClearEditText) findViewById(R.id.etVerifyCode);
		mSend = (Button) findViewById(R.id.btnSend);
		btnVerificode_title = mSend.getText().toString();
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				send();
			}
		});
		mBack = (Button) findViewById(R.id.btnBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mOK = (Button) findViewById(R.id.btnOK);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				save();
			}
		});
	}

	private void send() {
		if (mSend.getText().toString().equals(btnVerificode_title)) {
			mobile = etMobile.getText().toString().trim();
			if (mobile.equals("")) {
				alert("手机号码不能为空!");
				return;
			}
			if (mobile.length() != 11) {
				alert("手机格式不正确!");
				return;
			}
			final String url = "http://service.example/app/validatecode/send/" + "?mobile=" + mobile;
			LogUtils.i("---send---" + url);
			// handleMessage closes this dialog when any message arrives.
			showRequestDialog("请稍侯...");
			new Thread() {
				@Override
				public void run() {
					try {
						// Runs off the main thread because getContent blocks; any exception
						// becomes a what 0 message with a fixed text.
						String strContent = HttpRequest.getContent(url);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = strContent;
						handler.sendMessage(msg);
						System.out.println(strContent);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "暂时无法连接网络!";
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void save() {
		String validateCode = etVerifyCode.getText().toString();
		if (validateCode.equals("")) {
			alert("验证码不能为空!");
			return;
		}
		// Checks the number captured by the last send, not the current field, so edits made after
		// sending are not picked up.
		if (mobile.equals("")) {
			alert("请先验证手机号码!");
			return;
		}
		if (mobile.length() != 11) {
			alert("手机格式不正确!");
			return;
		}
		// A fresh password is made for each attempt and kept in the field so the success dialog
		// can show it.
		password = generatePassword();

		final String url = "http://service.example/app/password/reset/" + "?validateCode=" + validateCode
				+ "&mobile=" + mobile + "&newPassword=" + password;
		showRequestDialog("请稍侯...");
		new Thread() {
			@Override
			public void run() {
				try {
					String strContent = HttpRequest.getContent(url);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = strContent;
					handler.sendMessage(msg);
					System.out.println(strContent);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "暂时无法连接网络!";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Six digits, each 0 to 9 from SecureRandom; for example 0,4,8,2,1,3 gives "048213", and
	 * leading zeros are kept because the result is a string.
	 */
	private static String generatePassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(6);
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for countdown ticks too; closing an already closed dialog is the normal case
			// there.
			closeRequestDialog();

			if (msg.what == 1) {
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					if (jsonObj.getInt("status") == 1) {
						alert("验证码已发送到你手机，请注意查收！");

						// 60秒倒计时，结束后恢复按钮文字
						new Thread() {
							public void run() {
								Message msg;
								for (int i = 0; i < 60; i++) {
									msg = new Message();
									msg.what = 2;
									msg.obj = 60 - i;
									handler.sendMessage(msg);
									try {
										synchronized (this) {
											wait(1000);
										}
									} catch (InterruptedException e) {
									}
								}
								msg = new Message();
								msg.what = 2;
								msg.obj = btnVerificode_title;
								handler.sendMessage(msg);
							}
						}.start();

					} else {
						// On a non-1 status the server's message is shown, and no countdown
						// starts.
						alert(jsonObj.getString("message"));
					}

				} catch (JSONException e) {
					alert("数据格式错误!");
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				mSend.setText(msg.obj.toString());
			}
			if (msg.what == 3) {
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					if (jsonObj.getInt("status") == 1) {

						// Confirming dismisses the dialog, opens LoginActivity and finishes this
						// screen.
						new AlertDialog.Builder(FindPasswordActivity.this)
								.setTitle("提示")
								.setMessage(
										"密码重置成功！您的新密码为："
												+ password
												+ ",请登录后更改并牢记.")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent ittnext = new Intent(
														FindPasswordActivity.this,
														LoginActivity.class);
												startActivity(ittnext);
												finish();

											}
										}).show();

					} else {
						alert(jsonObj.getString("message"));
					}

				} catch (JSONException e) {
					alert("数据格式错误!");
					e.printStackTrace();
				}
			}
			// Shows the connection error text from either background request.
			if (msg.what == 0) {
				alert(msg.obj.toString());
			}
		}
	};

}
