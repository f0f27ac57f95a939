/*
 * Signs a user in with a mobile number and password. onCreate sets the layout and lets
 * ViewUtils.inject fill the @ViewInject fields. Only then does it wire the click listener, because
 * the fields are null before injection. The login button checks both fields, sends a GET request
 * and shows a waiting dialog. On a status of 1, data.appLoginData is stored through SysBaseData
 * along with the remember checkbox, the cached vehicle list is cleared, MainActivity opens and
 * this screen finishes; any other status shows the server's message.
 */
package com.garnovik.egocar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnovik.config.SysBaseData;
import com.garnovik.widget.ClearEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	
	@ViewInject(R.id.etUserName)
	private ClearEditText etUserName;
	
	@ViewInject(R.id.etPassword)
	private ClearEditText etPassword;
	
	@ViewInject(R.id.ckbRemember)
	private CheckBox ckbRemember;
	
	@ViewInject(R.id.tvFindPwd)
	private TextView tvFindPwd;
	
	String token = "";
	
	/**
	 * One listener serves both clickable views and branches on the view id; ids other than the two
	 * wired in iniControl are ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnLogin:
				login();
				break;
			case R.id.tvFindPwd:
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		
		iniControl();
	}
	
	private void iniControl() {
		btnLogin.setOnClickListener(mOnClickListener);
		tvFindPwd.setOnClickListener(mOnClickListener);
	}

	@SuppressLint("NewApi") 
	private void login() {
		// The blank check trims, but the untrimmed text is what gets sent: "  " is rejected, while
		// " 138 " goes out as %20138%20 because Uri.encode escapes spaces.
		if(etUserName.getText().toString().trim().isEmpty()) {
			alert("用户名不能为空！");
			etUserName.setFocusable(true);
		} else if(etPassword.getText().toString().trim().isEmpty()) {
			alert("密码不能为空！");
			etPassword.setFocusable(true);
		} else {
			HttpUtils http = new HttpUtils();
			String url = "http://api.fleet.example/app/mobile/login/?mobile=" +
					Uri.encode(etUserName.getText().toString()) + "&password=" + Uri.encode(etPassword.getText().toString());
			showRequestDialog("请稍侯...");
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				// A body that is not JSON, or one missing the status, message, data or
				// appLoginData key, ends in the parse-error alert instead of navigation.
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObj = new JSONObject(responseInfo.result);
						//请求成功返回1
						if(jsonObj.getInt("status") == 1) {
							try {
								JSONObject jsonLoginData = jsonObj.getJSONObject("data").getJSONObject("appLoginData");
								SysBaseData.getInstance().setIsRegister(LoginActivity.this,true);
								SysBaseData.getInstance().setLoginData(LoginActivity.this,jsonLoginData,ckbRemember.isChecked());
								
								SysBaseData.getInstance().getVehiclelist().clear();
								token = SysBaseData.getInstance().getToken();
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} catch (JSONException e) {
								alert("数据解析出错!");
								e.printStackTrace();
							}
						} else {
							alert(jsonObj.getString("message"));
						}
					} catch (JSONException e) {
						alert("数据解析出错!");
						e.printStackTrace();
					}
					// Runs after every branch, so the dialog is closed on success, server
					// rejection and parse failure alike.
					closeRequestDialog();
				}

				@Override
				public void onStart() {
					
				}

				// Transport failures skip parsing entirely and show a fixed alert before closing
				// the dialog.
				@Override
				public void onFailure(HttpException error, String msg) {
					alert("暂时无法连接网络");
					closeRequestDialog();
				}
			});
		}
	}
}
