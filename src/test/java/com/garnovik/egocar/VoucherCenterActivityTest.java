/*
 * Drives the recharge screen against the test backend: log in, wait for the product buttons, type
 * a number, pick a product and submit. It checks the validation toasts, the tip that shows while a
 * number is being checked, the marking of the pressed product, and the order the backend stores.
 * Product buttons are looked up by the fixed ids 2000 to 2002.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VoucherCenterActivityTest extends SimTestBase {

	/**
	 * The product buttons appear only some time after the screen starts, so waiting for id 2002
	 * keeps later clicks from finding no view.
	 */
	private VoucherCenterActivity open() throws Exception {
		login("13800000001", "123456");
		VoucherCenterActivity a = start(VoucherCenterActivity.class, null);
		waitFor(() -> a.findViewById(2002) != null);
		return a;
	}

	@Test
	public void rechargeOrderReachesPayAndFails() throws Exception {
		// The button below still reads 50元话费, but the stored order must carry total_fee=1999, so
		// the charged amount follows the backend price of 19.99, not the label.
		backendWith("\"price\": 50,", "\"price\": 19.99,");
		VoucherCenterActivity a = open();
		assertEquals("50元话费", ((Button) a.findViewById(2001)).getText().toString());
		type(a, R.id.vc_prepaid_phone_number_et, "13300000000"); // no SIM of the operator
		click(a, R.id.vc_immediately_recharge_btn);
		// A number of another operator shows the tip at once.
		assertEquals(View.VISIBLE, a.findViewById(R.id.vc_tips_tv).getVisibility());
		type(a, R.id.vc_prepaid_phone_number_et, "14700000001");
		// The check of a valid number ends asynchronously, hence the wait before the tip is gone.
		waitFor(() -> a.findViewById(R.id.vc_tips_tv).getVisibility() == View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.vc_tips_tv).getVisibility());
		click(a, 2001);
		click(a, R.id.vc_immediately_recharge_btn);
		// The order is created but paying fails, so the toast is order_fail while an order is
		// still stored.
		waitForToast(a.getString(R.string.order_fail));
		assertEquals(a.getString(R.string.order_fail), ShadowToast.getTextOfLatestToast());
		// Exactly one order exists at this point, so the first value of the map is it.
		JSONObject o = backend.orders.values().iterator().next();
		assertEquals("R50 14700000001", o.getString("productID") + " " + o.getString("mobile"));
		assertTrue(o.getString("stringA").contains("&total_fee=1999&")); // 19.99 yuan in cents

		// Both buttons are checked only by the component of the next started intent; the screens
		// themselves are not launched.
		click(a, R.id.vc_purchase_card_btn);
		assertEquals(BuySIMActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.vc_order_btn);
		assertEquals(OrderManageActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void submitRefusesBadInput() throws Exception {
		VoucherCenterActivity a = open();
		click(a, R.id.vc_immediately_recharge_btn);
		assertEquals("充值号码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.vc_prepaid_phone_number_et, "1470000000");
		click(a, R.id.vc_immediately_recharge_btn);
		assertEquals("充值号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.vc_prepaid_phone_number_et, "14700000002");
		// The first submit of a valid number only starts the check; a second submit after the tip
		// hides reaches the product check.
		click(a, R.id.vc_immediately_recharge_btn); // shows the tips while the number is being checked
		waitFor(() -> a.findViewById(R.id.vc_tips_tv).getVisibility() == View.GONE);
		click(a, R.id.vc_immediately_recharge_btn);
		assertEquals("请选择要充值的套餐", ShadowToast.getTextOfLatestToast());
		// a pressed product is marked, the one pressed before is not any more
		click(a, 2000);
		click(a, 2002);
		int white = a.getColor(R.color.white);
		assertEquals(white, ((Button) a.findViewById(2002)).getCurrentTextColor());
		assertTrue(white != ((Button) a.findViewById(2000)).getCurrentTextColor());
		// an order the server refuses closes the waiting dialog and says so
		backend.tokens.clear();
		click(a, R.id.vc_immediately_recharge_btn);
		waitForToast(a.getString(R.string.order_fail));
		assertEquals(a.getString(R.string.order_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(backend.orders.isEmpty());
	}
}
