/*
 * Tests the push receiver. After a logged-in start of MainActivity, the channel id that the
 * backend stores for user 1 must match the one in the app's bind broadcasts. Clicked notifications
 * carry JSON custom content. A deviceAlarm opens MessageDetailActivity and a simOrderMsg opens
 * OrderMsgDetailActivity, both with openType 0 and the fields copied into extras. Content that is
 * not JSON starts nothing. clicked delivers such a broadcast and then runs the main looper.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.garnovik.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyPushMessageReceiverTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bindUploadsTheChannelId() throws Exception {
		login("13800000001", "123456");
		start(MainActivity.class, null);
		waitFor(() -> backend.channels.containsKey("1"));
		String stored = backend.channels.get("1").getString("channelID");
		// Compares the stored id with each bind broadcast the app has sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (PushConstants.METHOD_BIND.equals(sent.getStringExtra(PushConstants.EXTRA_METHOD))) {
				assertEquals(sent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), stored);
			}
		}
	}

	@Test
	public void clickedNotificationsOpenTheirDetail() throws Exception {
		clicked(new JSONObject().put("type", "deviceAlarm").put("deviceName", "京A12345").put("alarmType", 2)
				.put("reportingTime", "2024-05-01 08:00:00").put("content", "车辆发生非法移动")
				.put("longitude", 116.405).put("latitude", 39.916).toString());
		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals("京A12345", alarm.getStringExtra("deviceName"));
		assertEquals(2, alarm.getIntExtra("alarmType", 0));
		assertEquals("车辆发生非法移动", alarm.getStringExtra("content"));
		assertEquals(39.916, alarm.getDoubleExtra("latitude", 0), 1e-9);
		// The default of 1 differs from the expected 0, so the extra must really be present with
		// value 0.
		assertEquals(0, alarm.getIntExtra("openType", 1));

		long created = 1714521600000L;
		// The order message nests JSON inside JSON: content is serialised text, not an object, and
		// each of its fields becomes a separate extra.
		String content = new JSONObject().put("title", "订单已受理").put("desc", "请补充资料").put("mobile", "14500000001")
				.put("amount", "50.00").put("realAuthID", "RA1").toString();
		clicked(new JSONObject().put("type", "simOrderMsg").put("productName", "月包10G").put("simOrderMessage",
				new JSONObject().put("content", content).put("createTime", created).put("orderID", "O1")
						.put("messageType", 5)).toString());
		Intent order = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderMsgDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("订单已受理", order.getStringExtra("title"));
		assertEquals("请补充资料", order.getStringExtra("desc"));
		assertEquals("14500000001", order.getStringExtra("mobile"));
		assertEquals("O1", order.getStringExtra("orderId"));
		assertEquals("50.00", order.getStringExtra("amount"));
		// createTime is epoch milliseconds, and the extra holds it formatted as yyyy-MM-dd
		// HH:mm:ss in the JVM's default zone, so the expected text is built the same way rather
		// than written out.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created)), order.getStringExtra("time"));
		assertEquals(5, order.getIntExtra("messageType", 0));
		assertEquals("RA1", order.getStringExtra("realAuthID"));
		assertEquals("月包10G", order.getStringExtra("productName"));
		assertEquals(0, order.getIntExtra("openType", 1));

		clicked("not json");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void clicked(String customContent) {
		app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE)
				.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_NOTIFICATION_CLICKED)
				.putExtra(PushConstants.EXTRA_TITLE, "EgoCar").putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
