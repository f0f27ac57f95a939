// Stand-in for the WeChat SDK's ConstantsAPI (not the real SDK): the pay command type, and the extras of the
// intent that the stand-in WeChat app opens <app package>.wxapi.WXPayEntryActivity with.
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;

	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type"; // int
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode"; // int
}
