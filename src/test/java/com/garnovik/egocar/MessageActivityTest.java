/*
 * Tests the alarm list in MessageActivity, which sits inside a pull-to-refresh list. The first
 * load shows ten rows, a pull-up brings the total to thirteen, another pull-up toasts that there
 * is no more data, and a pull-down reloads the first ten. Tapping a row opens
 * MessageDetailActivity with that alarm's fields. Failed loads toast a network error, and a user
 * with no alarms sees the empty label. pull fakes a finger drag so the library's own gesture
 * handling fires the refresh.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovik.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends AppTestBase {

	@Test
	public void alarmsArePagedAndOpenTheirDetail() throws Exception {
		login("13800000001", "123456");
		MessageActivity activity = start(MessageActivity.class, null);
		PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_listview);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		assertEquals(10, rows(list));
		// Lets layout run so getChildAt returns laid-out rows; child 1 is the first alarm because
		// child 0 is the loading header.
		settle();
		View first = list.getChildAt(1);
		assertEquals("京A12345", text(first, R.id.msg_id));
		assertEquals("异常震动报警", text(first, R.id.msg_type));
		assertEquals("车辆发生异常震动", text(first, R.id.msg_content));
		assertEquals("非法移动报警", text(list.getChildAt(2), R.id.msg_type));

		list.performItemClick(first, list.getPositionForView(first), 0);
		Intent detail = nextStarted(activity);
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("alarmType", 0));
		assertEquals(text(first, R.id.msg_date), detail.getStringExtra("reportingTime"));
		assertEquals(39.915, detail.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.404, detail.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(1, detail.getIntExtra("openType", 0));

		pull(ptr, false);
		waitFor(() -> rows(list) == 13);
		assertEquals(13, rows(list));
		pull(ptr, false);
		waitForToast("没有更多数据了");
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(13, rows(list));
		pull(ptr, true);
		waitFor(() -> rows(list) == 10);
		assertEquals(10, rows(list));

		backend.stop(); // a pull-down that fails empties the list, and the list view is told so
		pull(ptr, true);
		waitForToast("请求失败，请检查网络");
		assertEquals(2, list.getCount()); // the loading header and footer, no stale rows
	}

	@Test
	public void emptyAndFailedLoads() throws Exception {
		login("13900000002", "654321");
		MessageActivity activity = start(MessageActivity.class, null);
		PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_listview);
		View label = activity.findViewById(R.id.msg_no_data);
		waitFor(() -> label.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, label.getVisibility());
		// No adapter is set when the first load returns nothing; only the label appears.
		assertNull(ptr.getRefreshableView().getAdapter());

		backend.stop();
		pull(ptr, true);
		waitForToast("请求失败，请检查网络");
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2; // the loading header and footer
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Drags the list the way a finger does, so the library calls the activity's OnRefreshListener2. */
	private static void pull(PullToRefreshListView ptr, boolean down) {
		ListView list = ptr.getRefreshableView();
		settle();
		// Scrolls all the way to the edge the drag starts from, in 100-pixel steps, until the list
		// can scroll no further that way.
		while (list.canScrollList(down ? -1 : 1)) {
			list.scrollListBy(down ? -100 : 100);
		}
		settle();
		long t = SystemClock.uptimeMillis();
		// from near one edge to near the other: past the header, which is taller once it shows the last update
		float h = ptr.getHeight(), x = ptr.getWidth() / 2f, y = h * (down ? 0.1f : 0.9f), d = down ? 1 : -1;
		float[] ys = { y, y + d * 20, y + d * 40, y + d * 0.8f * h, y + d * 0.8f * h };
		for (int i = 0; i < ys.length; i++) {
			// The first point is the press, the fifth the release and the middle three the moves;
			// each event is stamped 10 ms after the one before.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
