/*
 * Checks that MessageDetailActivity shows an alarm from its intent extras and centres the map on
 * the alarm's coordinates. With openType 1 the back button just finishes; with openType 0, as when
 * opened from a push, it also opens MessageActivity. alarm builds the extras that both tests pass.
 */
package com.garnovik.egocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.garnovik.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MessageDetailActivityTest extends AppTestBase {

	@Test
	public void alarmIsShownOnTheMap() throws Exception {
		// Built through an ActivityController rather than start, so the test can destroy the
		// activity later and then inspect the map view.
		ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, alarm(1, 1)).setup();
		MessageDetailActivity activity = screen.get();
		assertEquals("京A12345", text(activity, R.id.msg_det_id));
		// alarmType 1 gives the abnormal-vibration text here, and 2 gives the illegal-move text in
		// the other test.
		assertEquals("异常震动报警", text(activity, R.id.msg_det_type));
		assertEquals("车辆发生异常震动", text(activity, R.id.msg_det_content));
		assertEquals("2024-05-01 08:00:00", text(activity, R.id.msg_det_date));
		MapView map = activity.findViewById(R.id.msg_baidu_view);
		LatLng centre = map.getMap().getMapStatus().target;
		assertEquals(39.915, centre.latitude, 1e-9);
		assertEquals(116.404, centre.longitude, 1e-9);

		click(activity, R.id.base_left_btn);
		assertTrue(activity.isFinishing());
		assertNull(nextStarted(activity));
		screen.destroy(); // the map is destroyed with its screen
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void openedFromPushBackOpensTheList() throws Exception {
		MessageDetailActivity activity = start(MessageDetailActivity.class, alarm(2, 0));
		assertEquals("非法移动报警", text(activity, R.id.msg_det_type));
		click(activity, R.id.base_left_btn);
		assertTrue(activity.isFinishing());
		assertEquals(MessageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/**
	 * type becomes alarmType and openType tells the screen where it was opened from; every other
	 * extra is fixed.
	 */
	private static Intent alarm(int type, int openType) {
		return new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra("deviceName", "京A12345").putExtra("alarmType", type).putExtra("content", "车辆发生异常震动")
				.putExtra("reportingTime", "2024-05-01 08:00:00").putExtra("latitude", 39.915)
				.putExtra("longitude", 116.404).putExtra("openType", openType);
	}

	private static String text(MessageDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
