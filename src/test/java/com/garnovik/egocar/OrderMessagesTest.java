/*
 * Tests the order-message screens on SimTestBase. OrderManageActivity shows an empty label when
 * there are no messages. With twelve backend messages it shows ten, then two more on a pull-up,
 * and it retries a page that failed. It toasts when no more exist and empties after a failed
 * pull-down. A row's detail link opens OrderMsgDetailActivity, and a reused row must hide fields
 * its new message lacks. The detail screen shows its controls by message type, asks before
 * dialling, and returns to the list when opened from a push.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderMessagesTest extends SimTestBase {

	/**
	 * Builds one backend order message whose Content is itself a JSON string. An empty mobile
	 * marks a product message, with an empty amount and a ProductName set; otherwise amount is 30
	 * and ProductName is empty. CreateTime cycles its day digit through 1 to 9, so i = 10 gives
	 * day 2.
	 */
	private static JSONObject message(int i, int type, String mobile) throws Exception {
		String content = new JSONObject().put("title", "标题" + i).put("desc", "说明" + i).put("mobile", mobile)
				.put("amount", mobile.isEmpty() ? "" : "30").put("realAuthID", "RA" + i).toString();
		return new JSONObject().put("OrderID", "O" + i).put("CreateTime", "2024-05-0" + (i % 9 + 1) + " 10:00:00")
				.put("Content", content).put("MessageType", type).put("ProductName", mobile.isEmpty() ? "1G流量月包" : "");
	}

	/** A finger dragging the list down from its top, or up from its end. */
	private static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		if (up) {
			list.setSelection(list.getCount() - 2); // the last message (the footer cannot be selected)
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // layout done, earlier pulls settled
		long t = SystemClock.uptimeMillis();
		// A pull-up starts at 90% of the height and moves with d = -1; a pull-down starts at 10%
		// and moves down. For example, a height of 800 on a pull-up gives 720, 700, 680, 80, 80.
		float h = ptr.getHeight(), x = ptr.getWidth() / 2f, y = h * (up ? 0.9f : 0.1f), d = up ? -1 : 1;
		float[] ys = { y, y + d * 20, y + d * 40, y + d * 0.8f * h, y + d * 0.8f * h };
		for (int i = 0; i < ys.length; i++) { // past the slop, a little, then past the loading row
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, act, x, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listPagesAndOpensDetail() throws Exception {
		login("13800000001", "123456");
		OrderManageActivity m = start(OrderManageActivity.class, null);
		View none = m.findViewById(R.id.om_no_data);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());

		List<JSONObject> all = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			// Even indices get a mobile and odd ones are product messages, so message 1, checked
			// below, carries a product name.
			all.add(message(i, 1, i % 2 == 0 ? "14700000001" : ""));
		}
		backend.orderMessages.put("1", all);
		PullToRefreshListView ptr = m.findViewById(R.id.orderList);
		ListView list = ptr.getRefreshableView();
		pull(ptr, false);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(View.GONE, none.getVisibility());
		// Header and footer views are counted once and subtracted, so the later counts are of
		// messages only.
		int extras = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(10, list.getAdapter().getCount() - extras);
		// With the backend down the second page fails; after a restart the same pull-up brings the
		// two remaining messages, so the count is exactly 12 and no page was skipped.
		backend.stop(); // the second page fails, so the next pull asks for it again
		pull(ptr, true);
		waitFor(() -> !ptr.isRefreshing());
		restartBackend();
		pull(ptr, true);
		waitFor(() -> list.getAdapter().getCount() - extras == 12);
		assertEquals(12, list.getAdapter().getCount() - extras);
		pull(ptr, true);
		waitForToast(m.getString(R.string.no_more_data));
		assertEquals(m.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

		// Position header count + 1 is message 1, a product message, and getChildAt needs that
		// position offset by the first visible position.
		list.setSelection(list.getHeaderViewsCount() + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		assertEquals("标题1", ((TextView) row.findViewById(R.id.aom_title)).getText().toString());
		row.findViewById(R.id.aom_to_detail).performClick();
		Intent detail = nextStarted(m);
		assertEquals(OrderMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O1 说明1 RA1 1 1G流量月包", detail.getStringExtra("orderId") + " " + detail.getStringExtra("desc") + " "
				+ detail.getStringExtra("realAuthID") + " " + detail.getIntExtra("openType", -1) + " " + detail.getStringExtra("productName"));

		backend.stop(); // a pull-down that fails empties the list, and the list view is told so
		list.setSelection(0);
		pull(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(extras, list.getCount()); // no stale rows
	}

	@Test
	public void reusedRowShowsOnlyItsOwnFields() throws Exception {
		login("13800000001", "123456");
		backend.orderMessages.put("1", new ArrayList<>(List.of(message(0, 1, "14700000001"), message(1, 2, ""))));
		OrderManageActivity m = start(OrderManageActivity.class, null);
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.orderList)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// the list hands a row it showed before back to the adapter for another message
		int first = list.getHeaderViewsCount();
		// The row is built first for message 0, which has a mobile and an amount, then reused for
		// message 1, which has neither; stale number and money fields would show if getView did
		// not reset them.
		View row = list.getAdapter().getView(first, null, list);
		row = list.getAdapter().getView(first + 1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.aom_number).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.aom_money).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.aom_number_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.aom_product_name).getVisibility());
	}

	private static OrderMsgDetailActivity detail(int type, int openType) throws Exception {
		return start(OrderMsgDetailActivity.class, new Intent().putExtra("title", "t").putExtra("messageType", type)
				.putExtra("realAuthID", "RA5").putExtra("openType", openType));
	}

	@Test
	public void detailByTypeCallAndResubmit() throws Exception {
		// Type 4 hides both the service phone and resubmit; type 2 shows only the phone.
		OrderMsgDetailActivity d = detail(4, 1);
		assertEquals(View.GONE, d.findViewById(R.id.aomd_service_tel_content).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.aomd_do_again_tv).getVisibility());
		d = detail(2, 1);
		assertEquals(View.VISIBLE, d.findViewById(R.id.aomd_service_tel_content).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.aomd_do_again_tv).getVisibility());
		click(d, R.id.aomd_service_tel_content);
		Dialog ask = ShadowDialog.getLatestDialog();
		String tel = d.getString(R.string.aomd_service_tel_str);
		assertEquals("是否呼叫" + tel + "?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		// Tapping the phone only opens a confirm dialog; the call intent starts after OK.
		assertEquals(null, nextStarted(d));
		ask.findViewById(R.id.dialog_ok).performClick();
		Intent call = nextStarted(d);
		assertEquals(Intent.ACTION_CALL + " tel:" + tel, call.getAction() + " " + call.getData());
		click(d, R.id.base_left_btn);
		assertTrue(d.isFinishing());
		assertEquals(null, nextStarted(d));

		// For type 5 with openType 0, resubmit opens NetDataActivity in submit mode and finishes
		// this screen, and back opens the list instead of only finishing.
		d = detail(5, 0); // from a push
		click(d, R.id.aomd_do_again_tv);
		Intent again = nextStarted(d);
		assertEquals(NetDataActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("submit", false));
		assertEquals("RA5", again.getStringExtra("realAuthID"));
		assertTrue(d.isFinishing());
		d = detail(5, 0);
		click(d, R.id.base_left_btn);
		assertEquals(OrderManageActivity.class.getName(), nextStarted(d).getComponent().getClassName());
	}
}
