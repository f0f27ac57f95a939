/*
 * Application-wide settings: server and upgrade URLs, WeChat and push keys, default map centre and
 * zoom, the upload folder, the GPS gateway host and port, and push-type names. VisitRights is a
 * lazily created single instance. It caches a general-rights integer kept in Android system
 * settings under "GarnoVik_Rights_General". Several fields are public and non-final, so any caller
 * can change them at runtime.
 */
package com.garnovik.config;

import android.os.Environment;
import android.provider.Settings;

import com.garnovik.egocar.AppApplication;

public class AppConfig {
	
	/**debug模式 true：启用debug False为不启用*/
	public static final boolean ISDEBUG = false;  	
	/**程序服务地址*/
	public static final String SERVERHOST = "http://app.example/";
	public static final String SERVERURL = "http://app.example/app/";
	public static final String SERVER_IMG = "http://img.example/";
	/**软件更新版本和下载地址URL***/
	public static final String UPGVerURL = "http://app.example/mobile/android/AXEgoCar.txt";
	public static final String UPGAPKURL = "http://app.example/mobile/android/AXEgoCar.apk";
	/**微信的APPID****/
	public static String APPID = "YOUR_WECHAT_APP_ID";
	/**百度云推送的API Key****/
	public static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
	/**微信特约商户号****/
	public static final String MCH_ID = "YOUR_MCH_ID";
	/**微信支付成功 微信返回结果的通知url****/
	public static final String PAY_URL = "http://app.example/weixin/payNotify";
	/**是否开启Log输出**/
	public static boolean logFlag = false;
	/**初始化地图默认中心位置*/
	public static double INIT_LAT = 28.423;
	public static double INIT_LNG = 104.2115;
	/**初始化地图初始缩放级别*/
	public static float INIT_ZOOM = 4.5f;
	public static float FIND_POSITION_ZOOM = 15f;
	/**上传文件保存地址*/
	public static String UPLOAD_FILE = Environment.getExternalStorageDirectory() + "/AXEgoCar/upload";
	/**GPS定位URL服务端IP地址*/
	public static final String Gateway_Server = "gw.example";
	/**
	 * Host and port that go together for the GPS gateway connection.
	 */
	public static final int Gateway_Port = 9601;
	public static final String SMS_REQ_Position = "";//手机
	
	public static final String PUSH_TYPE_SIM = "simOrderMsg";
	public static final String PUSH_TYPE_ALARM = "deviceAlarm";

	// 访问权限
	public static class VisitRights {
		private static VisitRights visitRights = null;
		private Integer general = null;

		/**
		 * The instance is created on the first call and then reused for the rest of the process.
		 */
		public static VisitRights getInstance() {
			if (visitRights == null) {
				visitRights = new VisitRights();
			}
			return visitRights;
		}

		/** 普通权限 **/
		public Integer getGeneral() {
			if (general == null) {
				// The value is read once from system settings under key GarnoVik_Rights_General,
				// defaulting to 0, and cached; reading writes nothing back.
				general = Settings.System.getInt(AppApplication
						.getInstance().getContentResolver(), "GarnoVik_Rights_General", 0);
			}
			// Once cached, the value is not read again, so changes made to the system setting
			// elsewhere are not seen.
			return general;
		}

		public void setGeneral(Integer general) {
			// The setting is written before the cache is updated; a null argument fails when it is
			// unboxed for putInt, leaving the cache unchanged.
			Settings.System.putInt(AppApplication
							.getInstance().getContentResolver(), "GarnoVik_Rights_General",
					general);
			this.general = general;
		}

	}

}
