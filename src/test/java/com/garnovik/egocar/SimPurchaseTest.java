/*
 * Tests buying a SIM plan end to end on SimTestBase. Accepting the agreement leads to the
 * real-name form, whose two ID photos are uploaded, the camera one scaled down. The form's details
 * create a real-name record, and choosing plan 3001 with an address and phone creates an order.
 * The order detail shows the summary, and paying ends in the failure toast. Other tests cover
 * declining the agreement, each form and plan check in order, the wait while a photo uploads, and
 * resubmit mode, which prefills the form and updates the existing record.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.garnovik.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SimPurchaseTest extends SimTestBase {

	private static void fillForm(NetDataActivity n, String name, String id, String phone) {
		type(n, R.id.nd_name_et, name);
		type(n, R.id.nd_sfz_et, id);
		type(n, R.id.nd_phone_et, phone);
	}

	@Test
	public void buySimToOrderDetailAndPay() throws Exception {
		login("13800000001", "123456");
		BuySIMActivity b = start(BuySIMActivity.class, null);
		click(b, R.id.bs_agreement_btn);
		NetDataActivity n = start(NetDataActivity.class, nextStarted(b));
		fromGallery(n, R.id.nd_sfz1);
		// The 1200x1800 photo passed here is checked below as a 600x900 fm.jpg, half in each
		// dimension; the gallery photo's zm.jpg bytes must equal what the backend received as AT1.
		fromCamera(n, R.id.nd_sfz2, 1200, 1800);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decodes only the bounds, so the size is read without loading the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(AppConfig.UPLOAD_FILE, "fm.jpg").getPath(), size);
		assertEquals("600x900", size.outWidth + "x" + size.outHeight);
		assertArrayEquals(Files.readAllBytes(new File(AppConfig.UPLOAD_FILE, "zm.jpg").toPath()), backend.uploads.get("AT1"));
		fillForm(n, "张三", "110101199003071234", "13800000001");
		click(n, R.id.nd_next_step_btn);
		Intent toPlans = waitStarted(n);
		JSONObject ra = backend.realAuths.get(toPlans.getStringExtra("realAuthID"));
		// AT1 and AT2 are the ids of the front and back photo uploads, and the record keeps them
		// under iDCardPositive and iDCardNegative.
		assertEquals("张三 AT1 AT2", ra.getString("realName") + " " + ra.getString("iDCardPositive") + " " + ra.getString("iDCardNegative"));

		ChooseGprsActivity c = start(ChooseGprsActivity.class, toPlans);
		// 3001 is not an R id but one the plan list sets at runtime, so the test waits for the
		// view to exist before clicking it.
		waitFor(() -> c.findViewById(3001) != null);
		click(c, 3001);
		type(c, R.id.cg_address_content, "北京市东城区1号");
		type(c, R.id.cg_phone_content, "13800000001");
		click(c, R.id.cg_next_step_btn);
		Intent toDetail = waitStarted(c);
		JSONObject o = backend.orders.get(toDetail.getStringExtra("orderID"));
		// Plan 3001 is ordered as product G3 and tied to the real-name record just made.
		assertEquals("G3 " + ra.getString("realAuthID"), o.getString("productID") + " " + o.getString("realAuthID"));
		assertEquals(32, toDetail.getStringExtra("sign").length());

		OrderdetailActivity d = start(OrderdetailActivity.class, toDetail);
		waitFor(() -> text(d, R.id.od_money_content).length() > 0);
		assertEquals("3G流量月包 中国移动 北京市东城区1号 13800000001 微信支付 ¥45.0", text(d, R.id.od_content) + " "
				+ text(d, R.id.od_operator_content) + " " + text(d, R.id.od_address_content) + " " + text(d, R.id.od_telephone_content)
				+ " " + text(d, R.id.od_payway_content) + " " + text(d, R.id.od_money_content));
		click(d, R.id.od_pay_btn);
		waitForToast(d.getString(R.string.order_fail));
		assertEquals(d.getString(R.string.order_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementCloses() throws Exception {
		BuySIMActivity b = start(BuySIMActivity.class, null);
		click(b, R.id.bs_not_agreement_btn);
		assertTrue(b.isFinishing());
		b = start(BuySIMActivity.class, null);
		click(b, R.id.base_left_btn);
		assertTrue(b.isFinishing());
	}

	@Test
	public void realNameFormChecks() throws Exception {
		login("13800000001", "123456");
		NetDataActivity n = start(NetDataActivity.class, null);
		click(n, R.id.nd_next_step_btn);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		fillForm(n, "张三", "11010119900307", "13800000001");
		click(n, R.id.nd_next_step_btn);
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		fillForm(n, "张三", "110101199003071", "1380000000");
		click(n, R.id.nd_next_step_btn);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(n, R.id.nd_phone_et, "13800000001");
		click(n, R.id.nd_next_step_btn);
		assertEquals("请上传身份证正面图片", ShadowToast.getTextOfLatestToast());
		// while the front photo uploads its bar shows and both photo and submit wait for it
		pickFromGallery(n, R.id.nd_sfz1);
		View bar = n.findViewById(R.id.nd_sfz1_pb1);
		// Runs main-looper tasks one at a time, for at most ten seconds, so the test stops while
		// the upload is still running and its bar is shown.
		for (long end = System.currentTimeMillis() + 10000; bar.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// While the front upload runs, both the submit and a tap on the back photo are refused
		// with a please-wait toast.
		n.findViewById(R.id.nd_next_step_btn).performClick();
		assertEquals("正在上传身份证正面,请稍后!", ShadowToast.getTextOfLatestToast());
		n.findViewById(R.id.nd_sfz2).performClick();
		assertEquals("正在上传,请稍后!", ShadowToast.getTextOfLatestToast());
		waitForToast("上传成功!");
		assertEquals(View.GONE, bar.getVisibility());
		// After success the bar is hidden but stays at 100.
		assertEquals(100, ((ProgressBar) bar).getProgress());
		click(n, R.id.nd_next_step_btn);
		assertEquals("请上传身份证反面图片", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.realAuths.isEmpty());
	}

	@Test
	public void planChecks() throws Exception {
		login("13800000001", "123456");
		ChooseGprsActivity c = start(ChooseGprsActivity.class, new Intent().putExtra("realAuthID", "RA1"));
		// Plan buttons use runtime ids such as 3000. The checks then run in order: plan, address,
		// phone presence, phone format, and no order is created.
		waitFor(() -> c.findViewById(3000) != null);
		click(c, R.id.cg_next_step_btn);
		assertEquals("请选择要充值的套餐", ShadowToast.getTextOfLatestToast());
		click(c, 3000);
		click(c, R.id.cg_next_step_btn);
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
		type(c, R.id.cg_address_content, "北京");
		click(c, R.id.cg_next_step_btn);
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
		type(c, R.id.cg_phone_content, "1380000000");
		click(c, R.id.cg_next_step_btn);
		assertEquals("联系电话格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.orders.isEmpty());
	}

	@Test
	public void resubmitModePrefillsAndConfirms() throws Exception {
		login("13800000001", "123456");
		backend.realAuths.put("RA7", new JSONObject().put("realAuthID", "RA7").put("userID", "1").put("orderID", "O7")
				.put("realName", "张三").put("iDNumber", "110101199003071234").put("phone", "13800000001"));
		NetDataActivity n = start(NetDataActivity.class, new Intent().putExtra("submit", true).putExtra("realAuthID", "RA7"));
		waitFor(() -> text(n, R.id.nd_phone_et).length() > 0);
		assertEquals("张三 110101199003071234 13800000001",
				text(n, R.id.nd_name_et) + " " + text(n, R.id.nd_sfz_et) + " " + text(n, R.id.nd_phone_et));
		// In resubmit mode the next-step button is hidden and nd_resubmit submits instead.
		assertEquals(View.GONE, n.findViewById(R.id.nd_next_step_btn).getVisibility());
		type(n, R.id.nd_name_et, "张三丰");
		fromGallery(n, R.id.nd_sfz1);
		fromGallery(n, R.id.nd_sfz2);
		click(n, R.id.nd_resubmit);
		View[] ok = new View[1];
		// Polls the shown dialogs for the one holding dialog_confirm_ok; the one-element array
		// lets the lambda hand the found view out.
		waitFor(() -> (ok[0] = ShadowDialog.getShownDialogs().stream().map(d -> (View) d.findViewById(R.id.dialog_confirm_ok))
				.filter(v -> v != null).findFirst().orElse(null)) != null);
		assertEquals("张三丰 AT2", backend.realAuths.get("RA7").getString("realName") + " "
				+ backend.realAuths.get("RA7").getString("iDCardNegative"));
		// Resubmit updated RA7 in place with the new name and back photo, adding no second record.
		assertEquals(1, backend.realAuths.size());
		ok[0].performClick();
		assertTrue(n.isFinishing());
	}
}
