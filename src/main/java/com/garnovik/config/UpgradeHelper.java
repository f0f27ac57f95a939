/*
 * Process-wide holder of the newest version data, which another screen fills in before
 * updateVision is called. updateVision reads the installed versionCode and offers a download
 * dialog only when mLatestVersionCode is higher. If the fields were never set, the code stays 0
 * and no dialog appears.
 */
package com.garnovik.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 版本升级：HomeFragment 读取服务器版本文件后填入最新版本信息
 */
public class UpgradeHelper {

	private static UpgradeHelper upgradeHelper = null;

	public int mLatestVersionCode = 0;
	public String mLatestVersionUpdate = null;
	public String mLatestVersionDownload = null;
	public String mApkDownloadUrl = null;

	/**
	 * Synchronized so threads calling at the same time still share one instance.
	 */
	public static synchronized UpgradeHelper getInstance() {
		if (upgradeHelper == null) {
			upgradeHelper = new UpgradeHelper();
		}
		return upgradeHelper;
	}

	/**
	 * 最新版本号大于本程序的 versionCode 时，弹框提示下载
	 */
	@SuppressWarnings("deprecation")
	public void updateVision(final Activity activity) {
		int versionCode;
		try {
			// If the package cannot be found, the stack trace is printed and the method returns
			// without a dialog.
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// An equal or older server code returns quietly: server 12 against installed 12 shows
		// nothing, while 13 against 12 shows the dialog.
		if (mLatestVersionCode <= versionCode) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(mLatestVersionUpdate)
				.setMessage("是否下载新版本？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// mApkDownloadUrl is read when the button is tapped, not when the dialog
						// is built, and it is opened with a VIEW intent.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkDownloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
