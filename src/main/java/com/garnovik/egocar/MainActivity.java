/*
 * Main screen: after the base class's check, it hosts HomeFragment and a slide-out menu. It starts
 * push binding, and starts the gateway client on a worker thread. Menu taps open the message or
 * recharge screens, log out, or exit the app. On destroy, the client is stopped on another thread.
 */
package com.garnovik.egocar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.garnovik.client.ClientManage;
import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.fragment.HomeFragment;

/**
 * 主页：内容为 HomeFragment，侧滑菜单为消息中心、充值中心、注销、退出
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录时 BaseMainActivity 已转到登录页并结束本页
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_main);
		// Only on first creation. After a recreate, the fragment manager restores the existing
		// HomeFragment, and adding it again would stack two.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.main_content, new HomeFragment()).commit();
		}
		// The behind view is the slide-out menu. Its four entries all route through onClick.
		setBehindContentView(R.layout.main_menu);
		findViewById(R.id.menu_msg_center_tv).setOnClickListener(this);
		findViewById(R.id.menu_recharge_tv).setOnClickListener(this);
		findViewById(R.id.menu_logout_tv).setOnClickListener(this);
		findViewById(R.id.menu_exit_tv).setOnClickListener(this);

		// 推送绑定
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, AppConfig.PUSH_API_KEY);
		// 网关客户端（连接会阻塞，放在子线程）
		new Thread(() -> ClientManage.start()).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_msg_center_tv:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.menu_recharge_tv:
			startActivity(new Intent(this, VoucherCenterActivity.class));
			break;
		case R.id.menu_logout_tv:
			// Logout order: stored login data is cleared first, then the registered screens are
			// closed, then the login screen is opened.
			SysBaseData.getInstance().clearLoginDataFromPreferences(this);
			AppApplication.getInstance().exitClass();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.menu_exit_tv:
			AppApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping runs on its own thread, like starting, so the main thread does not wait for it.
		new Thread(() -> ClientManage.stop()).start();
	}
}
