// Stand-in for the Baidu push SDK's PushConstants (not the real SDK): the login type and the intent that the
// stand-in push service sends the app's PushMessageReceiver: ACTION_RECEIVE, EXTRA_METHOD naming the callback,
// and one extra per callback argument.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_MESSAGE = "method_message";
	public static final String METHOD_NOTIFICATION_ARRIVED = "method_notification_arrived";
	public static final String METHOD_NOTIFICATION_CLICKED = "method_notification_clicked";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_list_tags";

	public static final String EXTRA_ERROR_CODE = "error_code"; // int
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TAGS = "tags"; // ArrayList<String>: the tags listed, or set / deleted
	public static final String EXTRA_FAIL_TAGS = "fail_tags"; // ArrayList<String>
}
