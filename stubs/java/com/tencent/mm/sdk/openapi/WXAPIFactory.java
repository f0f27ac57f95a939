// Stand-in for the WeChat SDK and app (not the real SDK), a billing stand-in: a PayReq opens the app's
// .wxapi.WXPayEntryActivity with the pay result, which is "cancelled" (-2) unless a test called setPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static boolean sNextPaid;

	// for tests only: the next PayReq is answered as paid (0) instead of cancelled (-2)
	public static void setPaidForTest(boolean paid) {
		sNextPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String mAppId = appId;

			@Override
			public boolean registerApp(String appId) {
				mAppId = appId;
				return true;
			}

			// These answer true on every device; the SDK checks for the installed WeChat app.
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (mAppId == null || req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || !req.checkArgs()) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
				intent.putExtra(ConstantsAPI.EXTRA_ERR_CODE, sNextPaid ? 0 : -2);
				sNextPaid = false;
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ConstantsAPI.EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
