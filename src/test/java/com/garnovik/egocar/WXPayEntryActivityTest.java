/*
 * Plays WeChat's pay result back into WXPayEntryActivity. pay stores the pending order in
 * preferences, sends a PayReq through the WXAPIFactory API, and starts the entry screen with the
 * intent that request started, then waits for the backend to record an order message. The tests
 * check the title, the result image and that message. An unpaid recharge gives the failure screen
 * and message type 2, and the order list then shows it. A purchase marked paid through
 * setPaidForTest gives success and message type 1 carrying the real-auth id.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.egocar.wxapi.WXPayEntryActivity;
import com.garnovik.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WXPayEntryActivityTest extends SimTestBase {

	/** Stores the order as the screens do before paying, sends the pay request to WeChat and opens its answer. */
	private WXPayEntryActivity pay(int msgType, String orderID, String realAuthID) throws Exception {
		// The msg_ preferences describe the order the result screen reports on; only a recharge
		// (type 1) carries a mobile number, other types store an empty one.
		Context app = RuntimeEnvironment.getApplication();
		PreferencesUtils.setIntPreference(app, "msg_type", msgType);
		PreferencesUtils.setStringPreferences(app, "msg_orderId", orderID);
		PreferencesUtils.setStringPreferences(app, "msg_mobile", msgType == 1 ? "14700000001" : "");
		PreferencesUtils.setStringPreferences(app, "msg_realAuthId", realAuthID);
		PreferencesUtils.setStringPreferences(app, "msg_price", "30.0");
		PayReq req = new PayReq();
		req.appId = AppConfig.APPID;
		req.partnerId = AppConfig.MCH_ID;
		req.prepayId = "wx0001";
		req.packageValue = "Sign=WXPay";
		req.nonceStr = "n";
		req.timeStamp = "1700000000";
		req.sign = "S";
		IWXAPI api = WXAPIFactory.createWXAPI(app, null);
		api.registerApp(AppConfig.APPID);
		// The answer to the request is taken as the next activity started from the application and
		// used as the entry screen's starting intent.
		api.sendReq(req);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WXPayEntryActivity w = start(WXPayEntryActivity.class, answer);
		// The screen posts its order message after handling the answer, so the test waits for it
		// before reading the views.
		waitFor(() -> !backend.orderMessages.isEmpty());
		return w;
	}

	/**
	 * The result picture is identified by the drawable resource its background was created from.
	 */
	private static int image(WXPayEntryActivity w) {
		return shadowOf(w.findViewById(R.id.pay_success_image).getBackground()).getCreatedFromResId();
	}

	@Test
	public void unpaidRechargeShowsFailureAndListsMessage() throws Exception {
		login("13800000001", "123456");
		String orderID = order("R30", "14700000001", "");
		// This test does not call setPaidForTest, and the expected outcome is failure.
		WXPayEntryActivity w = pay(1, orderID, "");
		assertEquals("订单支付失败 订单支付失败，请重新充值。", text(w, R.id.base_title_name) + " " + text(w, R.id.pay_success_tv));
		assertEquals(R.drawable.pay_fail_img, image(w));
		// Messages are read under key "1", the same value used as userID for the real-auth record
		// in the other test.
		JSONObject m = backend.orderMessages.get("1").get(0);
		assertEquals(orderID + " 2", m.getString("OrderID") + " " + m.getInt("MessageType"));

		OrderManageActivity list = start(OrderManageActivity.class, null);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.orderList)).getRefreshableView();
		// PullToRefreshListView adds header rows, so the first order row is the child after them
		// and the wait needs more children than headers.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > rows.getHeaderViewsCount());
		TextView first = rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.aom_title);
		assertEquals("订单支付失败", first.getText().toString());
	}

	@Test
	public void paidPurchaseShowsSuccess() throws Exception {
		login("13800000001", "123456");
		// Seeds real-auth record RA9 for user 1 with no order yet, so the purchase below can refer
		// to it.
		backend.realAuths.put("RA9", new JSONObject().put("realAuthID", "RA9").put("userID", "1").put("orderID", ""));
		String orderID = order("G1", "", "RA9");
		// Makes the WeChat API report the payment as made before the request is sent.
		WXAPIFactory.setPaidForTest(true);
		WXPayEntryActivity w = pay(2, orderID, "RA9");
		assertEquals("订单支付成功", text(w, R.id.base_title_name));
		assertEquals(R.drawable.pay_success_img, image(w));
		JSONObject m = backend.orderMessages.get("1").get(0);
		// Content is itself a JSON string inside the message, so it is parsed again to read
		// realAuthID.
		assertEquals(orderID + " 1 RA9", m.getString("OrderID") + " " + m.getInt("MessageType") + " "
				+ new JSONObject(m.getString("Content")).getString("realAuthID"));
	}
}
