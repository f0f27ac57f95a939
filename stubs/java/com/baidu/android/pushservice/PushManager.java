// Stand-in for the Baidu push SDK's PushManager (not the real SDK): startWork binds at once and broadcasts the
// bind result (error code 0, this process's generated ids) to the app's own PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;
import java.util.UUID;

public class PushManager {
	private static final Random RANDOM = new Random();
	private static final String USER_ID = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
	private static final String CHANNEL_ID = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_USER_ID, USER_ID);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, CHANNEL_ID);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
